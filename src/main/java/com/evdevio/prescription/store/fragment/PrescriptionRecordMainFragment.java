/*
 * Hosts a two-tab pager of prescription-record lists under a header whose add button opens
 * RecordPrescriptionActivity. The fragment list is created in onCreateFragment and gets two child
 * fragments each time the view is made. It is then handed to the pager adapter. Destroying the
 * view replaces it with an empty list, so a new view starts again from two entries rather than
 * four.
 */
package com.evdevio.prescription.store.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.activity.RecordPrescriptionActivity;
import com.library.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionRecordMainFragment extends BaseFragment{
    private ViewPager vp;
    private SlidingTabLayout tab;
    /**
     * The adapter shares this list. Its order must match the tab titles, since position N shows
     * the Nth fragment under the Nth title.
     */
    private List<Fragment> mFragment;
    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        if (mFragment ==null){
            mFragment = new ArrayList<>();
        }
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.prescription_record_main_layout, container, false);
        TextView title = v.findViewById(R.id.head_title);
        TextView confirm = v.findViewById(R.id.head_confirm);
        View back = v.findViewById(R.id.head_back);
        back.setVisibility(View.GONE);
        tab = v.findViewById(R.id.prescription_record_main_tab);
        vp = v.findViewById(R.id.prescription_record_main_vp);
        title.setText("录制处方");
        confirm.setText("添加");
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(v1 -> toActivity(RecordPrescriptionActivity.class));
        return v;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void onFragmentViewCreate(View view, Bundle savedInstanceState) {
        mFragment.add(new PrescriptionRecordListVerifyFragment());
        mFragment.add(new PrescriptionRecordListNotVerifyFragment());
        // If building the adapter or binding the tab throws, the error is only printed and the
        // pager is left without tabs.
        try {
            // The child fragment manager is used, so the pages belong to this fragment rather than
            // to its activity.
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(),new String[]{"未审处方", "已审处方"},mFragment);
            vp.setAdapter(adapter);
            tab.setViewPager(vp);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentDestroyView() {
        mFragment = new ArrayList<>();
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private  String[] titles;
        private List<Fragment> fragments;

        ViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }
        @Override
        public int getCount() {
            // The page count comes from the titles array, not the list, so the list must hold at
            // least as many fragments as there are titles; here both hold two.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
