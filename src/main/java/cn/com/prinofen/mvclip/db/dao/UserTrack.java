package cn.com.prinofen.mvclip.db.dao;

import cn.com.prinofen.mvclip.protocol.models.Action;

import java.util.Date;

/**
 * Entity mapped to table "USER_TRACK": a user action (Action) as stored in the database.
 */
public class UserTrack extends Action {

    public UserTrack(int fid, int tid, int type, Date time, int value) {
        super(fid, tid, value, type);
        setTime(time);
    }
}
