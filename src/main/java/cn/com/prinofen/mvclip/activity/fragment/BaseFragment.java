/*
 * Base fragment that tracks whether it is visible to the user, passes login events to subclass
 * hooks, and opens or closes fragments through its hosting BaseActivity when it has one. Four
 * flags, each set by a lifecycle callback or by setUserVisible, combine into one visibility value.
 * When a callback flips that value, a runnable posted to the fragment's handler reports the change
 * to onUserVisibleChanged and cancels toasts on hide. onCreate builds that handler, which also
 * throttles repeated toasts, and registers the fragment with the login logic until onDestroy.
 * runWhenAttached shows the login options and keeps an action that the next successful login event
 * posts.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.logic.ActionManager;
import cn.com.prinofen.mvclip.logic.LoginLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * fragment基类
 */
public abstract class BaseFragment extends Fragment implements StatusObserver, Cancellable
{
    private ActionManager trackLogic;
    /**
     * Login logic this fragment observes. onCreate sets it and onDestroy uses it to unregister, so
     * onDestroy relies on onCreate having run.
     */
    protected LoginLogic listenerHub;
    /**
     * Borrowed from the hosting BaseActivity in onCreate, or in onViewCreated if still null. Login
     * results dismiss it when it is showing.
     */
    protected LoadingDialog loadingDialog;
    // 登陆后需要执行的消息
    private Runnable pendingAction;
    /**
     * The fragment counts as visible to the user only while all four of these flags are true. Each
     * flag is changed by one lifecycle callback or by setUserVisible.
     */
    private boolean resumed = false;
    private boolean visible = true;
    private boolean userVisibleHint = true;
    private boolean attached = false;
    /**
     * Set in onAttach when the host is a BaseActivity. When non-null, fragment navigation goes
     * through it; otherwise it goes through the FragmentManager directly.
     */
    BaseActivity baseActivity;
    
    /**
     * Set to true by finishFragment; nothing in this class resets it.
     */
    private boolean exiting;

    /**
     * One entry of the share dialog: the target, its icon and its title.
     */
    public static final class ShareOption
    {
        private final VideoListFragment.ShareTarget target;
        private final int iconRes;
        private final String title;

        public ShareOption(VideoListFragment.ShareTarget target, int iconRes, String title)
        {
            this.target = target;
            this.iconRes = iconRes;
            this.title = title;
        }

        public VideoListFragment.ShareTarget getTarget()
        {
            return target;
        }

        public int getIconRes()
        {
            return iconRes;
        }

        public String getTitle()
        {
            return title;
        }
    }
    
    /**
     * 显示对话框，并处理重复点击
     */
    protected static void showDialog(Dialog dialog) {
		// 重复点击处理
		AppContext.getInstance().setClickRepeat(true);
		//显示弹出框
		if(dialog != null) {
			// The click-repeat flag is set only around show(), so it is cleared again as soon as
			// show returns. A null dialog just toggles the flag.
			dialog.show();
		}
		// 重复点击处理
		AppContext.getInstance().setClickRepeat(false);
	}
    
    protected static void doNothing() {
    }
    
    /**
     * Resets the shared click-repeat flag. onResume calls this 500 ms after resuming, so a flag
     * set by startActivity or startFragment before leaving does not stay set.
     */
    public static void clearTransition() {
		AppContext.getInstance().setClickRepeat(false);
	}
    
    /**
     * Only LoginLogic notifications are handled; code and obj are not read. Event 0 is login:
     * status 2 is success, 3 is failure with a toast, and 4 is failure without one. Event 4 with
     * status 2 calls refreshData.
     */
    @Override
    public void onStatusChanged(ObserverRegistry holder, int code, byte event, byte status, Object obj)
    {
        if (holder instanceof LoginLogic)
        {
            if (event == 0)// 登录事件
            {
                switch (status)
                {
                case 2:
                    // The action kept by runWhenAttached is posted rather than run inline, then
                    // cleared so a later login does not repeat it.
                    if (pendingAction != null)
                    {
                        getHandler().post(pendingAction);
                        pendingAction = null;
                    }
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    onLoginResult(true);
                    break;
                case 3:
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    // 提示用户登录失败
                    pendingAction = null;
                    // Both failure statuses drop the pending action, so a failed login never runs
                    // it.
                    ToastUtil.showResource(getActivity(), R.string.login_fail);
                    onLoginResult(false);
                    break;
                case 4:
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    pendingAction = null;
                    onLoginResult(false);
                    break;
                default:
                    break;
                }
            }
            else if (event == 4)
            {
                if (status == 2)
                {
                    refreshData();// 刷新
                }
            }
            // A login result is also the load result that lists reload on.
            if (event == 0)
            {
                // For status 2 this runs after onLoginResult(true), so subclasses see the login
                // result first and the load result second. Statuses 3 and 4 both report a failed
                // load.
                switch (status)
                {
                case 2:
                    onLoadResult(true);
                    break;
                case 3:
                    onLoadResult(false);
                    break;
                case 4:
                    onLoadResult(false);
                    break;
                default:
                    break;
                }
            }
        }
    }

