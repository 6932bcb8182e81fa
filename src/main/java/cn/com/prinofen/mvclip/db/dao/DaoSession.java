package cn.com.prinofen.mvclip.db.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per table of the app database, all on the same connection.
 */
public class DaoSession extends AbstractDaoSession {

    private final LocalVideoDao localVideoDao;
    private final UserTrackDao userTrackDao;
    private final ApiUriDao apiUriDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type) {
        super(db);

        DaoConfig localVideoDaoConfig = new DaoConfig(db, LocalVideoDao.class);
        localVideoDaoConfig.initIdentityScope(type);
        // USER_TRACK has no key, so its rows are not kept in an identity scope.
        DaoConfig userTrackDaoConfig = new DaoConfig(db, UserTrackDao.class);
        DaoConfig apiUriDaoConfig = new DaoConfig(db, ApiUriDao.class);
        apiUriDaoConfig.initIdentityScope(type);

        localVideoDao = new LocalVideoDao(localVideoDaoConfig, this);
        userTrackDao = new UserTrackDao(userTrackDaoConfig, this);
        apiUriDao = new ApiUriDao(apiUriDaoConfig, this);

        registerDao(LocalVideo.class, localVideoDao);
        registerDao(UserTrack.class, userTrackDao);
        registerDao(ApiUri.class, apiUriDao);
    }

    public LocalVideoDao getLocalVideoDao() {
        return localVideoDao;
    }

    public ApiUriDao getApiUriDao() {
        return apiUriDao;
    }
}
