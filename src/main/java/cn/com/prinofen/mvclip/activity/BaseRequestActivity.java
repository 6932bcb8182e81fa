package cn.com.prinofen.mvclip.activity;

import cn.com.prinofen.mvclip.common.AppContext;

import com.renrelor.signing.ModelSigner;
import com.renrelor.model.ModelMarker;

public abstract class BaseRequestActivity extends BaseActivity implements ModelSigner<ModelMarker> {

	@Override
	public void onDestroy() {
		// This activity's pending protocol requests are cancelled before the base class tears down.
		AppContext.getInstance().getProtocolManager().cancelAll(this);
		super.onDestroy();
	}
}
