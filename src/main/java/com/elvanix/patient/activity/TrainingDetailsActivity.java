/*
 * Shows one training plan as three swipeable tabs. onCreate inflates the layout, lets xUtils fill
 * the annotated fields and then builds the pages in initView, so injection has to happen before
 * initView touches tabs or pager. The plan, result and single-session fragments are created once
 * and held in an array. Only the single-session page receives the launching Intent's extras as its
 * arguments.
 */
package com.elvanix.patient.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elvanix.patient.R;
import com.elvanix.patient.fragment.OneDetailsFragment;
import com.elvanix.patient.fragment.TrainingPlanFragment;
import com.elvanix.patient.fragment.TrainingResultFragment;
import com.elvanix.patient.util.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 训练详情: one plan's details, results and single sessions as tabs. Extras: training_id,
 * training_done, training_total, training_name (the single-session tab reads them as arguments).
 */
public class TrainingDetailsActivity extends BaseActivity {

    /**
     * Indexed in step with the pages array in initView: position 0 is the plan, 1 the result and 2
     * the single session. Both arrays must keep the same order and length.
     */
    private static final String[] TITLES = {"训练计划", "训练结果", "单次详情"};

    @ViewInject(R.id.training_details_tabs)
    TabLayout tabs;
    @ViewInject(R.id.training_details_pager)
    ViewPager pager;

    @OnClick(R.id.training_details_back)
    public void back(View view) {
        defaultFinish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_details);
        // Fills tabs and pager and binds the back click; without it both fields stay null when
        // initView uses them.
        ViewUtils.inject(this);
        initData();
        initView();
    }

    /** The plan whose details are shown. */
    public int getTrainingId() {
        // Yields 0 when the launching Intent carries no training_id.
        return getIntent().getIntExtra("training_id", 0);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        final Fragment one = new OneDetailsFragment();
        // getExtras is null when the activity was started without extras, and the fragment then
        // simply has no arguments.
        one.setArguments(getIntent().getExtras());
        final Fragment[] pages = {new TrainingPlanFragment(), new TrainingResultFragment(), one};
        // A limit of 3 - 1 = 2 keeps all three pages alive at once, so switching tabs never
        // rebuilds a page's views.
        pager.setOffscreenPageLimit(pages.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter asks for an item only when its fragment manager holds none
                // for that position, so each prebuilt instance is handed out once.
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        // Creates one tab per page and takes each tab's text from getPageTitle.
        tabs.setupWithViewPager(pager);
    }
}
