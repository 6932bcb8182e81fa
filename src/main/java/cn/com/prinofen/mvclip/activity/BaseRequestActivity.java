package cn.com.prinofen.mvclip.activity;

import cn.com.prinofen.mvclip.common.AppContext;

import com.renrelor.signing.c;
import com.renrelor.model.e;

public abstract class BaseRequestActivity extends BaseActivity implements c<e> {

	@Override
	public void onDestroy() {
		// Pending protocol requests are cancelled before the base class tears down.
		AppContext.getInstance().getProtocolManager().cancelRequests();
		super.onDestroy();
	}
}