    public final void startFragment(Class<? extends BaseFragment> cls, Bundle bundle)
    {
        // -1 means no request code, so the new fragment gets no target and its returnResult does
        // nothing.
        startFragmentForResult(cls, bundle, -1);
    }

    public final void startFragmentForResult(Class<? extends BaseFragment> cls, Bundle bundle, int requestCode)
    {
        // A BaseActivity host decides how to show the fragment. Otherwise the fragment is added
        // over R.id.content and pushed onto the back stack under the popup tag.
        if (baseActivity != null)
        {
            baseActivity.showFragment(cls, bundle, requestCode);
        }
        else
        {
        	// 重复点击处理
    		AppContext.getInstance().setClickRepeat(true);
            Fragment fragment = Fragment.instantiate(getActivity(), cls.getName(), bundle);
            FragmentTransaction trans = getFragmentManager().beginTransaction();
            if (requestCode != -1)
            {
                fragment.setTargetFragment(this, requestCode);
            }
            // commitAllowingStateLoss lets the transaction commit even after the activity has
            // saved its state; that transaction is then not part of the saved state.
            trans.add(R.id.content, fragment, fragment.getTag()).addToBackStack(AppConstants.FragmentTags.fragmentPopupTag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * 将结果回传给目标fragment
     */
    public final void returnResult(Object obj)
    {
        // Delivers obj, with the request code given to startFragmentForResult, to the target
        // fragment. If there is no target, or the target is not a BaseFragment, nothing happens.
        if (getTargetFragment() != null && getTargetFragment() instanceof BaseFragment)
        {
            ((BaseFragment) getTargetFragment()).onResult(obj, getTargetRequestCode());
        }
    }

    public void onResult(Object obj, int requestCode)
    {
    }

    /**
     * 弹出登录，登录成功后执行action
     */
    protected final void runWhenAttached(final Runnable action)
    {
        // Clearing first drops any action from an earlier request. The new action is stored only
        // once the activity reports that login has started. If the host is not a BaseActivity,
        // nothing is shown and the action is dropped.
        pendingAction = null;
        BaseActivity activity = null;
        FragmentActivity act = getActivity();
        if (act != null && (act instanceof BaseActivity))
        {
            activity = (BaseActivity) act;
        }
        if (activity == null)
        {
            return;
        }
        activity.showLoginMethods();
        activity.setCallback(new BaseActivity.Callback()
        {
            @Override
            public void onLoginStart()
            {
                pendingAction = action;
            }
        });
    }

    /**
     * 用户可见状态变化时回调
     */
    protected void onUserVisibleChanged(boolean visible)
    {
    }

    @Override
    public final boolean isCancelled()
    {
        // Negation of isVisibleToUser: cancelled unless resumed, not hidden, user-visible hint
        // set, and attached.
        return !(resumed && visible && userVisibleHint && attached);
    }

    /**
     * 打印用户行为统计日志
     */
    protected final void trackEvent(int tid)
    {
        // Only writes a debug log line. With tid 12 the message is "fid:5001  tid:12  value:1
        // type:1".
        String tag = "UserTarckLogic--addTrack";
        
        StringBuilder sb = new StringBuilder("fid:");
        sb.append(5001);
        sb.append("  tid:");
        sb.append(tid);
        sb.append("  value:");
        sb.append(1);
        sb.append("  type:");
        sb.append(1);
        Log.d(tag, sb.toString());
    }

    public final void setUserVisible(boolean visible)
    {
        // Visibility is computed before and after changing the hint, so the callback fires only on
        // a real change. Because old and new differ, !oldvisible equals the new value.
        boolean oldvisible = (resumed && this.visible && userVisibleHint && attached);
        userVisibleHint = visible;
        boolean newvisible = (resumed && this.visible && userVisibleHint && attached);
        if (oldvisible != newvisible)
        {
            final boolean visibility = !oldvisible;
            // The callback runs on the fragment's handler, not inside this call. On hiding, it
            // cancels any showing toast before notifying.
            handler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                	if (!visibility) {
						ToastUtil.cancel();
					}
                    onUserVisibleChanged(visibility);
                }
            }, 100);
        }
    }

