/*
 * Lets the user name a new project (the trimmed name is capped at 30 characters), pick a cycle
 * length and a public or private flag, then asks ProjectManager.createProject to create it and
 * waits for the outcome in onStatusChanged. onCreateView registers the fragment with
 * projectManager and builds the loading and record dialogs. onViewCreated wires the views and
 * resets privacy to public, and onDestroyView unregisters. Pressing the title bar's right icon
 * sends the request. On success the project is handed to returnResult and the fragment closes,
 * first offering to record a video when the "show_dialog" argument was true.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.VideoRecordActivity;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.control.view.FilterWrapsEditText;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.util.MediaUtils;

/***
 * 创建新专辑类
 * 
 */
public class CreateProjectFragment extends BaseFragment implements TextWatcher,
        View.OnClickListener, StatusObserver, CommonTitleView.TitleClickListener {
    /***
     * 专辑名称输入框
     */
    private FilterWrapsEditText nameEdit;
    /**
     * Shows how many characters remain before the 30-character cap; tapping it clears the name,
     * just like clearButton.
     */
    private TextView countText;
    private View clearButton;
    private RadioGroup cycleGroup;
    private LoadingDialog progressDialog;
    private ProjectManager projectManager;
    /**
     * Starts at -1 in onViewCreated and becomes 1 when a create request is sent; onStatusChanged
     * selects replies by manager and category, not by this id.
     */
    private int requestId;
    /**
     * Read from the "show_dialog" argument; when true, a successful create shows recordDialog
     * instead of closing at once.
     */
    private boolean showRecordDialog;
    private MessageDialog recordDialog;

    private TextView privateText;
    // 公开图标
    private ImageView privateIcon;
    // 是否公开 1：公开 0：不公开
    private int privacy;

    private CommonTitleView titleView;
    /**
     * Upper bound on the trimmed name length, used both for cutting the text and for the
     * remaining-count label.
     */
    private final int maxNameLength = 30;
    /**
     * Last name accepted at or under the cap; restored when an over-long edit arrives while it is
     * already full.
     */
    private String lastValidName = "";

    /**
     * Works on the trimmed text, so leading and trailing spaces do not count. Example: 12
     * characters leave the label at 18; 30 leave it at 0 with the caret at the end; pasting up to
     * 35 characters cuts the text back to 30 and shows the limit toast.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String textStr = nameEdit.getText().toString().trim();
        int temp = textStr.length();

        if (temp > maxNameLength) {
            // 输入框内的字大于30的
            String validStr = textStr.substring(0, maxNameLength);
            // 与上一次有效的数据长度相同的情况
            if (lastValidName.length() == maxNameLength) {
                textStr = lastValidName;
            } else {
                lastValidName = validStr;
                textStr=validStr;
            }
            // setText fires this listener again with the shortened text, which then updates the
            // counter through the other branches.
            nameEdit.setText(textStr);
            // The text now holds exactly 30 characters, so this caret index is in range.
            nameEdit.setSelection(maxNameLength);

            String tempS = getActivity().getString(
                    R.string.hundred_project_name_words_limit);
            ToastUtil.showText(getActivity(), tempS);

        } else if (temp < maxNameLength) {
            lastValidName = textStr;
            countText.setText(String.valueOf(maxNameLength - temp));
            clearButton.setVisibility(View.VISIBLE);
        } else {
            // 输入框内的字为30个
            nameEdit.setSelection(maxNameLength);
            // 剩余字数
            countText.setText(String.valueOf(maxNameLength - temp));
            clearButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_project_fragment, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            showRecordDialog = bundle.getBoolean("show_dialog");
        }
        progressDialog = new LoadingDialog(getActivity());
        projectManager = AppContext.getInstance().getAccountManager()
                .getProjectManager();
        // Paired with unregister in onDestroyView; while registered, every ProjectManager status
        // change reaches onStatusChanged.
        projectManager.register(this);
        recordDialog = new MessageDialog(getActivity());
        recordDialog.setTitle(R.string.nundred_create_project_success_record);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        titleView = (CommonTitleView) view.findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setTitle(R.string.video_publish_create_new_project);
        titleView.setRightIcon(R.drawable.btn_finish_normal);
        nameEdit = (FilterWrapsEditText) view
                .findViewById(R.id.create_project_edit_info);
        countText = (TextView) view
                .findViewById(R.id.create_project_edit_info_count);
        clearButton = view.findViewById(R.id.create_project_edit_info_delete);
        cycleGroup = (RadioGroup) view
                .findViewById(R.id.create_project_cycle_radiogroup);

        privateText = (TextView) view
                .findViewById(R.id.create_project_private_tv);
        privateText
                .setText(R.string.hundred_modify_project_is_public);
        privateIcon = (ImageView) view
                .findViewById(R.id.imageview_create_project_private);

        privateIcon.setOnClickListener(this);
        nameEdit.addTextChangedListener(this);
        clearButton.setOnClickListener(this);
        countText.setOnClickListener(this);
        view.setOnClickListener(this);
        countText.setText(String.valueOf(maxNameLength));
        privateText.setText(getString(R.string.hundred_modify_project_is_public));
        // Fresh state for each view: no request sent yet, and public, matching the public label
        // set above.
        requestId = -1;
        privacy = 1;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        projectManager.unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the app-wide repeat flag is set.
        if (!AppContext.getInstance().isClickRepeat()) {
            if (clearButton == v) {
                nameEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            } else if (countText == v) {
                nameEdit.setText("");
                clearButton.setVisibility(View.INVISIBLE);
            } else if (v.getId() == R.id.imageview_create_project_private) {
                Log.i("info", "info=" + getString(R.string.hundred_modify_project_is_public));
                // The current state is read back from the label text, so privacy, icon and label
                // flip together: public switches to private with privacy 0, and private switches
                // back to public with 1.
                if (privateText
                        .getText()
                        .equals(getString(R.string.hundred_modify_project_is_public))) {
                    privateIcon.setImageResource(R.drawable.project_private_no_open);
                    privateText
                            .setText(R.string.hundred_modify_project_is_private);
                    privacy = 0;
                } else if (privateText
                        .getText()
                        .equals(getString(R.string.hundred_modify_project_is_private))) {
                    privateIcon.setImageResource(R.drawable.project_private_open);
                    privateText
                            .setText(R.string.hundred_modify_project_is_public);
                    privacy = 1;
                }
            } else {
                // Any other click, including one on the root view, hides the keyboard; 2 is
                // InputMethodManager.HIDE_NOT_ALWAYS.
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(
                        nameEdit.getApplicationWindowToken(), 2);
            }
        }
    }

    @Override
    public void onStatusChanged(ObserverRegistry dataModel, int requestId,
            byte category, byte state, Object data) {
        // Only category 0 from ProjectManager is handled: state 2 carries the created Project, and
        // state 3 only closes the loading dialog.
        if (dataModel instanceof ProjectManager
                && category == 0) {
            if (state == 2) {
                progressDialog.dismiss();
                final Project project = (Project) data;
                if (showRecordDialog) {
                    recordDialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            returnResult(project);
                            recordDialog.dismiss();
                            finishFragment();
                        }
                    });
                    // Recording saves the new project id through MediaUtils before
                    // VideoRecordActivity starts, then closes this fragment.
                    recordDialog.setPositiveButton("拍摄", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            recordDialog.dismiss();
                            returnResult(project);
                            Intent intent = new Intent();
                            intent.setClass(baseActivity,
                                    VideoRecordActivity.class);
                            MediaUtils.saveProjectId(getActivity(),
                                    project.getProjectId());
                            startActivity(intent);
                            finishFragment();
                        }
                    });
                    // The dialog is shown through the handler after this callback returns, and it
                    // cannot be dismissed by touching outside it.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            recordDialog.setCanceledOnTouchOutside(false);
                            recordDialog.show();
                        }
                    });
                } else {
                    returnResult(project);
                    finishFragment();
                }
            } else if (state == 3) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onTitleClick(int index) {
        // Index 0 leaves without creating anything; index 1, the finish icon, validates the name
        // and submits.
        if (index == 0) {
            finishFragment();
        } else if (index == 1) {
            String name = nameEdit.getFilteredText();

            //专辑名字不能为空
            if (name.length() == 0) {
                // An empty filtered name sends message 1001 with the error text to the fragment's
                // handler, and no request is made.
                getHandler().obtainMessage(
                        1001,
                        baseActivity
                                .getString(R.string.hundred_create_project_name_null))
                        .sendToTarget();
            } else {
                Dialog pd = progressDialog;
                AppContext.getInstance().setClickRepeat(true);

                if (pd != null) {
                    pd.show();
                }
                AppContext.getInstance().setClickRepeat(false);
                // Cycle in days: 21 and 365 for their buttons, Integer.MAX_VALUE for no limit, and
                // 100 for any other checked id, including none (-1).
                int cycle = 100;
                switch (cycleGroup.getCheckedRadioButtonId()) {
                case R.id.hundred_21d_iv:
                    cycle = 21;
                    break;
                case R.id.hundred_nolimite_iv:
                    cycle = Integer.MAX_VALUE;
                    break;
                case R.id.hundred_365d_iv:
                    cycle = 365;
                    break;
                default:
                    break;
                }
                String dec = "";
                // The description is always empty; the reply comes back through onStatusChanged,
                // where state 2 or 3 dismisses the loading dialog shown above.
                requestId = 1;
                projectManager.createProject(requestId, name, dec, cycle, privacy,
						this);
            }
        }
    }
}
