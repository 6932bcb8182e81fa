/*
 * Processes the answer to a configuration request. A success whose id matches requestId and whose
 * data is an AppConfigStatuts has its API URI rows inserted or replaced in the database. The
 * in-memory key-to-value map is then rebuilt from every stored row, and navigationVersion is saved
 * to preferences. init must run before any success arrives, because it supplies the preferences
 * written at the end of onSuccess. onReset only empties the map and leaves the database as it is.
 */
package cn.com.prinofen.mvclip.logic;

import android.content.SharedPreferences;

import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.db.dao.ApiUri;
import cn.com.prinofen.mvclip.protocol.models.AppConfigStatuts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NavigationConfigLoader extends AbsRequestHandler
        implements com.renrelor.signing.ModelSigner {

    private SharedPreferences prefs;

    /**
     * The map is rebuilt from all database rows, not just the new ones, so entries stored by
     * earlier responses remain. Keys and values are trimmed on insert.
     */
    private HashMap<String, String> apiUriMap = new HashMap<String, String>();
    private int navigationVersion;
    private int requestId;

    @Override
    public void onError(int requestId, com.renrelor.error.ApiException e) {
        // nothing
        if (requestId == this.requestId) {
        }
    }

    @Override
    public void onSuccess(int requestId, Object data) {
        com.renrelor.model.ModelMarker model = (com.renrelor.model.ModelMarker) data;
        // A response for any other request id is ignored completely, including the version write.
        if (requestId == this.requestId && model != null&&model instanceof AppConfigStatuts) {
            AppConfigStatuts config = (AppConfigStatuts) model;
            ArrayList<ApiUri> modelList = config.getApiUri2Dao();
            // A null or empty list leaves the database and the map untouched, but the version is
            // still saved below.
            if (modelList != null && modelList.size() > 0) {
                // caching to db
                AppContext.getInstance().getDbManager().getApiUriDao()
                        .insertOrReplaceInTx(modelList);
                List<ApiUri> db = AppContext.getInstance().getDbManager()
                        .getApiUriDao().loadAll();
                if (db != null) {
                    // The map is cleared only when loadAll returns a list, so a null result keeps
                    // the previous entries.
                    apiUriMap.clear();
                    for (ApiUri item : db) {
                        apiUriMap.put(item.getKey().trim(), item.getValue().trim());
                    }
                }
            }
            // caching version to preferences
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("navigation_version_key", navigationVersion);
            editor.commit();
        }
    }

    @Override
    protected void init(AppContext appContext) {

        this.prefs = appContext.getDefaultPreferences();
    }

    @Override
    protected void onReset() {
        apiUriMap.clear();
    }

}