    protected void onLoadResult(boolean success)
    {
    }

    protected void onLoginResult(boolean success)
    {
    }

    /**
     * 处理后退动作
     */
    public boolean onBackPressed()
    {
        // Returning true tells the caller the back press was handled. Subclasses can override this
        // to handle back differently.
        finishFragment();
        return true;
    }

    /**
     * Created in onCreate. It shows throttled toasts for messages with what 1001, and it runs the
     * visibility callbacks and posted login actions.
     */
    private Handler handler;

    protected final Handler getHandler()
    {
        return handler;
    }

    public final boolean isAttached()
    {
        return attached;
    }

    public final boolean isVisibleToUser()
    {
        return resumed && visible && userVisibleHint && attached;
    }

    public final boolean isExiting()
    {
        return exiting;
    }

    /**
     * 
     * finish功能
     */
    protected final void finishFragment()
    {
        // Marked before removal, so work that finishes afterwards can check isExiting. Without a
        // BaseActivity host, the top back stack entry is popped at once.
        exiting = true;
        
        ToastUtil.cancel();
        if (baseActivity != null){
        	baseActivity.popFragment(BaseFragment.this);
        }else{
        // 重复点击处理
	    	AppContext.getInstance().setClickRepeat(false);
	    	getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * 刷新动作
     */
    protected void onRefresh()
    {
    }

    /**
     * Called when the user logs out; lists that need more than a plain refresh override it
     */
    protected void refreshData()
    {
        // Default behaviour delegates to onRefresh, so subclasses that only need a reload override
        // onRefresh.
        onRefresh();
    }
    
    // 记录每条提示上次显示的时间
    private Map<String, Long> toastTimes;
	@Override
	public void onAttach(Activity activity) {
        // Attaching sets the attached flag and may make the fragment visible. The host is kept as
        // baseActivity only when it is a BaseActivity.
        super.onAttach(activity);
		boolean oldvisible = (resumed && visible && userVisibleHint && attached);
        attached = true;
        boolean newvisible = (resumed && visible && userVisibleHint && attached);
        if (oldvisible != newvisible)
        {
            final boolean visibility = !oldvisible;
            handler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                	if (!visibility) {
						ToastUtil.cancel();
					}
                    onUserVisibleChanged(visibility);
                }
            }, 100);
        }
        
