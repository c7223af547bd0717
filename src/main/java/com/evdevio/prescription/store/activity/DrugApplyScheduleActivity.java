/*
 * Shows the application records screen as four swipeable tabs. Each tab is a
 * DrugApplyScheduleFragment built with a status filter, and SlidingTabLayout ties the tabs and the
 * ViewPager together.
 */
package com.evdevio.prescription.store.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.evdevio.prescription.store.R;
import com.evdevio.prescription.store.fragment.DrugApplyScheduleFragment;
import com.library.base.BaseActivity;
import com.library.ioc.annot.BindView;

import java.util.ArrayList;
import java.util.List;

public class DrugApplyScheduleActivity extends BaseActivity {

    @BindView(R.id.drug_apply_main_tab)
    private SlidingTabLayout tabLayout;
    @BindView(R.id.drug_apply_main_vp)
    private ViewPager vp;
    @BindView(R.id.head_back)
    private ImageButton back;
    @BindView(R.id.head_title)
    private TextView title;

    /**
     * Created as an ArrayList, which is what makes the cast in init() succeed.
     */
    private List<Fragment> fragmentList = new ArrayList<>();

    @Override
    public void initListener() {
        back.setOnClickListener(v -> finish());
    }

    @Override
    public void onCreateView(Bundle savedInstanceState) {
        init();
    }

    @Override
    public int initContentView() {
        return R.layout.drug_apply_schedule;
    }

    @Override
    public void onViewSaveInstanceState(Bundle outState) {
        
    }

    @Override
    public void onNoDoubleClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the fragment list on destroy. init() must not run after this, or it throws a
        // NullPointerException.
        fragmentList = null;
    }

    private void init() {
        title.setText("申请记录");
        // Titles are matched to fragments by index, so this array and the add order below must
        // stay aligned.
        String[] titles = {"全部", "已通过", "待处理", "未通过"};
        // Filters by tab: -1 for all (全部), 1 for passed (已通过), 0 for pending (待处理), 2 for not
        // passed (未通过).
        DrugApplyScheduleFragment allFragment = new DrugApplyScheduleFragment(-1);
        DrugApplyScheduleFragment passedFragment = new DrugApplyScheduleFragment(1);
        DrugApplyScheduleFragment pendingFragment = new DrugApplyScheduleFragment(0);
        DrugApplyScheduleFragment noPassedFragment = new DrugApplyScheduleFragment(2);
        fragmentList.add(allFragment);
        fragmentList.add(passedFragment);
        fragmentList.add(pendingFragment);
        fragmentList.add(noPassedFragment);
        // Hands the ViewPager, the titles and the fragments to the tab layout, with this activity
        // as the host for the pager's fragments.
        tabLayout.setViewPager(vp,titles,this, (ArrayList<Fragment>) fragmentList);
    }

}
