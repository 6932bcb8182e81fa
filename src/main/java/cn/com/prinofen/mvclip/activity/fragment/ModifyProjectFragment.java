/*
 * Edits one project's name, privacy and duration, and offers deletion. onCreate reads the project
 * fields from the arguments bundle and builds the loading and delete-confirm dialogs;
 * onViewCreated fills the views from those fields and disables durations shorter than the current
 * one. Duration buttons and the privacy icon change selectedDuration and privacy, while the name
 * only changes through ModifyProjectNameFragment, whose result arrives in onResult. Title index 0
 * saves or closes, and index 1 opens a menu that leads to deletion. Both requests report back
 * through onStatusChanged, which is registered as an observer from onCreateView until
 * onDestroyView.
 */
package cn.com.prinofen.mvclip.activity.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.HundredAlertDialog;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.MessageDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class ModifyProjectFragment extends BaseFragment
		implements View.OnClickListener, StatusObserver, CommonTitleView.TitleClickListener {
	
	private CommonTitleView titleView;
	private LinearLayout nameLayout;	// 名称所在的布局
	private TextView nameEdit;	// 名称修改
	private RelativeLayout privacyLayout;	// 隐私所在的布局
	private ImageView privacyImage;
	private TextView privacyText;	// 公开还是私密
	
	private RadioButton day21Button;
	private RadioButton day100Button;
	private RadioButton day365Button;
	private RadioButton unlimitedButton;
	
	private TextView timeText;	// 创建的时间
	private TextView statusText; // 制作的状态
	
	// 当前工程的ID
	private String projectId;
	// 当前工程的名称
	private String projectName;
	/**
	 * Read from the arguments and passed unchanged to modifyProject.
	 */
	private String projectType;
	// 隐私 0: 私有， 1: 公开
	private int privacy;
	/**
	 * Status from the arguments: 1 shows a finished label, and any other value shows the
	 * in-progress label.
	 */
	private int status;
	// 如果状态为生成状态 且 该字段为１，表示为美化后生成的工程
	private int projectPerfect;
	// 工程的持续时间
	private int durationDay;
	// 选中的durationday
	private int selectedDuration;
	private int currentDay;
	private long projectCreateTime;
	
	/**
	 * Shown while a modify or delete request runs; onStatusChanged dismisses it on success or
	 * failure.
	 */
	private LoadingDialog savingDialog;
	
	private ProjectManager projectManager;
	
	/**
	 * Bundle key shared with ModifyProjectNameFragment for handing it the current name.
	 */
	public static String projectNameKey = "project_name";
	
	/**
	 * Compared as text against String.valueOf(durationDay). The unlimited value is
	 * Integer.MAX_VALUE written out, which is what onCreate turns any duration above 365 into.
	 */
	private static String DURATION_21_DAYS = "21";
	private static String DURATION_100_DAYS = "100";
	private static String DURATION_365_DAYS = "365";
	private static String DURATION_UNLIMITED = "2147483647";
	/**
	 * Kept so that onTitleClick can compare the current name and privacy with the starting values.
	 */
	private Bundle arguments;

	/**
	 * Maps a duration radio button id to its day count, with unlimited stored as
	 * Integer.MAX_VALUE; any other id leaves selectedDuration unchanged.
	 */
	private void selectDuration(int viewId) {
    	if (viewId == R.id.hundred_nolimite_iv) {
    		selectedDuration = Integer.MAX_VALUE;
    	} else if (viewId == R.id.hundred_365d_iv) {
    		selectedDuration = 365;
    	} else if (viewId == R.id.hundred_100d_iv) {
    		selectedDuration = 100;
    	} else if (viewId == R.id.hundred_21d_iv){
    		selectedDuration = 21;
    	}    	
    }

	@Override
	public void onTitleClick(int index) {
		if (index == 0) {
			// Compared against the original values. projectName changes only through onResult,
			// so an unchanged form closes without any request.
			if (projectName.equals(arguments.getString("project_name"))
					&& selectedDuration == durationDay
					&& privacy == arguments.getInt("project_privacy")) {
				finishFragment();
			} else {
				// Reads the text shown in nameEdit; after onResult it equals projectName.
				String name = nameEdit.getText().toString();
				if (TextUtils.isEmpty(name)) {
					ToastUtil.showText(baseActivity, "名称不能为空");
					return ;
				}

				// Same 30-character limit that ModifyProjectNameFragment enforces.
				if(name.length() > 30) {
					ToastUtil.showText(baseActivity, "名称不能超过30个字");
					return;
				}
				/*
				 * 如果时常没有变化则传0
				 */
				if(durationDay == selectedDuration) {
					// Example: a starting duration of 100 that is still 100 sends 0, while
					// switching to 365 sends 365.
					selectedDuration = 0;
				}
				projectManager.modifyProject(projectId, projectType, name,
						selectedDuration, privacy, this);
				
				// The shared dialog-showing flag is raised only around show() and lowered right
				// afterwards.
				AppContext.getInstance().setDialogShowing(true);
				if (savingDialog != null) {
					savingDialog.show();
				}
				AppContext.getInstance().setDialogShowing(false);
			}
		} else if (index == 1) {
			// 删除工程
			String projectId = this.projectId;
			// One-item menu; DeleteDialogClickListener opens deleteDialog when that item is
			// picked.
			String[] items = new String[] { getString(R.string.hundred_delete_project) };
			
			HundredAlertDialog.Builder builder = new HundredAlertDialog.Builder(baseActivity);
			builder.setCancelable();
			builder.setItems(items, new DeleteDialogClickListener(ModifyProjectFragment.this));
			builder.setOnCancelListener(new DeleteDialogCancelListener(ModifyProjectFragment.this));
			builder.setTitle(R.string.alert_dialog_title);
			Dialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			AppContext.getInstance().setDialogShowing(true);
			if (dialog != null) {
				dialog.show();
			}
			AppContext.getInstance().setDialogShowing(false);
		}
	}

	@Override
	public void onStatusChanged(ObserverRegistry observable, int index, byte key, byte status, Object data) {
		// key 4: 删除工程, 8: 修改工程; status 2: 成功, 3: 失败
		if (observable instanceof ProjectManager && key == 4) {
			// A successful delete closes the screen after a toast, while a failure only hides the
			// loading dialog and leaves the screen open.
			if (status == 2) {
				savingDialog.dismiss();
				ToastUtil.showResource(baseActivity, R.string.hundred_delete_project_success);
				finishFragment();
			} else if (status == 3) {
				savingDialog.dismiss();
			}
		} else if (observable instanceof ProjectManager && key == 8) {
			// A successful modify hands a null result back to the caller before closing.
			if (status == 2) {
				savingDialog.dismiss();
				ToastUtil.showResource(baseActivity, R.string.hundred_modify_project_success);
				returnResult(null);
				finishFragment();
			} else if(status == 3) {
				savingDialog.dismiss();
				// A failure whose data is an ApiException with code 207 also closes the screen;
				// any other failure keeps it open.
				if(data instanceof com.renrelor.error.ApiException && ((com.renrelor.error.ApiException)data).getCode() == 207) {
					finishFragment();
				}
			}
		}
	}
	
	@Override
	public void onResult(Object result, int requestCode) {
		// 101 is the request code used when ModifyProjectNameFragment is started from onClick, and
		// its result is the new name as a String.
		if (requestCode == 101) {
			nameEdit.setText((String) result);
			projectName = (String) result;
		}
		super.onResult(result, requestCode);
	}
	

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Every click is ignored while AppContext reports a repeated click.
		if(!AppContext.getInstance().isClickRepeat()) {
			if (viewId == R.id.hundred_nolimite_iv
					|| viewId == R.id.hundred_365d_iv
					|| viewId == R.id.hundred_100d_iv
					|| viewId == R.id.hundred_21d_iv) { 
				selectDuration(viewId);
			} else if(viewId == R.id.hundred_modify_project_name_rl) {
				// Opens the name editor with the text currently shown, so earlier edits carry
				// over.
				Bundle bundle = new Bundle();
				bundle.putString(projectNameKey, nameEdit.getText().toString());
				startFragmentForResult(ModifyProjectNameFragment.class, bundle, 101);
			} else if (viewId == R.id.hundred_modify_project_privacy_iv) { 
				// 隐私的修改
				if (privacyText.getText().equals(getString(R.string.hundred_modify_project_is_public))) {
					privacyImage.setImageResource(R.drawable.project_private_no_open);
					privacyText.setText(getString(R.string.hundred_modify_project_is_private));
					privacy = 0;
				} else if (privacyText.getText().equals(getString(R.string.hundred_modify_project_is_private))) {
					privacyImage.setImageResource(R.drawable.project_private_open);
					privacyText.setText(getString(R.string.hundred_modify_project_is_public));
					privacy = 1;
				}
	        }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing int keys read as 0 and missing strings as null; the arguments bundle itself must
		// be present.
		arguments = getArguments();
		projectId = arguments.getString("project_id");
		projectName = arguments.getString("project_name");
		projectType = arguments.getString("project_type");
		privacy = arguments.getInt("project_privacy");
		status = arguments.getInt("project_status");
		projectPerfect = arguments.getInt("project_perfect");
		durationDay = arguments.getInt("project_duration_day");
		// Any duration over 365 counts as unlimited. For example, 500 becomes Integer.MAX_VALUE,
		// so it matches DURATION_UNLIMITED in onViewCreated and equals selectedDuration when
		// saving.
		if(durationDay > 365) {
			durationDay = Integer.MAX_VALUE;
		}
		currentDay = arguments.getInt("project_current_day");
		projectCreateTime = arguments.getLong("project_create_time");
		
		projectManager = AppContext.getInstance().getAccountManager().getProjectManager();
		
		// Both dialogs are built here, once per fragment, and reused across views.
		savingDialog = new LoadingDialog(baseActivity);
		
		deleteDialog = new MessageDialog(baseActivity);
    	deleteDialog.setTitle(R.string.hundred_delete_project_title);
    	deleteDialog.setContentText(R.string.hundred_delete_project_text);
    	// The positive button carries the cancel label and only dismisses the confirmation.
    	deleteDialog.setPositiveButton(R.string.hundred_delete_project_cancle,
    			new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
    		
    	});
    	deleteDialog.setNegativeButton(R.string.hundred_delete_project_sure,
    			new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The delete request is sent first, then the confirmation closes and the
						// loading dialog stays up until onStatusChanged reports key 4.
						projectManager.deleteProject(projectId, ModifyProjectFragment.this);
				    	deleteDialog.dismiss();
				    	showDialog(savingDialog);
					}
    		
    	});
	}
	
	/**
	 * Package-private so that DeleteDialogClickListener can open it.
	 */
	MessageDialog deleteDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.hundred_fragment_modify_project, null);
		// Paired with removeObserver in onDestroyView, so status callbacks arrive only while this
		// view exists.
		projectManager.addObserver(this);
		return view;
	}
	
	@Override
	public void onDestroyView() {
		projectManager.removeObserver(this);
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		titleView = (CommonTitleView)view.findViewById(R.id.common_title_view);
		titleView.setClickListener(this);
		titleView.setTitle(R.string.hundred_modify_project_title);
		titleView.setRightIcon(R.drawable.btn_more_normal);
		
		nameLayout = (LinearLayout) view.findViewById(R.id.hundred_modify_project_name_rl);
		nameLayout.setOnClickListener(this);
		privacyLayout = (RelativeLayout) view.findViewById(R.id.hundred_modify_project_privacy_rl);
		privacyLayout.setOnClickListener(this);
		nameEdit = (TextView) view.findViewById(R.id.hundred_modify_project_name_et);
		nameEdit.setText(projectName);
		
		privacyImage = (ImageView) view.findViewById(R.id.hundred_modify_project_privacy_iv);
		privacyImage.setOnClickListener(this);
		 
		privacyText = (TextView) view.findViewById(R.id.hundred_modify_project_privacy_tv);
		// The privacy label comes from CommonUtil; onClick later compares it against the public
		// and private strings.
		privacyText.setText(CommonUtil.getProjectPrivacyText(baseActivity, privacy));
		
		// A privacy value other than 0 or 1 leaves the layout's default image.
		if (privacy == 1) {
			privacyImage.setImageResource(R.drawable.project_private_open);
		} else if (privacy == 0) {
			privacyImage.setImageResource(R.drawable.project_private_no_open);
		}
		
		day21Button = (RadioButton)view.findViewById(R.id.hundred_21d_iv);
		day100Button = (RadioButton)view.findViewById(R.id.hundred_100d_iv);
		day365Button = (RadioButton)view.findViewById(R.id.hundred_365d_iv);
		unlimitedButton = (RadioButton)view.findViewById(R.id.hundred_nolimite_iv);
		
		day21Button.setOnClickListener(this);
		day100Button.setOnClickListener(this);
		day365Button.setOnClickListener(this);
		unlimitedButton.setOnClickListener(this);
		
		// The local string shadows the field. For example, 100 becomes "100", which checks the
		// 100-day button and sets selectedDuration to 100. A duration that matches none of the
		// values, such as 30, checks no button and leaves selectedDuration at 0.
		String durationDay = String.valueOf(this.durationDay);
		if (DURATION_21_DAYS.equals(durationDay)) {
			selectDuration(R.id.hundred_21d_iv);
			day21Button.setChecked(true);
		} else if(DURATION_100_DAYS.equals(durationDay)) {
			selectDuration(R.id.hundred_100d_iv);
			day100Button.setChecked(true);
		} else if(DURATION_365_DAYS.equals(durationDay)) {
			selectDuration(R.id.hundred_365d_iv);
			day365Button.setChecked(true);
		} else if(DURATION_UNLIMITED.equals(durationDay)) {
			selectDuration(R.id.hundred_nolimite_iv);
			unlimitedButton.setChecked(true);
		}
		
		
		timeText = (TextView) view.findViewById(R.id.hundred_modify_project_time_tv);
		// projectCreateTime is in milliseconds and is shown as yyyy-MM-dd HH:mm:ss in the device's
		// default time zone.
		Date createDate = new Date(projectCreateTime);
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTime(createDate);
		timeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime()));
		
		statusText = (TextView) view.findViewById(R.id.hundred_modify_project_stauts);
		switch (status) {
		case 0:
			statusText.setText(getString(R.string.hundred_modify_project_doing));
			break;
		case 1:
			if (projectPerfect == 1) {
				statusText.setText(getString(R.string.hundred_modify_project_done_perfect));
			} else {
				statusText.setText(getString(R.string.hundred_modify_project_done));
			}
			break;
		default:
			statusText.setText(getString(R.string.hundred_modify_project_doing));
			break;
		}
		
		// Durations can only be lengthened, so buttons shorter than the current duration are
		// disabled. For example, 100 only exceeds 21, so only the 21-day button is disabled;
		// unlimited (MAX_VALUE) disables all three fixed lengths.
		if (this.durationDay > Integer.valueOf(DURATION_365_DAYS)) {
			day21Button.setEnabled(false);
			day100Button.setEnabled(false);
			day365Button.setEnabled(false);
		} else if (this.durationDay > Integer.valueOf(DURATION_100_DAYS)) {
			day21Button.setEnabled(false);
			day100Button.setEnabled(false);
		} else if (this.durationDay > Integer.valueOf(DURATION_21_DAYS)) {
			day21Button.setEnabled(false);
		}
		super.onViewCreated(view, savedInstanceState);
	}

}
