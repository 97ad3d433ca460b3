/*
 * A tab strip above a stack of content pages, where only the current tab's page is visible.
 * Callers add tabs, call init once to attach labels and pages and wire the clicks, then call show
 * to apply the initial selection. Each click sets current and calls show again. Label styling is
 * left to the TabStyleListener, which hears about every tab on each show.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签条加一页内容: 点标签切换显示的内容页
 */
public final class ViewPagerTabView extends LinearLayout {
	public static class Tab {
		public final View label;
		public final View content;

		public Tab(View label, View content) {
			this.label = label;
			this.content = content;
		}
	}

	public interface TabStyleListener {
		void onTabSelected(Tab tab);

		void onTabUnselected(Tab tab);
	}

	private final List<Tab> tabs = new ArrayList<Tab>();
	private final TabStyleListener styleListener;
	private final LinearLayout strip;
	private final FrameLayout pages;
	/**
	 * Index of the selected tab, set from the constructor without a range check; a value outside
	 * the tab list leaves every page hidden on show.
	 */
	private int current;

	public ViewPagerTabView(Context context, int initialTab, TabStyleListener styleListener) {
		super(context);
		this.current = initialTab;
		this.styleListener = styleListener;
		setOrientation(VERTICAL);
		strip = new LinearLayout(context);
		strip.setBackgroundColor(0xFFF2F2F2);
		addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 40)));
		pages = new FrameLayout(context);
		addView(pages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	/**
	 * A tab added after init never appears, since init walks the list only once.
	 */
	public void addTab(Tab tab) {
		tabs.add(tab);
	}

	public Tab getTab(int index) {
		return tabs.get(index);
	}

	public void init() {
		for (int i = 0; i < tabs.size(); i++) {
			// Copied to a final local so each click listener keeps its own index.
			final int index = i;
			Tab tab = tabs.get(i);
			// A width of 0 with weight 1 splits the strip evenly; for example, three tabs each
			// take a third.
			strip.addView(tab.label, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
			pages.addView(tab.content);
			tab.label.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					current = index;
					show();
				}
			});
		}
	}

	public void show() {
		for (int i = 0; i < tabs.size(); i++) {
			Tab tab = tabs.get(i);
			// Each call touches every tab, so exactly one page is visible when current is in
			// range.
			tab.content.setVisibility(i == current ? VISIBLE : GONE);
			if (i == current) {
				// One of the two callbacks fires for every tab on each show, so the listener can
				// restyle all labels each time.
				styleListener.onTabSelected(tab);
			} else {
				styleListener.onTabUnselected(tab);
			}
		}
	}
}
