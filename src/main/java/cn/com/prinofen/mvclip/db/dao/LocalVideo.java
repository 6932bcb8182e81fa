/*
 * Plain data holder with no logic: a no-argument constructor, a constructor that takes the
 * eighteen stored columns in field order, and a getter and setter per field, with nothing
 * validated.
 */
package cn.com.prinofen.mvclip.db.dao;

import cn.com.prinofen.mvclip.protocol.models.Video;

/**
 * Entity mapped to table "LOCAL_VIDEO": a recorded draft or a video waiting to be published.
 * uid, publishstatus and shareflag start at 0, so a draft saved while logged out belongs to uid 0
 * and the share bits can be set on a fresh object. callId, publishFailStatus, video and label are
 * kept in memory only, for the publish run.
 */
public class LocalVideo {
    private String videopath;
    /**
     * ProjectManager's publish and sendVideo require this path and thumbpath to name existing
     * files, and they return -1 otherwise; this is the video file that gets uploaded.
     */
    private String filtervideopath;
    private String thumbpath;
    private String microthumbpath;
    private String description;
    private String projectname;
    /**
     * recordtime is a primitive long that defaults to 0, whereas the boxed fields below stay null
     * until set, so unboxing an unset one to int throws a NullPointerException.
     */
    private long recordtime;
    private Long lastmodifytime;
    private Integer currentday;
    private Integer uid = 0;
    private Integer projectid;
    private Integer pixelw;
    private Integer pixelh;
    private Integer bitrate;
    private Integer length;
    /**
     * ProjectManager's publish run (proc 2) sets this to 1 when the upload starts, 3 when the
     * video is created and 2 when the publish fails.
     */
    private Integer publishstatus = 0;
    /**
     * Read through ShareLogic.isShared(video, 0) to pass 1 or 0 as the share argument of
     * createVideo.
     */
    private Integer shareflag = 0;
    private String lastfilter;

    /**
     * Holds the upload call's id, then the create call's id; cancelPublish passes it to
     * api.cancel.
     */
    private int callId;
    /**
     * The ApiException code of a failed publish, or 0 when the upload or create call could not be
     * started or the publish was cancelled.
     */
    private int publishFailStatus;
    private Video video;
    /**
     * Passed as the label argument of createVideo; anonymous sends leave it out.
     */
    private int label;

    public LocalVideo() {
    }

    /**
     * Every argument is stored as given, so passing null for uid, publishstatus or shareflag
     * replaces their 0 defaults with null.
     */
    public LocalVideo(String videopath,
            String filtervideopath,
            String thumbpath,
            String microthumbpath,
            String description,
            String projectname,
            long recordtime,
            Long lastmodifytime,
            Integer currentday,
            Integer uid,
            Integer projectid,
            Integer pixelw,
            Integer pixelh,
            Integer bitrate,
            Integer length,
            Integer publishstatus,
            Integer shareflag,
            String lastfilter) {
        this.videopath = videopath;
        this.filtervideopath = filtervideopath;
        this.thumbpath = thumbpath;
        this.microthumbpath = microthumbpath;
        this.description = description;
        this.projectname = projectname;
        this.recordtime = recordtime;
        this.lastmodifytime = lastmodifytime;
        this.currentday = currentday;
        this.uid = uid;
        this.projectid = projectid;
        this.pixelw = pixelw;
        this.pixelh = pixelh;
        this.bitrate = bitrate;
        this.length = length;
        this.publishstatus = publishstatus;
        this.shareflag = shareflag;
        this.lastfilter = lastfilter;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }

    public String getFiltervideopath() {
        return filtervideopath;
    }

    public void setFiltervideopath(String filtervideopath) {
        this.filtervideopath = filtervideopath;
    }

    public String getThumbpath() {
        return thumbpath;
    }

    public void setThumbpath(String thumbpath) {
        this.thumbpath = thumbpath;
    }

    public String getMicrothumbpath() {
        return microthumbpath;
    }

    public void setMicrothumbpath(String microthumbpath) {
        this.microthumbpath = microthumbpath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getProjectname() {
        return projectname;
    }

    public void setProjectname(String projectname) {
        this.projectname = projectname;
    }

    /**
     * Both create calls in ProjectManager pass this value as the record time.
     */
    public long getRecordtime() {
        return recordtime;
    }

    public void setRecordtime(long recordtime) {
        this.recordtime = recordtime;
    }

    public Long getLastmodifytime() {
        return lastmodifytime;
    }

    public void setLastmodifytime(Long lastmodifytime) {
        this.lastmodifytime = lastmodifytime;
    }

    public Integer getCurrentday() {
        return currentday;
    }

    public void setCurrentday(Integer currentday) {
        this.currentday = currentday;
    }

    public Integer getUid() {
        return uid;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public Integer getProjectid() {
        return projectid;
    }

    public void setProjectid(Integer projectid) {
        this.projectid = projectid;
    }

    public Integer getPixelw() {
        return pixelw;
    }

    public void setPixelw(Integer pixelw) {
        this.pixelw = pixelw;
    }

    public Integer getPixelh() {
        return pixelh;
    }

    public void setPixelh(Integer pixelh) {
        this.pixelh = pixelh;
    }

    public Integer getBitrate() {
        return bitrate;
    }

    public void setBitrate(Integer bitrate) {
        this.bitrate = bitrate;
    }

    public Integer getLength() {
        return length;
    }

    public void setLength(Integer length) {
        this.length = length;
    }

    public Integer getPublishstatus() {
        return publishstatus;
    }

    public void setPublishstatus(Integer publishstatus) {
        this.publishstatus = publishstatus;
    }

    public Integer getShareflag() {
        return shareflag;
    }

    public void setShareflag(Integer shareflag) {
        this.shareflag = shareflag;
    }

    public String getLastfilter() {
        return lastfilter;
    }

    public void setLastfilter(String lastfilter) {
        this.lastfilter = lastfilter;
    }

    public int getCallId() {
        return callId;
    }

    /**
     * PublishTask calls this before it reports step 0, so observers see the id of the call now
     * running.
     */
    public void setCallId(int callId) {
        this.callId = callId;
    }

    public int getPublishFailStatus() {
        return publishFailStatus;
    }

    public void setPublishFailStatus(int publishFailStatus) {
        this.publishFailStatus = publishFailStatus;
    }

    public Video getVideo() {
        return video;
    }

    /**
     * Set to the server's Video just before step 2 is reported, so observers of a successful
     * publish can read it here.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    public int getLabel() {
        return label;
    }

    public void setLabel(int label) {
        this.label = label;
    }

}
