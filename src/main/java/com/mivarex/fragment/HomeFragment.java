/*
 * Builds a home screen with a search button, a question button and five category tiles, each
 * opening FamousTeacherFilter with its own classPosition. Below them sits a three-page ViewPager
 * of FamousTeacherFragment, AnalogyExamFragment and OnlineClassFragment under a tab strip. Swiping
 * and tapping share one piece of state, currentIndex: tab taps set it and move the pager,
 * onPageSelected recolours the tabs and records it, and onPageScrolled reads it to slide a
 * one-third-width indicator bar. Every tap is also reported to Umeng analytics under one of the
 * event ids declared as constants. The views are built lazily in LazyFragment's onCreateViewLazy.
 */
package com.mivarex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.FamousTeacherFilter;
import com.mivarex.activity.know.KnowActivity;
import com.mivarex.activity.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends LazyFragment {
	private static final String TAG = "HomeFragment";

	private ViewPager viewPager;
	private RelativeLayout indiator_famousTeacher, indiator_analogyexam,
			indiator_onlineclass;
	private TextView tv_famousteacher, tv_analogyexam, tv_onlineclass;
	private ImageView iv_famousteacher, iv_analogyexam, iv_onlineclass;
	private ImageView search, home_zhidao, iv_indicator_bar;
	private List<Fragment> FragmentList;
	private PagerAdapter pagerAdapter;
	/**
	 * currentIndex is the selected page (0 to 2) and also the page a drag starts from in
	 * onPageScrolled; screenWidth is filled only by initTabLineWidth, so it stays 0 until the
	 * first scroll callback.
	 */
	private int currentIndex = 0, screenWidth;
	private LayoutInflater inflate;
	private LinearLayout class_title;
	private RelativeLayout mRl_wudao, mRl_shengyue, mRl_qiyue, mRl_meishu,
			mRl_xiju;
	/**
	 * Umeng event ids sent by the five category tiles; each tile pairs one id with a classPosition
	 * extra, e.g. rl_wudao sends classPosition 0 with PERSENT_DANCE and rl_meishu sends 5 with
	 * PERSENT_ARTS.
	 */
	private static final String PERSENT_DANCE = "pingyiguo_home_topItem1";// 首页-首页-舞蹈
	private static final String PERSENT_SING = "pingyiguo_home_topItem2";// 首页-首页-声乐
	private static final String PERSENT_INSTRUMENTAL = "pingyiguo_home_topItem3";// 首页-首页-器乐
	private static final String PERSENT_THEATRE = "pingyiguo_home_topItem4";// 首页-首页-戏剧
	private static final String PERSENT_ARTS = "pingyiguo_home_topItem5";// 首页-首页-美术

	/**
	 * Event ids for the three tab headers, the KnowActivity button and the search button.
	 */
	private static final String PERSENT_FAMOUS = "pingyiguo_home_topMenu1";// 首页-首页-名师风采点击量
	private static final String PERSENT_EXAM = "pingyiguo_home_topMenu2";// 首页-首页-模拟考场点击量
	private static final String PERSENT_ONLINE = "pingyiguo_home_topMenu3";// 首页-首页-在线课堂点击量
	private static final String PERSENT_QUESTION = "pingyiguo_home_question";// 首页-首页-迷糊大全点击量
	private static final String PERSENT_SEARCH = "pingyiguo_home_search";// 首页-首页-搜索点击量

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.fragment_home);
		viewPager = (ViewPager) findViewById(R.id.home_ViewPager);

		class_title = (LinearLayout) findViewById(R.id.class_title);
		search = (ImageView) findViewById(R.id.search);
		home_zhidao = (ImageView) findViewById(R.id.home_zhidao);
		// Opens SearchActivity, then records one PERSENT_SEARCH event against the application
		// context.
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_SEARCH);
			}
		});
		mRl_wudao = (RelativeLayout) findViewById(R.id.rl_wudao);
		mRl_wudao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousTeacherFilter.class);
				// FamousTeacherFilter uses classPosition to pick the kind of
				// art
				intent.putExtra("classPosition", 0);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_DANCE);
			}
		});
		mRl_shengyue = (RelativeLayout) findViewById(R.id.rl_shengyue);
		mRl_shengyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousTeacherFilter.class);
				// Same flow as the rl_wudao tile; only the classPosition value and event id differ
				// (3 here, 1 for rl_qiyue, 5 for rl_meishu, 2 for rl_xiju).
				intent.putExtra("classPosition", 3);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_SING);
			}
		});
		mRl_qiyue = (RelativeLayout) findViewById(R.id.rl_qiyue);
		mRl_qiyue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousTeacherFilter.class);
				intent.putExtra("classPosition", 1);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_INSTRUMENTAL);
			}
		});
		mRl_meishu = (RelativeLayout) findViewById(R.id.rl_meishu);
		mRl_meishu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousTeacherFilter.class);
				intent.putExtra("classPosition", 5);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_ARTS);
			}
		});
		mRl_xiju = (RelativeLayout) findViewById(R.id.rl_xiju);
		mRl_xiju.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FamousTeacherFilter.class);
				intent.putExtra("classPosition", 2);
				startActivity(intent);
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_THEATRE);
			}
		});

		// A limit of 3 with only three pages keeps every page's fragment alive once it is created,
		// so switching tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(3);
		inflate = LayoutInflater.from(getApplicationContext());

		// The list order fixes the page indexes used everywhere else: 0 FamousTeacherFragment, 1
		// AnalogyExamFragment, 2 OnlineClassFragment, matching the cases in onPageSelected and the
		// indexes set by the tab click handlers.
		FragmentList = new ArrayList<Fragment>();
		FamousTeacherFragment famousTeacherFragment = new FamousTeacherFragment();
		AnalogyExamFragment analogyExamFragment = new AnalogyExamFragment();
		OnlineClassFragment onlineClassFragment = new OnlineClassFragment();
		FragmentList.add(famousTeacherFragment);
		FragmentList.add(analogyExamFragment);
		FragmentList.add(onlineClassFragment);
		// The child fragment manager is used because the pages are nested inside this fragment.
		pagerAdapter = new PagerAdapter(getChildFragmentManager(), FragmentList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);

		indiator_famousTeacher = (RelativeLayout) findViewById(R.id.indiator_famousTeacher);
		indiator_analogyexam = (RelativeLayout) findViewById(R.id.indiator_analogyexam);
		indiator_onlineclass = (RelativeLayout) findViewById(R.id.indiator_onlineclass);
		tv_famousteacher = (TextView) findViewById(R.id.tv_famousteacher);
		tv_analogyexam = (TextView) findViewById(R.id.tv_analogyexam);
		tv_onlineclass = (TextView) findViewById(R.id.tv_onlineclass);
		// 用来切换按钮的图片
		iv_famousteacher = (ImageView) findViewById(R.id.iv_famousteacher);
		iv_analogyexam = (ImageView) findViewById(R.id.iv_analogyexam);
		iv_onlineclass = (ImageView) findViewById(R.id.iv_onlineclass);
		iv_indicator_bar = (ImageView) findViewById(R.id.iv_indicator_bar);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Recomputes screenWidth and resizes the bar on every scroll callback; it must run
				// before the margin math below, which splits screenWidth into thirds and would
				// otherwise see 0 on the first drag.
				initTabLineWidth();
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_indicator_bar
						.getLayoutParams();
				// Each branch covers one drag direction away from currentIndex. With screenWidth
				// 1080 (360 per tab): from page 0 at offset 0.5 the bar sits at 180; from page 1
				// dragging back toward 0 (position 0) at offset 0.25 it sits at -(0.75)*360 + 360
				// = 90. Any other pair leaves the margin as it was.
				if (currentIndex == 0 && position == 0) {
					params.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 1 && position == 0) {
					params.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 1 && position == 1) {
					params.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				} else if (currentIndex == 2 && position == 1) {
					params.leftMargin = (int) (-(1 - positionOffset)
							* (screenWidth * 1.0 / 3) + currentIndex
							* (screenWidth / 3));
				}
				iv_indicator_bar.setLayoutParams(params);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageSelected(int index) {
				// Greys all tabs first so exactly one stays highlighted; currentIndex is updated
				// last, so later scroll callbacks measure from the newly selected page.
				resetTextView();
				switch (index) {
				case 0:
					tv_famousteacher.setTextColor(getResources().getColor(
							R.color.titleGreen));
					iv_famousteacher.setImageResource(R.mipmap.msfd_1);
					break;
				case 1:
					tv_analogyexam.setTextColor(getResources().getColor(
							R.color.titleGreen));
					iv_analogyexam.setImageResource(R.mipmap.mnkc_1);
					break;
				case 2:
					tv_onlineclass.setTextColor(getResources().getColor(
							R.color.titleGreen));
					iv_onlineclass.setImageResource(R.mipmap.zxkt_1);
					break;

				default:
					break;
				}
				currentIndex = index;
			}
		});
		// Highlights this tab and sets currentIndex before moving the pager; when the page
		// actually changes, setCurrentItem also fires onPageSelected, which repeats the highlight.
		indiator_famousTeacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTextView();
				tv_famousteacher.setTextColor(getResources().getColor(
						R.color.titleGreen));
				iv_famousteacher.setImageResource(R.mipmap.msfd_1);
				currentIndex = 0;
				viewPager.setCurrentItem(currentIndex);
				// 自定义分析  首页-首页-名师风采点击量 （单击量）
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_FAMOUS);
			}

		});

		indiator_analogyexam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTextView();
				tv_analogyexam.setTextColor(getResources().getColor(
						R.color.titleGreen));
				iv_analogyexam.setImageResource(R.mipmap.mnkc_1);
				currentIndex = 1;
				viewPager.setCurrentItem(currentIndex);
				// 自定义分析  首页-首页-模拟考场点击量 （单击量）
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_EXAM);
			}

		});
		indiator_onlineclass.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetTextView();
				tv_onlineclass.setTextColor(getResources().getColor(
						R.color.titleGreen));
				iv_onlineclass.setImageResource(R.mipmap.zxkt_1);
				currentIndex = 2;
				viewPager.setCurrentItem(currentIndex);
				// 自定义分析      首页-首页-在线课堂点击量 （单击量）
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_ONLINE);
			}
		});

		// Opens KnowActivity and logs PERSENT_QUESTION.
		home_zhidao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), KnowActivity.class));
				// 首页-首页-迷糊大全点击量 自定义分析  （单击量）
				MobclickAgent.onEvent(getActivity().getApplicationContext(),
						PERSENT_QUESTION);
			}
		});

	}

	/**
	 * 初始化导航条宽度
	 */
	private void initTabLineWidth() {
		// Reads the display width in pixels on each call, so the bar follows the current width;
		// the bar is one third of it, e.g. 1080 px gives 360 px, one tab wide.
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(dpMetrics);
		screenWidth = dpMetrics.widthPixels;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_indicator_bar
				.getLayoutParams();
		lp.width = screenWidth / 3;
		iv_indicator_bar.setLayoutParams(lp);
	}

	/**
	 * Hands the ViewPager fragments from the shared list; FragmentPagerAdapter keeps each created
	 * fragment by position, so getItem is asked for a page only the first time it is needed.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public PagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			// Replaces the empty list from the field initialiser with the caller's list, so both
			// names refer to the same list.
			this.fragmentList = fragmentList;

		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * 重置textView颜色
	 */
	private void resetTextView() {
		// The 0x87 grey text and plain icons mark an unselected tab; the titleGreen colour and the
		// _1 icons set by the callers mark the selected one.
		tv_famousteacher.setTextColor(Color.rgb(0x87, 0x87, 0x87));
		tv_analogyexam.setTextColor(Color.rgb(0x87, 0x87, 0x87));
		tv_onlineclass.setTextColor(Color.rgb(0x87, 0x87, 0x87));
		iv_famousteacher.setImageResource(R.mipmap.msfd);
		iv_analogyexam.setImageResource(R.mipmap.mnkc);
		iv_onlineclass.setImageResource(R.mipmap.zxkt);
	}

	@Override
	protected void onResumeLazy() {
		super.onResumeLazy();
		Log.d("cccc", "Fragment所在的Activity onResume, onResumeLazy " + this);
	}

	@Override
	protected void onFragmentStartLazy() {
		super.onFragmentStartLazy();
		Log.d("cccc", "Fragment 显示 " + this);
	}

	@Override
	protected void onFragmentStopLazy() {
		super.onFragmentStopLazy();
		Log.d("cccc", "Fragment 掩藏 " + this);
	}

	@Override
	protected void onPauseLazy() {
		super.onPauseLazy();
		Log.d("cccc", "Fragment所在的Activity onPause, onPauseLazy " + this);
	}

	@Override
	protected void onDestroyViewLazy() {
		super.onDestroyViewLazy();
		Log.d("cccc", "Fragment View将被销毁 " + this);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("cccc", "Fragment 所在的Activity onDestroy " + this);

	}
}
