/*
 * Counts resumed activities across all instances in static fields and reports session starts
 * through protocolClient.runCounter with a shared no-op callback. The first run sends "1"; later,
 * when the count returns to 1 after a pause longer than 30 seconds, or with no recorded pause, it
 * sends "2".
 */
package cn.com.prinofen.mvclip.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.util.DeviceUtil;

import com.renrelor.error.ApiException;
import com.renrelor.signing.ModelSigner;
import com.renrelor.model.ModelMarker;

public class BaseFragmentActivity extends FragmentActivity {

	private static int resumeCount = 0;
	private static ModelSigner<ModelMarker> sessionCallback;
	private static long lastPauseTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		protocolClient = AppContext.getInstance().getProtocolManager();

		// Static, so the first activity creates it and all later ones share it.
		if (sessionCallback == null) {
			sessionCallback = createSessionCallback();
		}
	}

	private static ModelSigner<ModelMarker> createSessionCallback() {
		return new ModelSigner() {

				@Override
				public void onSuccess(int requestId, Object result) {
					// Nothing To Do
				}

				@Override
				public void onError(int requestId, ApiException exception) {
					// Nothing To Do
				}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With no activity resumed, clearing lastPauseTime makes the next resume count as a new
		// session.
		if (resumeCount == 0) {
			lastPauseTime = 0;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumeCount--;
		lastPauseTime = System.currentTimeMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeCount++;
		String userId = null;
		String accessToken = null;

		LocalUserInfo user = AppContext.getInstance().getAccountManager().getUserManager().getLocalUserInfo();

		if (user != null) {
			userId = user.getUserId();
			accessToken = user.getToken();
		}

		if (AppContext.getInstance().isFirstRun()) {
			protocolClient.runCounter(accessToken, userId, DeviceUtil.getDeviceId(), DeviceUtil.getChannel(), "1", sessionCallback);
			AppContext.getInstance().markFirstRunDone();
		} else if (resumeCount == 1) {
			final long curentTime = System.currentTimeMillis();

			// 1000 * 30 is 30000 ms: a pause at t followed by a resume at t + 45 s sends a report,
			// but a resume at t + 10 s does not.
			if (lastPauseTime == 0 || curentTime - lastPauseTime > 1000 * 30) {
				protocolClient.runCounter(accessToken, userId, DeviceUtil.getDeviceId(), DeviceUtil.getChannel(), "2", sessionCallback);
			}
		}
		lastPauseTime = System.currentTimeMillis();
	}

	private MvClipApi protocolClient;
}
