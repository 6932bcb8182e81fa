package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.fragment.BaseFragment;
import cn.com.prinofen.mvclip.activity.fragment.DiscoveryFragment;
import cn.com.prinofen.mvclip.activity.fragment.HomePageFragment;
import cn.com.prinofen.mvclip.activity.fragment.HomeFragment;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.view.SwitchPageView;
import cn.com.prinofen.mvclip.logic.ActionManager;
import cn.com.prinofen.mvclip.logic.AppStateHandler;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.logic.MessageNotifyManager;
import cn.com.prinofen.mvclip.protocol.models.MessageNotify;
import cn.com.prinofen.mvclip.protocol.models.VersionInfo;

import java.util.List;

/**
 * 
 * 程序的首页
 */
public class MainActivity extends BaseActivity implements Handler.Callback,
		FragmentManager.OnBackStackChangedListener, ViewPager.OnPageChangeListener, View.OnClickListener,
		StatusObserver, SwitchPageView.OnPageSwitchListener {
	/** 首页、搜索、个人的tag标示 */
	private static final String HOMEPAGE_TAG = "home_page";
	private static final String DISCOVERY_TAG = "recommend_page";
	private static final String USER_TAG = "user_page";

	/** 当前选中的菜单 */
	private int currentMenu;
	/** 初始化标志位 */
	private boolean initialized;

	private int pendingMenu;
	private Handler handler;

	/** Fragment */
	private BaseFragment recommendFragment, userFragment, homeFragment;

	private ViewPager viewPager;
	private MenuPagerAdapter pagerAdapter;
	private SwitchPageView tabView;

	/** 更新版本管理类 */
	private AppStateHandler updateChecker;
	/** 消息管理类 */
	private MessageNotifyManager messageManager;
	/** 埋点信息管理类 */
	private ActionManager trackLogic;

	/** 当前是否有菜单跳转请求 */
	private boolean jumpPending;

	@Override
	public void onClick(View v) {
	}

	/**
	 * Handles two sources: message counts from MessageNotifyManager (statusType 0) and the update
	 * check from AppStateHandler (statusType 12). Results are posted to the handler, which runs on
	 * the main thread, and shown in handleMessage.
	 */
	@Override
	public final void onStatusChanged(ObserverRegistry source, int id, byte statusType, byte newStatus, Object param) {
		if (source instanceof MessageNotifyManager
				&& statusType == 0) {
			switch (newStatus) {
			case 2:
				if (param != null && param instanceof MessageNotify) {
					MessageNotify notify = (MessageNotify) param;
					// Only a 200 result is acted on. A positive count is sent as what 1 with the
					// count attached; zero or less is sent as what 2.
					if (notify.getResultCode() == 200) {
						if (notify.getCount() > 0) {
							Message message = handler.obtainMessage(1,
									Integer.valueOf(notify.getCount()));
							handler.sendMessage(message);
						} else {
							handler.sendEmptyMessage(2);
						}
					}
				}
				break;
			}
		}else if (source instanceof AppStateHandler
				&& statusType == 12) {
			// Status 2 and status 3 both stop observing, so each check queues at most one dialog.
			// Only status 2 with a newer version posts what 3, after 200 ms.
			if (newStatus == 2) {
				updateChecker.removeObserver(this);
				if(!updateChecker.isLatestVersion()){
					Message message = handler.obtainMessage();
					message.obj = updateChecker.getVersionInfo();
					message.what = 3 ;
					handler.sendMessageDelayed(message, 200);
				}
			}else if (newStatus == 3) {
				updateChecker.removeObserver(this);
			}
		}
	}

	/**
	 * Tapping the tab already shown runs that tab's own action, and position 1 opens recording
	 * instead. Tapping another tab moves the pager without animation and makes that tab current.
	 */
	@Override
	public final void onTabSelected(int position) {
		if (currentMenu == position) {
			// 选中的是当前的菜单
			if (position == 0) {
				((HomeFragment) userFragment).showRefreshing();
			} else if (position == 1) {
				//录制mv
				startActivity(new Intent(MainActivity.this,VideoRecordActivity.class));
			} else if (position == 2) {
				((DiscoveryFragment)recommendFragment).onTabReselected();
			}
		} else {
			pendingMenu = position;// 设置下个菜单项
			switch (pendingMenu) {
			case 0:
				//点击个人
				Log.d("UserTarckLogic--addTrack", "fid:5001  tid:500100008  value:1  type:1");
				AppContext.getInstance().setClickRepeat(true);
				viewPager.setCurrentItem(0, false);
				break;
			case 1:
				//点击首页
				Log.d("UserTarckLogic--addTrack", "fid:5001  tid:500100007  value:1  type:1");
				AppContext.getInstance().setClickRepeat(true);
				viewPager.setCurrentItem(1, false);
				break;
			case 2:
				//点击发现
				Log.d("UserTarckLogic--addTrack", "fid:5001  tid:500100006  value:1  type:1");
				AppContext.getInstance().setClickRepeat(true);
				
				viewPager.setCurrentItem(2, false);
				break;
			// Any position outside 0..2 falls back to page 1.
			default:
				Log.d("UserTarckLogic--addTrack", "fid:5001  tid:500100006  value:1  type:1");
				AppContext.getInstance().setClickRepeat(true);
				viewPager.setCurrentItem(1, false);

				break;
			}
			// Updated after the move, so the next tap's reselect check compares against the page
			// just shown.
			currentMenu = pendingMenu;
		}
	}

	@Override
	protected final void initViews() {		
		// The observer added here is removed in onDestroy.
		setContentView(R.layout.activity_main);
		messageManager = AppContext.getInstance().getAccountManager().getMessageNotifyManager();
		messageManager.addObserver(this);
	}

	@Override
	protected final void initData() {
		LoginLogic loginLogic = AppContext.getInstance().getAccountManager().getLoginLogic();
		// Logged-out users, and a pending value of 0, are switched to menu 1.
		if (!loginLogic.isLoggedIn() || pendingMenu == 0) {
			pendingMenu = 1;
		}
		// 查找已添加过的fragment
		FragmentManager manager = getSupportFragmentManager();
		if (manager != null) {

			// After a recreate the manager still holds the fragments added earlier. They are
			// picked up by tag so the three are not added a second time.
			List<Fragment> fragments = manager.getFragments();
			if (fragments != null && fragments.size() > 0) {
				for (Fragment fragment : fragments) {
					String tag = fragment.getTag();
					if (tag.equals(DISCOVERY_TAG)) {
						recommendFragment = (BaseFragment) fragment;
					} else if (tag.equals(HOMEPAGE_TAG)) {
						homeFragment = (BaseFragment) fragment;
					} else if (tag.equals(USER_TAG)) {
						userFragment = (BaseFragment) fragment;
					}
				}
			}
		}
		// fragment不存在时创建并加入
		if (recommendFragment == null) {
			recommendFragment = new DiscoveryFragment();
			homeFragment = new HomePageFragment();
			userFragment = new HomeFragment();
			getSupportFragmentManager().beginTransaction()
			.add(R.id.content, userFragment, USER_TAG)
			.add(R.id.content, recommendFragment, DISCOVERY_TAG)
			.add(R.id.content, homeFragment, HOMEPAGE_TAG).commitAllowingStateLoss();

		}
		pagerAdapter = new MenuPagerAdapter();
		viewPager = (ViewPager) findViewById(R.id.content);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		tabView = (SwitchPageView) findViewById(R.id.content_tab);
		tabView.setPageListener(this);
		tabView.selectTab(1);

		currentMenu = 1;
		currentFragment = homeFragment;
		// The limit of 4 is more than the 3 pages, so every page stays attached.
		viewPager.setOffscreenPageLimit(4);
		// Starts on page 1, in step with tabView.selectTab(1) and currentMenu.
		viewPager.setCurrentItem(1);
	}

	@Override
	protected final void initEvents() {
		getSupportFragmentManager().addOnBackStackChangedListener(this);
	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Created on the main thread, so messages posted from observer callbacks are handled
		// there.
		handler = new Handler(this);
		initialized = true;
		trackLogic = AppContext.getInstance().getAccountManager().getActionManager();
		updateChecker = AppContext.getInstance().getAccountManager().getAppStateHandler();
		//数据更新的观察者
		updateChecker.addObserver(this);
		if (savedInstanceState != null) {
			// Reads back the value written by onSaveInstanceState.
			pendingMenu = savedInstanceState.getInt("current_menu");
		}
		// When setting 12 is not 1, the observer is dropped at once and the current result is
		// used. A newer version shows the dialog 1500 ms later.
		if (updateChecker.getSettingValue(12) != 1) {
			updateChecker.removeObserver(this);
			if(!updateChecker.isLatestVersion()){
				Message message = handler.obtainMessage();
				message.obj = updateChecker.getVersionInfo();
				message.what = 3 ;
				handler.sendMessageDelayed(message, 1500);
			}
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (messageManager != null) {
			messageManager.removeObserver(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only handles a first, non-repeated Back press with an empty back stack. Anything else
		// goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			// A logged-in user on another tab is taken back to tab 1. The exit dialog appears only
			// from tab 1 or when logged out. Both cases consume the key.
			if (currentMenu != 1
					&& AppContext.getInstance().getAccountManager().getLoginLogic()
					.isLoggedIn()) {
				tabView.selectTab(1);
			} else {
				AppContext.getInstance().getAccountManager().getPlaybackController()
				.prepareExit();
				final MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle(R.string.exit_app_dialog_title);
				dialog.setContentText(R.string.exit_app_dialog_content);
				dialog.setPositiveButton(R.string.exit_app_dialog_cancel,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();

							}
						});

				// The negative button carries the exit action and uses the title string as its
				// label.
				dialog.setNegativeButton(R.string.exit_app_dialog_title,
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								//点击退出
								AppContext.getInstance().exitApp();
								// Broadcast so any receiver registered for this action can close
								// as well.
								Intent exit = new Intent(
										"cn.com.prinofen.finish.all");
								sendBroadcast(exit);
							}
						});
				dialog.show();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// -1 means no jump was requested, and such intents go to the intent handler. A jump to the
		// menu already shown is ignored.
		int menu = intent.getIntExtra("jump_menu", -1);
		if (menu != -1) {
			if (menu != currentMenu) {
				pendingMenu = menu;
				jumpPending = true;
			}
		} else {
			AppContext.getInstance().getAccountManager().getShareLogic().handleIntent(intent);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * Keeps the tab strip in step when the page is changed by swiping.
	 */
	@Override
	public void onPageSelected(int position) {
		tabView.selectTab(position);

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling is paused only for logged-in users, matching resume() in onResume.
		if (AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
			AppContext.getInstance().getAccountManager().getMessageNotifyManager()
			.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The jump is applied 100 ms after resume, through the tab view.
		if (jumpPending) {
			jumpPending = false;
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					tabView.selectTab(pendingMenu);
				}
			}, 100);
		}
		if (AppContext.getInstance().getAccountManager().getLoginLogic().isLoggedIn()) {
			AppContext.getInstance().getAccountManager().getMessageNotifyManager()
			.resume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("current_menu", currentMenu);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// what 1 carries an unread count, 2 means there is none, and 3 carries a VersionInfo for
		// the update dialog.
		if (msg.what == 1) {
			int count = (Integer) msg.obj;
			if (count <= 99) {
				String.valueOf(count);
			}
		} else if (msg.what == 2) {
		} else if (msg.what == 3) {
			final VersionInfo info = (VersionInfo) msg.obj;
			if (info != null) {
				final MessageDialog dialog = new MessageDialog(this);
				dialog.setTitle("检查更新");
				dialog.setContentText(info.getInfo());
				// Opens the version URL with ACTION_VIEW, leaving the download to whatever app
				// handles the link.
				dialog.setNegativeButton("下载", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = Uri.parse(info.getUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
						dialog.dismiss();
					}
				});
				dialog.setPositiveButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		}
		return true;
	}

	/**
	 * 
	 * 主页PagerAdapter
	 */
	public final class MenuPagerAdapter extends PagerAdapter {
		/**
		 * The page last made primary; only this one is marked user-visible.
		 */
		BaseFragment currentFragment;

		/**
		 * Nothing is removed. The fragments were added once in initData and stay in the container.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public int getCount() {
			return 3;
		}

		/**
		 * Returns the fragment already added for the position (0 user, 1 home, anything else
		 * recommend) rather than creating one. Each page starts hidden until setPrimaryItem.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			Fragment newFragment = null;
			if (position == 0) {
				newFragment = userFragment;

			} else if (position == 1) {
				newFragment = homeFragment;
			} else {
				newFragment = recommendFragment;
			}

			BaseFragment fg = (BaseFragment) newFragment;
			fg.setUserVisible(false);
			return newFragment;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return ((BaseFragment) object).getView() == view;
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {
			// The identity check makes visibility change only when the primary page actually
			// changes, not on every call.
			if (currentFragment != object) {
				BaseFragment fg = (BaseFragment) object;
				fg.setUserVisible(true);
				if (currentFragment != null) {
					currentFragment.setUserVisible(false);
				}
				currentFragment = fg;
				super.setPrimaryItem(container, position, object);
			}
		}
	}

}
