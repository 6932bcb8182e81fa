/*
 * Splash screen: full-screen with no title bar, it initialises the user manager and then opens
 * MainActivity two seconds later. The handler also has a case that opens GuideActivity. The launch
 * extras "userid" and "type" are read only for logging. onDestroy drops pending messages so the
 * delayed launch does not fire after the screen is gone.
 */
package cn.com.prinofen.mvclip.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.logic.LoginLogic;
import cn.com.prinofen.mvclip.util.MediaUtils;

/**
 * 启动界面
 */
public class StartActivity extends BaseActivity {

    private LoginLogic session;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
        @Override
        public final void handleMessage(final Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case 1:
                    intent = new Intent(StartActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 2:
                    intent = new Intent(StartActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }

        }
    };

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_launch);
    }

    @Override
    protected final void initData() {
        session = AppContext.getInstance().getAccountManager().getLoginLogic();
    }

    @Override
    protected final void initEvents() {
        // The returned value is not used here.
        MediaUtils.isFirstStart(this);
        handler.sendEmptyMessageDelayed(1, 2000);

        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // Extras are only logged and do not change which screen opens.
                String userId = bundle.getString("userid");
                int type = bundle.getInt("type");
                Log.d("StartActivity", "userid: " + userId + ", type: " + type);
            }
        }
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Window flags and the no-title feature are set before super.onCreate, because
		 // requestWindowFeature must be called before any content view is set.
		 getWindow().setFlags(
	                WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// User data is initialised before the base onCreate runs.
		AppContext.getInstance().getAccountManager().getUserManager().init();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Cancels the delayed message 1 so MainActivity is not started after this activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
}
