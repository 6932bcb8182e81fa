/*
 * Hosts a two-page search screen, with project results at pager index 0 and user results at index
 * 1, and keeps a radio group in step with the pager in both directions. Taps on the read-only
 * search bar, the search button or the clear button open a SearchPopup, filled with the current
 * keyword or an empty one and with the checked type. The popup calls back onSearch, which sends
 * the keyword to the matching page, sets that type's searching flag and closes the popup. The
 * flags are cleared when ProjectManager reports action 6, or UserManager action 14, with status 2
 * or 3. While either flag is set, the title's position-0 click does not close the activity, and
 * the popup also opens once on its own, 200 ms after the first resume that follows onCreate.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.control.SearchPopup;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.UserManager;

public final class SearchFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, SearchPopup.OnSearchListener,
		CommonTitleView.TitleClickListener {
	/** 关键字搜索 */
	private SearchPopup searchPopup;
	/** 搜索栏布局 */
	private LinearLayout searchBarLayout;
	/** 搜索编辑栏 */
	private TextView searchEdit;
	/** 搜索按钮 */
	private ImageView searchButton;
	/** 清除按钮 */
	private ImageView clearButton;
	/** 单选按钮组 */
	private RadioGroup radioGroup;
	/** 搜索内容页面切换 */
	private ViewPager viewPager;
	/** 遮罩层 */
	private View layerView;
	/** 页面适配器 */
	private SearchPagerAdapter pagerAdapter;
	/** 项目管理器 */
	private ProjectManager projectManager;
	/** 用户管理器 */
	private UserManager userManager;
	/** 项目正在搜索标志 */
	private boolean projectSearching;
	/** 用户正在搜索标志 */
	private boolean userSearching;
	/** 搜索项目与用户分页 */
	private SearchPageFragment[] pages = new SearchPageFragment[2];
	/** 默认等待标志 */
	private boolean pendingHint = false;
	/** 标题栏 公共视图 */
	private CommonTitleView titleView;

	/**
	 * Cancels any toast through ToastUtil before finishing the host activity. If a project or user
	 * search flag is still set, the click is ignored, so a search that never gets a status 2 or 3
	 * reply keeps position 0 inactive.
	 */
	@Override
	public void onTitleClick(int position) {
		if (position == 0 && !projectSearching && !userSearching) {
			ToastUtil.cancel();
			this.getActivity().finish();
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry observer, int id, byte action,
			byte status, Object data) {
		// BaseFragment's handling runs first. Below, only the two flags are touched, and any other
		// action or status leaves them as they are.
		super.onStatusChanged(observer, id, action, status, data);
		if (observer instanceof ProjectManager) {
			// 项目相关
			if (action == 6) {
				if (status == 2) {
					projectSearching = false;
				} else if (status == 3) {
					projectSearching = false;
				}
			}
		} else if (observer instanceof UserManager) {
			// 用户相关
			if (action == 14) {
				if (status == 2) {
					userSearching = false;
				} else if (status == 3) {
					userSearching = false;
				}

			}
		}

	}

	/**
	 * type is the checked radio button id that the popup reports, and it selects which page gets
	 * the keyword, so pages[0] or pages[1] must already have been set by the pager adapter. An id
	 * that matches neither button searches nothing, though it is still passed to radioGroup.check.
	 */
	@Override
	public void onSearch(String content, int type) {
		// 设置检索标题
		if (type == R.id.find_search_radiobtn_project) {
			// 检索项目
			pages[0].search(content);
			projectSearching = true;
		} else if (type == R.id.find_search_radiobtn_user) {
			// 检索用户
			pages[1].search(content);
			userSearching = true;
		}
		// 项目或用户
		radioGroup.check(type);
		// 关闭搜索面板
		searchPopup.dismiss();
		// 添加关键字
		searchEdit.setText(content);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the two buttons falls back to page 0. Moving the pager fires
		// onPageSelected, which checks the same button again.
		int index = 0;
		if (checkedId == R.id.find_search_radiobtn_project) {
			index = 0;
		} else if (checkedId == R.id.find_search_radiobtn_user) {
			index = 1;
		}
		viewPager.setCurrentItem(index);
	}

	@Override
	public void onClick(View view) {
		// The bar and the button reopen the popup with the current text, because searchEdit is
		// disabled and the popup is the only place to type. Clear reopens it with an empty
		// keyword. Both pass the checked type along.
		switch (view.getId()) {
		case R.id.find_search_bar_layout:
		case R.id.find_search_btn:
			// 显示搜索面板
			searchPopup.showWithKeyword(titleView, searchEdit.getText()
					.toString(), radioGroup.getCheckedRadioButtonId());
			break;
		case R.id.find_search_clear:
			searchPopup.showWithKeyword(titleView, "",
					radioGroup.getCheckedRadioButtonId());
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 加载数据
		searchPopup = new SearchPopup(baseActivity);
		// Observers are added here and removed in onDestroy, so this fragment keeps hearing both
		// managers while its view is destroyed and recreated.
		userManager = AppContext.getInstance().getAccountManager()
				.getUserManager();
		userManager.addObserver(this);
		projectManager = AppContext.getInstance().getAccountManager()
				.getProjectManager();
		projectManager.addObserver(this);
		// Arms the auto-open for the next onResume. onResume clears the flag, so the auto-open
		// fires once per instance.
		pendingHint = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parentView = inflater.inflate(R.layout.find_search_layout, null);
		// 搜索栏布局
		searchBarLayout = (LinearLayout) parentView
				.findViewById(R.id.find_search_bar_layout);
		// 搜索编辑栏
		searchEdit = (TextView) parentView.findViewById(R.id.find_search_edit);
		// 搜索按钮
		searchButton = (ImageView) parentView.findViewById(R.id.find_search_btn);
		// 清除按钮
		clearButton = (ImageView) parentView.findViewById(R.id.find_search_clear);
		// 单选按钮组
		radioGroup = (RadioGroup) parentView
				.findViewById(R.id.find_search_radiogroup);
		// 搜索内容
		viewPager = (ViewPager) parentView
				.findViewById(R.id.find_search_viewpager);
		// 遮罩层
		layerView = parentView.findViewById(R.id.find_search_layer);
		// 标题栏
		titleView = (CommonTitleView) parentView
				.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.hundred_find_search);
		// 页面适配器
		pagerAdapter = new SearchPagerAdapter(getChildFragmentManager());
		// The adapter built above uses the child fragment manager, so both pages are nested in
		// this fragment. It is attached to the pager only in onViewCreated.
		return parentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops a pending auto-open, so the handler does not open the popup for a view that is
		// gone.
		handler.removeMessages(1);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		projectManager.removeObserver(this);
		userManager.removeObserver(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// 滑动状态改变时调用
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// 当前页面被滑动时调用
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the radio group in step after a swipe; checking a button in turn calls
		// onCheckedChanged.
		if (position == 0) {
			radioGroup.check(R.id.find_search_radiobtn_project);
		} else if (position == 1) {
			radioGroup.check(R.id.find_search_radiobtn_user);
		}
		// 此方法是在新的页面被选中时调用
	}

	@Override
	public void onResume() {
		super.onResume();
		if (pendingHint) {
			// Message 1 opens the popup 200 ms later; onDestroyView removes it if the view goes
			// away first.
			handler.sendEmptyMessageDelayed(1, 200);
			pendingHint = false;
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Opens the popup with an empty keyword and whichever type is checked when the
				// message arrives.
				searchPopup.showWithKeyword(titleView, "",
						radioGroup.getCheckedRadioButtonId());
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The default project button is checked below before the radio listener is attached, so
		// that check does not call onCheckedChanged.
		super.onViewCreated(view, savedInstanceState);
		// 默认选中项目
		radioGroup.check(R.id.find_search_radiobtn_project);
		// 搜索编辑框,不可编辑
		searchEdit.setEnabled(false);
		// A limit of 2 covers both pages, so neither page fragment is torn down when the user
		// switches tabs.
		viewPager.setOffscreenPageLimit(2);
		// 设置监听器
		searchBarLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		searchPopup.setSearchListener(this);
		// The popup is given the layer view, and the dismiss listener below hides it again.
		searchPopup.setHintView(layerView);
		searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// 隐藏遮罩层
				layerView.setVisibility(View.GONE);
				// 没有正在进行的检索时查看两个分页的内容
				if (!projectSearching && !userSearching
						&& pages[0].getResultCount() == 0) {
					pages[1].getResultCount();
				}
			}
		});
		// The adapter is attached only after every listener is set; it creates the page fragments
		// and fills pages.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

	}

	/**
	 * Always two pages, created through getItem and recorded in pages by instantiateItem.
	 */
	final class SearchPagerAdapter extends FragmentPagerAdapter {

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The manager may hand back a page fragment it already holds, such as one restored
			// after recreation, without calling getItem. Recording the result here keeps pages
			// pointing at the fragment actually shown.
			Object item = super.instantiateItem(container, position);
			pages[position] = (SearchPageFragment) item;
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			if (position == 0) {
				// The pager calls getItem only for positions it has no fragment for. The created
				// page is kept in pages so search and getResultCount can reach it.
				pages[0] = SearchProjectFragment.newInstance();
			} else if (position == 1) {
				pages[1] = SearchUserFragment.newInstance();
			}
			return pages[position];
		}
	}
}
