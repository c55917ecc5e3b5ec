/*
 * Supplies the five bottom-tab pages of the main screen to a ViewPager and builds the matching tab
 * views. The fragment list passed in only sets the page count: getItem ignores its contents and
 * creates a new fragment for each index. getTabView takes the title and icon from two parallel
 * five-entry arrays at the same index.
 */
package com.elvanix.patient.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.fragment.AssessmentFragment;
import com.elvanix.patient.fragment.HomeFragment;
import com.elvanix.patient.fragment.MessageFragment;
import com.elvanix.patient.fragment.MyFragment;
import com.elvanix.patient.fragment.TrainFragment;

import java.util.ArrayList;
import java.util.List;

/**主界面各tab页面的adapter
 * 
 */
public class HomeAdapter extends FragmentStatePagerAdapter {

	List<Fragment> list = new ArrayList<Fragment>();
	private Context context;

	public HomeAdapter(FragmentManager fm, List<Fragment> fragmentList,
			Context context) {
		super(fm);
		this.list = fragmentList;
		this.context = context;
	}

	@Override
	public Fragment getItem(int page) {
		Fragment fragment = null;
		// 以下地方需要根据你的Tab数量进行修改
		switch (page) {

		case 0:
			fragment = new HomeFragment();
			break;
		case 1:
			fragment = new MessageFragment();
			break;
		case 2:
			fragment = new TrainFragment();
			break;
		case 3:
			fragment = new AssessmentFragment();
			break;
		case 4:
			fragment = new MyFragment();
			break;

		}

		return fragment;
	}

	@Override
	public int getCount() {

		return list.size();
	}
	// 以下是底部的tab显示的内容和图标
	private int[] iconArray = new int[] { R.drawable.home_icon_selector,
			R.drawable.message_icon_selector, R.drawable.train_icon_selector,
			R.drawable.assessment_icon_selector, R.drawable.my_icon_selector };
	/**
	 * Entry i here pairs with iconArray entry i and with page i of getItem, so all three must be
	 * kept in the same order.
	 */
	private int[] titleArray = new int[] { R.string.home_text,
			R.string.message_text, R.string.train_text,
			R.string.assessment_text, R.string.my_text };

	// 获取要展示的tab样式
	public View getTabView(final int position) {
		// position must lie in 0 to 4, or the array lookups below throw
		// ArrayIndexOutOfBoundsException.
		View v = LayoutInflater.from(context).inflate(R.layout.item_tab_host,
				null);

		TextView tv = (TextView) v.findViewById(R.id.tab_tv_text);
		tv.setText(context.getResources().getString(titleArray[position]));

		ImageView img = (ImageView) v.findViewById(R.id.tab_img_icon);
		img.setImageResource(iconArray[position]);
		return v;
	}
}
