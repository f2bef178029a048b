/*
 * Hosts four tabs, each running SmxListActivity, as embedded activities inside this ActivityGroup.
 * The four Intents differ only in the "tab" extra string they carry. onCreate builds the tabs and
 * styles their title text, and onTabChanged recolors the titles so that only the selected one uses
 * the highlight color.
 */
package com.dream.sharedream.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.dream.sharedream.R;
import com.dream.sharedream.entity.RequestMsgVO;
import com.dream.sharedream.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowMainSmxActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener {

	private TabHost tabhost;
	private BaseAdapter adapter;
	private String[] imgs;
	private MyListView listView;
	private RequestMsgVO requestvo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showmain_smx);
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build());
		// dispatchCreate must run before setup, so that embedded tab activities get the saved
		// state. setup with this manager is what lets tabs take Intents as content. It is the group's
		// own, so the tab activities are resumed, paused and destroyed with this one.
		LocalActivityManager localActivityManager = getLocalActivityManager();
		localActivityManager.dispatchCreate(savedInstanceState);
		tabhost = (TabHost) findViewById(R.id.tabhost);
		tabhost.setup(localActivityManager);

		// 最新
		Bundle bundlezx = new Bundle();
		// The "tab" string is the only difference between the four SmxListActivity Intents.
		bundlezx.putString("tab", "getDreamsByDate");
		Intent intentzx = new Intent(this, SmxListActivity.class);
		intentzx.putExtras(bundlezx);

		// 最热
		Bundle bundlezr = new Bundle();
		bundlezr.putString("tab", "getDreamsByPg");
		Intent intentzr = new Intent(this, SmxListActivity.class);
		intentzr.putExtras(bundlezr);

		// 我的助梦
		Bundle bundlewdzm = new Bundle();
		bundlewdzm.putString("tab", "getDreamHelpByUserId");
		Intent intentwdzm = new Intent(this, SmxListActivity.class);
		intentwdzm.putExtras(bundlewdzm);

		// 我的梦想
		Bundle bundlewdmx = new Bundle();
		bundlewdmx.putString("tab", "getDreamsByUserId");
		Intent intentwdmx = new Intent(this, SmxListActivity.class);
		intentwdmx.putExtras(bundlewdmx);

		// 添加tab
		tabhost.addTab(tabhost.newTabSpec("tabzx").setIndicator("最  新")
				.setContent(intentzx));
		tabhost.addTab(tabhost.newTabSpec("tabzr").setIndicator("最  热")
				.setContent(intentzr));
		tabhost.addTab(tabhost.newTabSpec("tabwdzm").setIndicator("我的助梦")
				.setContent(intentwdzm));
		tabhost.addTab(tabhost.newTabSpec("tabwdmx").setIndicator("我的梦想")
				.setContent(intentwdmx));
		tabhost.setOnTabChangedListener(this);
		// Runs after all four tabs are added, so the widget has four children to style; the strip
		// is turned off and each indicator gets the same background drawable.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			TextView textView = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			textView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			TabWidget tabWidget = tabhost.getTabWidget();
			tabWidget.setStripEnabled(false);
			tabWidget.getChildAt(i).setBackgroundResource(
					R.drawable.tab_indicator_holo);
		}
		// The first tab is colored here because onTabChanged fires only on a change, not for the
		// initial tab.
		TextView tv = (TextView) tabhost.getTabWidget().getChildAt(0)
				.findViewById(android.R.id.title);
		tv.setTextColor(this.getResources().getColorStateList(R.color.zbjcolor));

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onTabChanged(String tabId) {
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			TextView tv = (TextView) tabhost.getTabWidget().getChildAt(i)
					.findViewById(android.R.id.title);

			// getCurrentTab returns an index in the order the tabs were added, so it compares
			// directly with the child index i.
			if (tabhost.getCurrentTab() == i) {// 选中
				tv.setTextColor(this.getResources().getColorStateList(
						R.color.zbjcolor));
			} else {// 不选中
				tv.setTextColor(this.getResources().getColorStateList(
						android.R.color.black));
			}
		}
	}

	/**
	 * Makes one map per URL, with the URL under "smximg" and a random label under "smxtext"; e.g.
	 * a random draw of 0.5 gives "smximg500.0".
	 */
	private List<Map<String, Object>> changeData(String[] urls) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < urls.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("smximg", urls[i]);
			map.put("smxtext", "smximg" + Math.random() * 1000);
			list.add(map);
		}
		return list;
	}

}
