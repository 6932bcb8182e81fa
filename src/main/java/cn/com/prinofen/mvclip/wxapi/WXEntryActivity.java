package cn.com.prinofen.mvclip.wxapi;

import android.os.Bundle;

import cn.com.prinofen.mvclip.activity.BaseActivity;
import cn.com.prinofen.mvclip.common.AppContext;

/**
 * 微信的回调Activity
 * 
 *
 */
public class WXEntryActivity extends BaseActivity {

	@Override
	protected final void initViews() {

	}
	
	@Override
	protected final void initData() {

	}
	
	@Override
	protected final void initEvents() {

	}
	
	/**
	 * Has no UI. It passes its launching intent to the handler from getShareLogic() and
	 * finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().getAccountManager().getShareLogic().handleIntent(getIntent());
		finish();
	}
}
