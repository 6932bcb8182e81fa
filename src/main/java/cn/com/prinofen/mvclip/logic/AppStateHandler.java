/*
 * Process-wide singleton for app-level requests and device state, publishing to observers through
 * updateStatus(id, proc, step, data); for requests step 1 marks the start, 2 success and 3
 * failure. init, run by start, takes the API, preferences and saved user info from the AppContext
 * and registers a receiver for screen on, screen off and user-present broadcasts, which post proc
 * 10. Suggestion and key requests use this class's own onSuccess and onError and are told apart by
 * stored ids, while report, version and image requests each carry their own callback. onReset
 * unregisters the receiver and drops the singleton, so the next getInstance builds a fresh handler
 * that needs start again.
 */
package cn.com.prinofen.mvclip.logic;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.BaseTask;
import cn.com.prinofen.mvclip.common.Cancellable;
import cn.com.prinofen.mvclip.control.ToastUtil;
import cn.com.prinofen.mvclip.db.provider.SearchHistoryManager;
import cn.com.prinofen.mvclip.protocol.MvClipApi;
import cn.com.prinofen.mvclip.protocol.models.ImageModel;
import cn.com.prinofen.mvclip.protocol.models.LocalUserInfo;
import cn.com.prinofen.mvclip.protocol.models.Status;
import cn.com.prinofen.mvclip.protocol.models.VersionInfo;
import com.renrelor.error.ApiException;
import com.renrelor.signing.ModelSigner;
import com.renrelor.util.PrefsModelHelper;
import com.renrelor.model.ModelMarker;

