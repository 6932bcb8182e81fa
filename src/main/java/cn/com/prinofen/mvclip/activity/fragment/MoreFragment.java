/*
 * Builds a menu screen with rows for drafts, project settings, followed count, fans count and
 * settings, plus a title whose back button finishes the activity. The viewed user comes from the
 * arguments or from the current account. Counts are seeded from local user info and then kept
 * current through observer callbacks. Draft changes are posted through a Handler to the draft
 * count view. Follow callbacks adjust a local counter, a matching user-info callback overwrites
 * both counts, and some UserManager and ProjectManager callbacks rebuild the whole view by
 * detaching and reattaching the fragment. Row taps open other fragments, and rows that need a
 * login defer through runWhenAttached when logged out.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.logic.LocalVideoManager;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.protocol.models.User;

/**
 * 更多UI
 * 
 */
public final class MoreFragment extends BaseFragment implements
        View.OnClickListener, CommonTitleView.TitleClickListener {

    private LinearLayout draftLayout;
    private LinearLayout projectSettingLayout;
    private LinearLayout interestLayout;
    private LinearLayout fansLayout;

    private LinearLayout setLayout;
    private TextView draftCountView;

    private CommonTitleView titleView;

    /**
     * The LocalVideoManager whose unpublished count fills draftCountView. It is fetched and
     * registered in onCreateView and removed in onDestroyView.
     */
    private LocalVideoManager draftManager;

    private TextView interestNumView;

    private TextView fansNumView;

    private User userInfo;
    private String userId;
    private String userName;
    /**
     * The account's ProjectManager. Its method 14 success callback makes this fragment rebuild its
     * view.
     */
    private ProjectManager interestManager;

    /**
     * Held per instance, so each MoreFragment keeps its own two counts.
     */
    private int fansCount;
    /**
     * The followed count shown in interestNumView. It moves up or down by one on follow callbacks
     * and is overwritten whenever full user info arrives.
     */
    private int concernCount;
    private boolean needsRefresh = true;
    private boolean isSelf = true;// 判断是否查看的是自己的信息

    /**
     * Handler message code. arg1 carries the draft count.
     */
    private static final int MSG_UPDATE_DRAFT = 3;
    private UserManager localUserManager;

    @Override
    public void onTitleClick(int pos) {
        switch (pos) {
        case 0:
            // 后退功能
            getActivity().finish();
            break;
        default:
        }
    }

    @Override
    public void onStatusChanged(ObserverRegistry observer, int key, byte method,
            byte result, Object data) {
        super.onStatusChanged(observer, key, method, result, data);
        if (observer instanceof LocalVideoManager) {
            // Any successful LocalVideoManager callback except method 6 recounts unpublished
            // drafts. The count is passed to the handler in arg1, and the text is set in
            // handleMessage.
            if (result == 2 && 6 != method) {
                String userId = this.userId;
                int count = draftManager.countUnpublished();
                Message msg = handler.obtainMessage(MSG_UPDATE_DRAFT, count, 0);
                handler.sendMessage(msg);
            }
        } else if (observer instanceof UserManager) {
            // Success on method 4 adds one to the displayed followed count, and success on method
            // 6 subtracts one. Example: 10 becomes 11, or 9.
            if (method == 4) {
                if (result == 2) {
                    concernCount++;
                    interestNumView.setText("" + concernCount);
                }
            } else if (method == 6) {
                if (result == 2) {
                    concernCount--;
                    interestNumView.setText("" + concernCount);
                }
            } else if (method == 0) {
                // Full user info is applied only when showing the user's own data and the returned
                // user id equals userId. It replaces both displayed counts and the local counters.
                if (result == 2 && isSelf) {
                    if (TextUtils.equals(userId, ((User) data).getUserId())) {
                        Log.i("info", "id=" + userId);
                        userInfo = (User) data;
                        Log.i("info", "id=" + userInfo.getUserId());
                        interestNumView.setText(""
                                + userInfo.getCouncernCounter());
                        fansNumView.setText("" + userInfo.getFanscounter());
                        Log.i(
                                "info",
                                "mInterestCount=" + userInfo.getCouncernCounter()
                                        + ",mFansCount="
                                        + userInfo.getFanscounter());
                        // 保持比较信息值和显示结果信息数
                        concernCount = userInfo.getCouncernCounter();
                        fansCount = userInfo.getFanscounter();
                    }
                }
            } else if (method == 10
                    || method == 12) {
                if (result == 2) {
                    // Detaching and reattaching runs onCreateView again, which re-reads arguments,
                    // local counts and observers for a fresh view.
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.detach(this);
                    ft.attach(this);
                    ft.commitAllowingStateLoss();
                }
            }
        } else if (observer instanceof ProjectManager) {
            if (method == 14) {
                if (result == 2) {
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    ft.detach(this);
                    ft.attach(this);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * 消息处理器
     */
    private Handler handler = new Handler() {
        // Created when the fragment is constructed, so it posts to the looper of that thread. The
        // only message it handles writes the draft count from arg1 into draftCountView.
        @Override
        public void handleMessage(Message msg) {
            int count;
            switch (msg.what) {
            case MSG_UPDATE_DRAFT:
                count = msg.arg1;
                draftCountView.setText(String.valueOf(count));
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.LinearLayout_hundred_fragment_more_draft:
            startFragmentForResult(DraftsBoxFragment.class, null, -1);
            break;
        case R.id.LinearLayout_hundred_fragment_more_project_setting:
            // 判断是否已经用户登录
            if (listenerHub.isLoggedIn()) {

                startFragmentForResult(ProjectSettingFragment.class,
                        new Bundle(), -1);
            } else {
                runWhenAttached(new Runnable() {

                    @Override
                    public void run() {
                        Bundle bundle = new Bundle();
                        startFragment(ProjectSettingFragment.class, bundle);
                    }
                });
            }

            break;
        case R.id.LinearLayout_hundred_fragment_more_interest:
            // 判断是否已经用户登录
            if (listenerHub.isLoggedIn()) {
                int type = 0;

                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                startFragmentForResult(ConcernFansFragment.class, bundle, -1);
                needsRefresh = false;
            } else {
                runWhenAttached(new Runnable() {

                    @Override
                    public void run() {
                        int type = 0;
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        startFragment(ConcernFansFragment.class, bundle);
                        needsRefresh = false;
                    }
                });
            }

            break;
        case R.id.LinearLayout_hundred_fragment_more_fans:
            // 判断是否已经用户登录
            if (listenerHub.isLoggedIn()) {
                int type = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("type", type);
                startFragmentForResult(ConcernFansFragment.class, bundle, -1);
                needsRefresh = false;
            } else {
                runWhenAttached(new Runnable() {

                    @Override
                    public void run() {
                        int type = 1;
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", type);
                        startFragment(ConcernFansFragment.class, bundle);
                        needsRefresh = false;
                    }
                });
            }

            break;
        case R.id.LinearLayout_hundred_fragment_more_set:
            startFragmentForResult(SettingsFragment.class, null, -1);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localUserManager = AppContext.getInstance().getAccountManager()
                .getUserManager();
        interestManager = AppContext.getInstance().getAccountManager()
                .getProjectManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        draftManager = AppContext.getInstance().getAccountManager()
                .getLocalVideoManager();
        draftManager.addObserver(this);
        localUserManager.addObserver(this);
        interestManager.addObserver(this);
        // 获取查看用户id
        Bundle bundle = getArguments();
        // With arguments, the viewed user comes from "user_id" and "user_name", and isSelf is
        // whatever isLoggedInAs reports. Without arguments, the account's own user is shown.
        if (bundle != null) {
            userId = bundle.getString("user_id");
            userName = bundle.getString("user_name");
            isSelf = AppContext.getInstance().isLoggedInAs(userId);

        } else {
            AppContext.getInstance().checkAccount();
            userId = AppContext.getInstance().getAccountManager()
                    .getUserManager().getUserId();
            AppContext.getInstance().checkAccount();
            userName = AppContext.getInstance().getAccountManager()
                    .getUserManager().getUserName();
            // 默认为查看自己
            isSelf = true;
        }
        // Inflated without a parent, so layout params from the root element's parent are not
        // applied.
        View view = inflater.inflate(R.layout.hundred_fragment_more, null);

        titleView = (CommonTitleView) view
                .findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setTitle(R.string.hundred_more);

        draftLayout = (LinearLayout) view
                .findViewById(R.id.LinearLayout_hundred_fragment_more_draft);
        projectSettingLayout = (LinearLayout) view
                .findViewById(R.id.LinearLayout_hundred_fragment_more_project_setting);
        interestLayout = (LinearLayout) view
                .findViewById(R.id.LinearLayout_hundred_fragment_more_interest);
        fansLayout = (LinearLayout) view
                .findViewById(R.id.LinearLayout_hundred_fragment_more_fans);
        setLayout = (LinearLayout) view
                .findViewById(R.id.LinearLayout_hundred_fragment_more_set);

        draftCountView = (TextView) view
                .findViewById(R.id.TextView_hundred_fragment_more_draftcount);
        fansNumView = (TextView) view
                .findViewById(R.id.TextView_hundred_fragment_more_fansNum);
        interestNumView = (TextView) view
                .findViewById(R.id.TextView_hundred_fragment_more_interestNum);

        // All five rows share this fragment's onClick, which tells them apart by view id.
        draftLayout.setOnClickListener(this);
        projectSettingLayout.setOnClickListener(this);
        interestLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);
        setLayout.setOnClickListener(this);

        // 显示关注喜欢状态
        LocalUserInfo info = localUserManager.getLocalUserInfo();
        // Counts are shown only when local info exists and the user is logged in. Otherwise the
        // views keep their layout text and the counters keep earlier values.
        if (info != null && listenerHub.isLoggedIn()) {
            int interestCount = info.getConcernCount();
            int fansCount = info.getFansCount();
            interestNumView.setText("" + interestCount);
            fansNumView.setText(fansCount + "");

            Log.i("info", "mInterestCount=" + interestCount + ",mFansCount="
                    + fansCount);
            this.concernCount =interestCount;
            this.fansCount = fansCount;
            // 如果不为空则显示该本地用户信息，通过后台更新信息
            localUserManager.requestUserInfo(null, this);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        interestManager.removeObserver(this);
        localUserManager.removeObserver(this);
        draftManager.removeObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!AppContext.getInstance().getAccountManager().getUserManager()
                .isLoggedIn()) {// 如果当前没有登录，弹出登录对话框
            runWhenAttached(null);
        }
        LocalVideoManager draftManager = AppContext.getInstance()
                .getAccountManager().getLocalVideoManager();
        String userId = this.userId;
        int count = draftManager.countUnpublished();
        String text = String.valueOf(0);
        if (count > 0) {
            text = String.valueOf(count);
        }
        draftCountView.setText(text);
    }
}
