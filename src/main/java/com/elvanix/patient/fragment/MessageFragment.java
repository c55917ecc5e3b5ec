/*
 * Builds a two-tab pager with doctor notes and system messages inside this fragment. The pages
 * belong to the child fragment manager, so they live and die with this fragment rather than with
 * the activity.
 */
package com.elvanix.patient.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvanix.patient.R;

/**
 * 消息一级界面: doctor's notes and system messages, each on its own tab.
 */
public class MessageFragment extends Fragment {

    private static final String[] TITLES = {"医生留言", "系统消息"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        ViewPager pager = (ViewPager) view.findViewById(R.id.message_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 0 yields the system tab, and getCount limits positions
                // to 0 and 1. FragmentPagerAdapter calls getItem only when no fragment exists yet
                // for a position, so each page is created once.
                return position == 0 ? new DoctorMessageFragment() : new SystemMessageFragment();
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }
        });
        ((TabLayout) view.findViewById(R.id.message_tab_layout)).setupWithViewPager(pager);
        return view;
    }
}
