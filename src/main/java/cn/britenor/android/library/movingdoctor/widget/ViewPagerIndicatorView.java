/*
 * Stacks a row of text tabs from a layout resource above a ViewPager that takes the remaining
 * height. setupLayout turns each map in the list into one tab and one page, with divider lines
 * between the tabs. A tab tap sets the pager's page, and every page change recolours the tabs
 * through selectTab, so tabs and pages move together.
 */
package cn.britenor.android.library.movingdoctor.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.britenor.android.library.movingdoctor.R;

/**
 * 上方文字标签、下方ViewPager的分页控件；每页由"name"(标签文字)和"view"(页面)给出
 */
public class ViewPagerIndicatorView extends LinearLayout {

	private LinearLayout tabHost;
	private ViewPager viewPager;
	private List<View> tabs = new ArrayList<>();
	private List<View> pages = new ArrayList<>();

	public ViewPagerIndicatorView(Context context) {
		this(context, null);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.tab_indicator_layout, this);
		tabHost = (LinearLayout) findViewById(R.id.tab_host);
		viewPager = new ViewPager(context);
		// Height 0 with weight 1 lets the pager fill whatever the tab row leaves.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
	}

	public void setupLayout(List<Map<String, Object>> list) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < list.size(); i++) {
			if (i > 0) {
				// A divider goes before every tab except the first, so n tabs get n - 1 lines.
				// Positions in tabs therefore differ from child positions in tabHost.
				inflater.inflate(R.layout.tab_indicator_line, tabHost);
			}
			View tab = inflater.inflate(R.layout.tab_indicator_item, tabHost, false);
			((TextView) tab.findViewById(R.id.indicator_text)).setText((String) list.get(i).get("name"));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(position);
				}
			});
			tabHost.addView(tab);
			tabs.add(tab);
			// Each map needs a String under "name" and a View under "view". A page View must have
			// no parent, because the adapter adds it to the pager.
			pages.add((View) list.get(i).get("view"));
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// The starting page fires no page-change event, so its tab is coloured here.
		selectTab(viewPager.getCurrentItem());
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.size(); i++) {
			TextView text = (TextView) tabs.get(i).findViewById(R.id.indicator_text);
			text.setTextColor(getResources().getColor(i == position ? R.color.theme_title_bg : R.color.theme_dark_gray));
			tabs.get(i).findViewById(R.id.bottom_line).setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
		}
	}
}
