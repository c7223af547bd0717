/*
 * Hosts two prescription lists as tabs in a ViewPager joined to a SlidingTabLayout. The first page
 * is a PrescriptionListVerifyFragment and the second a PrescriptionListNotVerifyFragment. The
 * fragment list is made in onCreateFragment, filled each time the view is created, and swapped for
 * an empty list when the view is destroyed, so each new view starts from exactly two new
 * fragments.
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
import com.library.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class PrescriptionMainFragment extends BaseFragment {
    private SlidingTabLayout tab;
    private ViewPager vp;

    /**
     * Pages for the ViewPager in tab order. The adapter keeps this same list and reads from it in
     * getItem.
     */
    private List<Fragment> fragmentList=null;

    @Override
    public void onCreateFragment(Bundle savedInstanceState) {
        if (fragmentList==null){
            fragmentList=new ArrayList<>();
        }
    }

    @Override
    public View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.prescription_main_layout, container, false);
        TextView head_tv=view.findViewById(R.id.head_title);
        head_tv.setText("普通处方");
        View head_back=view.findViewById(R.id.head_back);
        head_back.setVisibility(View.GONE);
        tab=view.findViewById(R.id.prescription_main_tab);
        vp=view.findViewById(R.id.prescription_main_vp);
        return view;
    }

    @Override
    public void initListener() {

    }


    @Override
    public void onFragmentViewCreate(View view, Bundle savedInstanceState) {
        fragmentList.add(new PrescriptionListVerifyFragment());//添加未审核处方单
        fragmentList.add(new PrescriptionListNotVerifyFragment());//添加已审核处方单
        try {
            // Uses this fragment's child FragmentManager. titles and fragmentList must have equal
            // length, because getCount comes from titles while getItem indexes fragments.
            vp.setAdapter(new ViewPagerAdapter(getChildFragmentManager(),new String[]{"未审处方","已审处方"},fragmentList));
            tab.setViewPager(vp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onNoDoubleClick(View view) {

    }

    @Override
    public void onFragmentDestroyView() {
    // A fresh list is used instead of clear(), so the adapter made for the old view keeps its own
    // list while the next onFragmentViewCreate fills this one from empty.
    fragmentList=new ArrayList<>();
    }

    /**
     * Pairs each title in the fixed array with the fragment at the same index in the list.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final String titles[];
        private final List<Fragment> fragments;
        ViewPagerAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }
        @Override
        public int getCount() {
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
