/*
 * Drives an SMS-code login screen: text watchers enable the get-code button once the phone field
 * holds 11 or more characters, and the login button once the code field holds 6 or more. Clicks
 * send the phone number, or the number plus the code, to the shared LoginLogic while a loading
 * dialog shows. LoginLogic reports back through onStatusChanged, which this activity registers for
 * in initViews and unregisters in onDestroy. A send success starts a 60-second CodeCountDownTimer
 * that locks the phone field until it finishes, and a login success closes the activity. The
 * resumed flag, set in onResume and cleared in onPause, is read by each request's Cancellable.
 */
package cn.com.prinofen.mvclip.activity;

import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.LoadingDialog;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.logic.PrinofenLogic;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.protocol.models.User;

/**
 * 
 * 手机登录Activity
 */
public class MobileLoginActivity extends BaseActivity implements
		View.OnClickListener, StatusObserver, CommonTitleView.TitleClickListener {
		
	/**
	 * 用户输入的手机号
	 */
	private EditText phoneInput;
	/**
	 * 用户输入的验证码
	 */
	private EditText codeInput;
	/**
	 * 获取验证码的按钮
	 */
	private TextView getCodeButton;
	/**
	 * 登录按钮
	 */
	private TextView loginButton;

	private CommonTitleView titleView;
	
	private ImageView phoneClear;
	private ImageView passwordClear;

	/**
	 * 输入的手机号
	 */
	private String phoneNumber;
	/**
	 * 输入的验证码
	 */
	private String password;
	/**
	 * 登录逻辑类
	 */
	private LoginLogic loginLogic;
	/**
	 * 发送验证码或登录时显示的进度条
	 */
	private LoadingDialog requestDialog;
	private Handler handler;
	/**
	 * 界面是否已显示
	 */
	private boolean resumed;
	/**
	 * 当前运行的验证码倒计时
	 */
	private CodeCountDownTimer codeTimer;

	/**
	 * 
	 * 获取验证码倒计时
	 */
	public final class CodeCountDownTimer extends CountDownTimer {
		/**
		 * 默认构造函数，倒计时60秒
		 */
		public CodeCountDownTimer() {
			// Runs 60000 ms in total and ticks every 1000 ms.
			super(1000 * 60, 1000);
		}

		@Override
		public void onFinish() {
			// Undoes the locking done in the send-success branch of onStatusChanged, so the user
			// can edit the number or request a new code.
			phoneInput.setEnabled(true);
			getCodeButton.setEnabled(true);
			phoneClear.setEnabled(true);
			getCodeButton.setText(R.string.mobile_login_get_password_continue);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59999 ms remaining shows as "59s".
			getCodeButton.setText(millisUntilFinished / 1000 + "s");
		}
	}

	@Override
	protected final void initViews() {
		
		setContentView(R.layout.activity_mobile_login);
		loginLogic = AppContext.getInstance().getAccountManager().getLoginLogic();
		// Results of sendSmsCode and login arrive only through onStatusChanged, so registration
		// must happen before any click can fire a request.
		loginLogic.addObserver(this);
		handler = new Handler();
	}

	@Override
	protected final void initData() {
		titleView = (CommonTitleView) findViewById(R.id.common_title_view);
		phoneInput = (EditText) findViewById(R.id.activity_mobile_login_num);
		codeInput = (EditText) findViewById(R.id.activity_mobile_login_message);
		getCodeButton = (TextView) findViewById(R.id.activity_mobile_login_get_password);
		loginButton = (TextView) findViewById(R.id.activity_mobile_login_button);
		phoneClear = (ImageView) findViewById(R.id.mobile_number_delete);
		passwordClear = (ImageView)findViewById(R.id.mobile_password_delete);
		
		titleView.setLeftIcon(R.drawable.button_title_view_back);
		titleView.setTitle(R.string.login_yes);
		
		getCodeButton.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		titleView.setClickListener(this);
		phoneClear.setOnClickListener(this);
		passwordClear.setOnClickListener(this);
		
		phoneInput.requestFocus();
		// Both buttons start disabled; only the text watchers below enable them.
		getCodeButton.setEnabled(false);
		loginButton.setEnabled(false);
		
		phoneInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					phoneClear.setVisibility(View.VISIBLE);
				}else {
					phoneClear.setVisibility(View.GONE);
				}
				// At fewer than 11 characters the login button is also disabled, so shortening the
				// number blocks login even with a valid code entered.
				if (s.length() >= 11) {
					getCodeButton.setEnabled(true);
				}else {
					getCodeButton.setEnabled(false);
					loginButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() > 0) {
					passwordClear.setVisibility(View.VISIBLE);
				}else {
					passwordClear.setVisibility(View.GONE);
				}
				// The login button is re-evaluated only when the code changes. Typing the phone
				// number back up to 11 characters does not re-enable it until the code field is
				// edited again.
				if (s.length() >= 6 && phoneInput.getText().toString().length() >= 11) {					
					loginButton.setEnabled(true);
				}else {
					loginButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected final void initEvents() {
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm;
		
		switch (v.getId()) {
		case R.id.activity_mobile_login_get_password:
			// The dialog is shown before the length check, which is why the too-long branch
			// dismisses it again.
			loadingDialog(v);
			phoneNumber = phoneInput.getText().toString();
			// The button is enabled only at 11 or more characters, so after this check sendSmsCode
			// receives exactly 11.
			if (phoneNumber.length() > 11) {
				// 输入超过11位，数量错误
				if (requestDialog != null && requestDialog.isShowing()) {
					requestDialog.dismiss();
				}
				ToastUtil.showResourceWithIcon(this,
						R.string.mobile_login_toast_num_length,
						0);
			} else {
				// The request treats itself as cancelled whenever the screen is paused, because
				// resumed is false between onPause and onResume.
				loginLogic.sendSmsCode(phoneNumber, new Cancellable() {
					@Override
					public boolean isCancelled() {
						return !resumed;
					}
				});
			}
			break;
		case R.id.activity_mobile_login_button:
			imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
			// Hides the soft keyboard before the dialog covers the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);  
			loadingDialog(v);
			password = codeInput.getText().toString();
			PrinofenLogic prinofenLogic = new PrinofenLogic(this);
			// phoneNumber is the value captured at the last get-code click, not the current text
			// of the phone field.
			prinofenLogic.setCredentials(phoneNumber, password);
			loginLogic.login(prinofenLogic, new Cancellable() {
				@Override
				public boolean isCancelled() {
					return !resumed;
				}
			});
			break;
		case R.id.mobile_number_delete:
			// Clearing the field also drops the length below 11, so both buttons go back to
			// disabled.
			phoneInput.setText("");
			phoneClear.setVisibility(View.GONE);
			getCodeButton.setEnabled(false);
			loginButton.setEnabled(false);
			break;
		case R.id.mobile_password_delete:
			codeInput.setText("");
			passwordClear.setVisibility(View.GONE);
			loginButton.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onTitleClick(int position) {
		switch (position) {
		// Position 0 closes the screen; every other position is ignored.
		case 0:
			finish();
			break;

		default:
			break;
		}

	}

	/**
	 * 显示Dialog，正在登录或者正在发送短信
	 * 
	 * @param v 被点击的按钮
	 */
	private void loadingDialog(View v) {
		// Only get-code clicks set a message on the dialog; login clicks leave its message
		// untouched.
		requestDialog = getLoadingDialog();

		if (v.getId() == R.id.activity_mobile_login_get_password) {
			requestDialog.setMessage(R.string.mobile_login_get_password_sending);
		}
		requestDialog.show();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering and cancelling the timer stop late callbacks from touching this destroyed
		// activity's views.
		loginLogic.removeObserver(this);
		if (codeTimer != null) {
			codeTimer.cancel();
		}
		if (requestDialog != null && requestDialog.isShowing()) {
			requestDialog.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any request still running now reports itself cancelled through its Cancellable.
		resumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	public final void onStatusChanged(ObserverRegistry source, int id,
			byte statusType, byte newStatus, Object param) {
		// 如果是登录逻辑类
		if (source instanceof LoginLogic
				&& statusType == 6) {
			// 获取验证码的具体状态
			switch (newStatus) {
			// On send success, the dialog closes, a toast confirms, and the countdown starts. The
			// get-code button, phone field and clear icon stay disabled until onFinish.
			case 2:
				// 取消显示的进度条
				if (requestDialog != null && requestDialog.isShowing()) {
					requestDialog.dismiss();
				}
				ToastUtil.showResource(this,
						R.string.mobile_login_send_message_toast);
				codeTimer = new CodeCountDownTimer();
				codeTimer.start();
				// 设置获取密码按钮不可用
				getCodeButton.setEnabled(false);
				phoneInput.setEnabled(false);
				phoneClear.setEnabled(false);
				break;

			case 3:
				if (requestDialog != null && requestDialog.isShowing()) {
					requestDialog.dismiss();
				}
				// 根据错误码提示
				int err = (Integer) param;
				// Only these three codes produce a toast; any other failure just closes the dialog
				// silently.
				if (err == 215) {
					// 不是飞信用户
					ToastUtil.showResource(this,
							R.string.mobile_login_message_no_prinofen_num);
				} else if (err == 214) {
					// 发送过于频繁
					ToastUtil.showResource(this,
							R.string.mobile_login_get_message_limit);
				} else if (err == 220) {
					// 非中国移动号码
					ToastUtil.showResource(this,
							R.string.mobile_login_message_no_china_mobile);
				}
				break;
			}

		} else if (source instanceof LoginLogic
				&& statusType == 0) {
			// 登录的具体状态
			switch (newStatus) {
			case 2:
				// Only a User payload counts as success; anything else leaves the dialog up and
				// the screen open.
				if (param instanceof User) {
					// 登录成功要取消显示的对话框
					if (requestDialog != null && requestDialog.isShowing()) {
						requestDialog.dismiss();
					}
					finish();
				}
				break;

			case 3:
				if (requestDialog != null && requestDialog.isShowing()) {
					requestDialog.dismiss();
				}

				// Failures that are not an ApiException, or that carry codes other than 212 and
				// 219, show no message.
				if (param instanceof com.renrelor.error.ApiException) {
					int err = ((com.renrelor.error.ApiException) param).getCode();
					if (err == 212) {
						// 未注册
						ToastUtil.showResource(this,
								R.string.mobile_login_regist_faile);
					} else if (err == 219) {
						// 验证码失效
						ToastUtil.showResource(this,
								R.string.mobile_login_message_lose_efficacy);
					}
				}
				break;
			}
		}
	}
}