        if(activity instanceof BaseActivity){
        	this.baseActivity = (BaseActivity) activity;
        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The handler and toast map are built before super.onCreate and before registering as an
		// observer. This way, login events that arrive later can post to the handler.
		trackLogic = AppContext.getInstance().getAccountManager().getActionManager();
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch (msg.what) {
				// A message first seen is shown and its time recorded. Later copies of the same
				// text are shown only if more than 2500 ms have passed since the last time it was
				// shown.
				case 1001:
					// 同一提示在2.5秒内不重复显示
					String message = msg.obj.toString();
					long currentTimeMillis = System.currentTimeMillis();
					if (toastTimes != null && toastTimes.containsKey(message)) {
						// Example: text shown at t=1000 and sent again at t=3000 gives 2000, so it
						// is skipped and the time stays 1000. Sent again at t=3600, it gives 2600,
						// so it is shown and the time becomes 3600.
						if (currentTimeMillis- toastTimes.get(message) > 2500L) {
							if(getActivity() != null){
								ToastUtil.showText(getActivity(), message);
								toastTimes.put(message, currentTimeMillis);
							}
						}
					}else{
						if (getActivity() != null) {
							ToastUtil.showText(getActivity(), message);
							if (toastTimes != null) {
								toastTimes.put(message, currentTimeMillis);
							}
						}
					}
					break;
				default:
					doNothing();
					break;
				}
				// Returning false lets the Handler go on to its own handleMessage, which does
				// nothing for a plain Handler.
				return false;
			}
		});
		 toastTimes = new HashMap<String, Long>();
		super.onCreate(savedInstanceState);
		listenerHub = AppContext.getInstance().getAccountManager().getLoginLogic();
        // Login events reach this fragment only from here until onDestroy removes the
        // observer.
        listenerHub.addObserver(this);
        BaseActivity activity = null;
        FragmentActivity act = getActivity();
        if (act != null && (act instanceof BaseActivity))
        {
            activity = (BaseActivity) act;
        }
        // loadingDialog stays null here if the activity is not a BaseActivity or not yet
        // available; onViewCreated tries again.
        if (activity != null)
        {
            loadingDialog = activity.getLoadingDialog();
        }
	}

	@Override
	public void onDestroyView() {
        super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Matches the addObserver in onCreate, so login events stop once the fragment is
		// destroyed.
		listenerHub.removeObserver(this);
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Detaching clears the attached flag, which hides the fragment if it was visible.
		boolean oldvisible = (resumed && visible && userVisibleHint && attached);
        attached = false;
        boolean newvisible = (resumed && visible && userVisibleHint && attached);
        if (oldvisible != newvisible) {
			final boolean visibility = !oldvisible;
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					if (!visibility) {
						ToastUtil.cancel();
					}
					onUserVisibleChanged(visibility);
				}
			}, 100);
		}
		super.onDetach();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// A hidden fragment is treated as not visible even while resumed and attached.
		boolean oldvisible = (resumed && visible && userVisibleHint && attached);
        visible = !hidden;
        boolean newvisible = (resumed && visible && userVisibleHint && attached);
        if (oldvisible != newvisible)
        {
            final boolean visibility = !oldvisible;
            handler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                	if (!visibility) {
						ToastUtil.cancel();
					}
                    onUserVisibleChanged(visibility);
                }
            }, 100);
        }
	}

	@Override
	public void onPause() {
		super.onPause();
		boolean oldvisible = (resumed && visible && userVisibleHint && attached);
        // Pausing clears resumed, so a visible fragment reports itself hidden and its toasts are
        // cancelled.
        resumed = false;
        boolean newvisible = (resumed && visible && userVisibleHint && attached);
        if (oldvisible != newvisible)
        {
            final boolean visibility = !oldvisible;
            handler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                	if (!visibility) {
						ToastUtil.cancel();
					}
                    onUserVisibleChanged(visibility);
                }
            }, 100);
        }
       
	}

	@Override
	public void onResume() {
		super.onResume();
		boolean oldvisible = (resumed && visible && userVisibleHint && attached);
        // Resuming may complete the four flags and report the fragment as visible again.
        resumed = true;
        boolean newvisible = (resumed && visible && userVisibleHint && attached);
        if (oldvisible != newvisible)
        {
            final boolean visibility = !oldvisible;
            handler.postAtTime(new Runnable()
            {
                @Override
                public void run()
                {
                	if (!visibility) {
						ToastUtil.cancel();
					}
                    onUserVisibleChanged(visibility);
                }
            }, 100);
        }
        // 500 ms after resume, the click-repeat flag is reset even if the navigation that set it
        // never cleared it.
        handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				clearTransition();
			}
		}, 500);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		BaseActivity activity = null;
        FragmentActivity act = getActivity();
        if (act != null && (act instanceof BaseActivity))
        {
            activity = (BaseActivity) act;
        }
        // Fills loadingDialog only if onCreate could not, so an existing dialog is not replaced.
        if (activity != null && loadingDialog == null)
        {
            loadingDialog = activity.getLoadingDialog();
        }
        
	}

	@Override
	public void startActivity(Intent intent) {
		// 重复点击处理
		AppContext.getInstance().setClickRepeat(true);
		// The flag set before launching is cleared by clearTransition after a later onResume.
		super.startActivity(intent);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// 重复点击处理
		AppContext.getInstance().setClickRepeat(true);
		// Same flag handling as startActivity; the result arrives through the framework's usual
		// result callback.
		super.startActivityForResult(intent, requestCode);
	}
    
}