public final class AppStateHandler extends AbsRequestHandler implements
        ModelSigner {

    private int suggestionRequestId;

    private int keyRequestId;

    private LocalUserInfo userInfo;

    private Context context;

    private MvClipApi protocol;

    private SharedPreferences preferences;

    private String errorMessage;

    private KeyguardManager keyguardManager;

    /**
     * Created lazily by getInstance and set back to null by onReset.
     */
    public static AppStateHandler instance;

    public static AppStateHandler getInstance() {
        if (instance == null) {
            instance = new AppStateHandler();
        }
        return instance;
    }

    private AppStateHandler() {

    }

    @Override
    protected final void init(AppContext ctx) {

        context = ctx;

        protocol = ctx.getProtocolManager();

        screenReceiver = new ScreenReceiver();

        preferences = ctx.getDefaultPreferences();

        userInfo = PrefsModelHelper.loadModel(preferences, LocalUserInfo.class);

        // Message used for the ApiException when a key reply is not a Status.
        errorMessage = context.getResources().getString(R.string.error_status_message_50x);

        keyguardManager = (KeyguardManager) ctx.getSystemService(
                Context.KEYGUARD_SERVICE);

        IntentFilter filter = new IntentFilter();

        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // onReset unregisters this receiver; an IllegalArgumentException thrown there is caught
        // and printed.
        context.registerReceiver(screenReceiver, filter);
    }

    @Override
    public final byte getStatus(int type) {
        // Proc 8 (report requests) is never read from the registry; callers always get -1.
        if (type == 8) {
            return (byte) -1;
        }
        return super.getStatus(type);
    }

    @Override
    protected final void onReset() {

        suggestionRequestId = keyRequestId = 0;

        instance = null;

        try {
            context.unregisterReceiver(screenReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }

    }

    public final int submitSuggestion(String content) {

        // This object is passed as the callback, so the reply reaches onSuccess or onError below
        // and is matched there by this stored id.
        suggestionRequestId = protocol.submitSuggestion(content, this);

        updateStatus(suggestionRequestId, (byte) 0, (byte) 1, null);

        return suggestionRequestId;
    }

    // Other names callers use. A suggestion goes out as request proc 0.
    public final int sendSuggestion(String content) {
        return submitSuggestion(content);
    }

    public final int sendReport(String projectId, String videoId, String content, Cancellable cancellable) {
        return reportContent(projectId, videoId, content, cancellable);
    }

    public final boolean isLatestVersion() {
        return isInstalledVersionCurrent();
    }

    public final int requestBackgroundImage() {
        return requestImage();
    }

    public final byte getSettingValue(int type) {
        return getStatus(type);
    }

    public final void clear() {
        clearCache();
    }

    /**
     * Reports carry their own callback, so results use the id the API passes back rather than a
     * stored field.
     */
    public final int reportContent(String address, String title, String content, final Cancellable cancellable) {

        final int requestId = protocol.reportContent(address, title, content, new BaseTask(cancellable) {

            @Override
            public void onSuccess(int requestId, Object data) {

                // If the caller cancelled, the success toast is skipped, but observers still get
                // step 2.
                if (!cancellable.isCancelled()) {
                    ToastUtil.showSuccess(context);
                }

                updateStatus(requestId, (byte) 8, (byte) 2, null);
            }

            @Override
            public void onError(int requestId, ApiException ex) {
                updateStatus(requestId, (byte) 8, (byte) 3, ex);
            }

        });

        // Step 1 is posted even when the id is 0; updateStatus then substitutes a time-based id.
        updateStatus(requestId, (byte) 8, (byte) 1, null);

        return requestId;
    }

    @Override
    public final void onError(int requestId, ApiException cause) {

        // Routes by id: the suggestion request uses proc 0 and the key request proc 2. Other ids
        // are ignored.
        if (suggestionRequestId == requestId) {
            updateStatus(suggestionRequestId, (byte) 0, (byte) 3, cause);
        } else if (keyRequestId == requestId) {
            updateStatus(keyRequestId, (byte) 2, (byte) 3, cause);
        }
    }

    @Override
    public final void onSuccess(int requestId, Object data) {
        final ModelMarker marker = (ModelMarker) data;
        if (suggestionRequestId == requestId) {
            // Suggestion success publishes null, not the payload.
            updateStatus(suggestionRequestId, (byte) 0, (byte) 2, null);
        } else if (keyRequestId == requestId) {
            // A key reply succeeds only when it is a Status with result code 200. Any other code
            // gives step 3 with the server's error message, and any other payload, including null,
            // gives step 3 with errorMessage.
            if (marker != null && marker instanceof Status) {
                Status status = (Status) marker;
                if (status.getResultCode() == 200) {
                    updateStatus(keyRequestId, (byte) 2, (byte) 2,
                            null);
                } else {
                    updateStatus(keyRequestId, (byte) 2, (byte) 3,
                            new ApiException(status.getErrorMsg(), (byte) 0));
                }
            } else {
                updateStatus(keyRequestId, (byte) 2, (byte) 3, new ApiException(errorMessage, (byte) 0));
            }
        }
    }

    private int versionRequestId;

    private VersionInfo versionInfo;

    public final int requestVersion() {

        // While proc 12 reads 1, the step posted when a version request starts, the stored id is
        // returned and no second request is sent.
        if (super.getStatus(12) == 1) {
            return versionRequestId;
        }

        // Cleared first so a callback that runs before getAppVersion returns reports id 0, which
        // updateStatus swaps for a time-based id.
        versionRequestId = 0;

        versionRequestId = protocol.getAppVersion(new ModelSigner() {

            @Override
            public final void onSuccess(int requestId, Object data) {
                ModelMarker marker = (ModelMarker) data;
                versionInfo = (VersionInfo) marker;
                // The callback ignores its requestId argument and reports versionRequestId. The
                // reply is also kept in versionInfo for isInstalledVersionCurrent, and onError
                // posts null rather than the exception.
                updateStatus(versionRequestId, (byte) 12, (byte) 2, marker);
            }

            @Override
            public final void onError(int requestId, ApiException ex) {
                updateStatus(versionRequestId, (byte) 12, (byte) 3, null);
            }
        });

        // When getAppVersion returns 0, no start step is posted, but the callbacks still post step
        // 2 or 3.
        if (versionRequestId != 0) {
            updateStatus(versionRequestId, (byte) 12, (byte) 1, null);
        }

        return versionRequestId;
    }

    /**
     * Returns true when no version has been fetched yet or the package lookup fails.
     */
    public final boolean isInstalledVersionCurrent() {
        if (versionInfo != null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
                if (packageInfo.versionCode == versionInfo.getVersionCode()
                        && packageInfo.versionName.equals(versionInfo
                                .getVersionName())) {
                    return true;
                }
                // Only the version codes decide the answer. Installed code 5 against server code 7
                // gives false, 7 against 5 gives true, and equal codes give true whether or not
                // the names match.
                if (packageInfo.versionCode < versionInfo.getVersionCode())
                    return false;
                else
                    return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

        }
        return true;
    }

    public final VersionInfo getVersionInfo() {
        return versionInfo;
    }

    private ScreenReceiver screenReceiver;

    public final boolean isKeyguardLocked() {
        // keyguardManager is set in init, so start must have run before this is called.
        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    private final class ScreenReceiver extends BroadcastReceiver {
        private String action = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen events pass id 0, so updateStatus gives each a time-based id. Step 1 is
            // screen on, 2 screen off and 3 user present.
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                updateStatus(0, (byte) 10, (byte) 1, null);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                updateStatus(0, (byte) 10, (byte) 2, null);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                updateStatus(0, (byte) 10, (byte) 3, null);
            }
        }
    }

    public final void clearCache() {

        // One id ties the start and end steps of proc 6 together. The protocol cache, resource
        // cache and search history are cleared synchronously on the caller's thread between those
        // two steps.
        final int id = (int) System.currentTimeMillis();

        updateStatus(id, (byte) 6, (byte) 1, null);

        AppContext.getInstance().getProtocolManager().clearCache();

        AppContext.getInstance().getResourceManager().clearCache();

        new SearchHistoryManager(context).clearHistory();

        updateStatus(id, (byte) 6, (byte) 2, null);
    }

    private int imageRequestId;

    public final int requestImage() {

        // No start step is posted for proc 14. On success observers get the ImageModel, a non-200
        // code gives the error message string, and any other payload or an error gives null. The
        // callback reads the imageRequestId field, so it reports whatever id the latest call
        // stored.
        imageRequestId = protocol.getPictures(new ModelSigner() {

            @Override
            public void onSuccess(int requestId, Object data) {

                ModelMarker marker = (ModelMarker) data;

                if (marker instanceof ImageModel) {
                    ImageModel model = (ImageModel) marker;

                    if (model.getResultCode() == 200) {
                        updateStatus(imageRequestId, (byte) 14, (byte) 2, model);
                    } else {
                        updateStatus(imageRequestId, (byte) 14, (byte) 3, model.getErrorMsg());
                    }

                } else {
                    updateStatus(imageRequestId, (byte) 14, (byte) 3, null);
                }
            }

            @Override
            public void onError(int requestId, ApiException ex) {
                updateStatus(imageRequestId, (byte) 14, (byte) 3, null);
            }

        });

        return imageRequestId;
    }
}
