/*
 * Wraps a native "convert" library behind one lazily created instance and exposes its video effect
 * playback, scene rendering, square cropping, audio and thumbnail functions. Most public methods
 * only forward to a private native method. The public update and callback methods pass progress,
 * play status and thumbnail results to listeners. The crop, status and thumbnail listeners are
 * held in static fields shared by every instance. The generate listener is per instance and is
 * replaced on each videoGenerateScene call. Building the instance calls native register, so the
 * library must have loaded first.
 */
package com.renrelor.video.jniinterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

public class VideoConvert {
	
	public static final String ACTION_NOTIFY_AUDIODATA_CHANGE="audiodata_change";
	public static final String AUDIO_SIZE="size";
	public static final String AUDIO_DATA="data";
	
	/**
	 * Read by updateVideoPlayState; static, so one listener serves every instance and a new
	 * setVideoStatusListener call replaces the old one.
	 */
	private static VideoStatusListener videoStatusListener;
	
	/**
	 * Stays null until getInstance(Context) runs, and again after releaseVideoConvert, so the
	 * no-argument getInstance can return null.
	 */
	private static VideoConvert gInstance = null;	
	/**
	 * Set by setVideoCropListener and read only by updateVideoCropProcessingPercent; kept apart
	 * from the per-instance videoGenerateListener.
	 */
	private static VideoGenerateListener videoCutListener = null;
	/**
	 * Overwritten on every getVideoThumbnails call, so getVideoThumbnailsCallback reports to the
	 * most recent caller only.
	 */
	private static VideoThumbnailsListener videoThumbnailsListener=null;
	/**
	 * cropIn builds native source and destination paths with this prefix and strips it from the
	 * returned path.
	 */
	private static final String FILE_PREFIX = "file://";
	/**
	 * Prepended to the source file name to name the cropped output, e.g. "a.mp4" becomes
	 * "square-a.mp4".
	 */
	private static final String FILE_CONVERT_PREFIX = "square-";
	
	public static final int VIDEO_STATUS_READY=0;
	public static final int VIDEO_STATUS_PLAYING=1;
	public static final int VIDEO_STATUS_PAUSE=2;
	public static final int VIDEO_STATUS_STOP=3;
	public static final int VIDEO_STATUS_DESTROY=4;
	
	private VideoGenerateListener videoGenerateListener;
	private Context mcontext;
    private static final String TAG = "VideoConvert";
    
	/**
	 * Private, so instances come only from getInstance(Context); the native register call runs
	 * once per instance built.
	 */
	private VideoConvert(Context context) {
		mcontext = context;
        register();
	}
		
	public static interface VideoGenerateListener {
		void onVideoPercentChanged(int percentage);
		void onVideoGeneratingOver();
	}	
	public static interface VideoThumbnailsListener{
		void onVideoRetrieveThumbnail(int width,String bitmapPath);
	}
	public static interface VideoStatusListener{
		void onStatusChanged(int status);
	}
	public static  void setVideoCropListener(VideoGenerateListener l) {
		videoCutListener = l;
	}
	public static void setVideoStatusListener(VideoStatusListener l){
		videoStatusListener=l;
	}
	
	static {
		// A load failure is only printed; later native calls then throw UnsatisfiedLinkError,
		// which cropIn catches but the other forwarding methods do not.
		try {
			System.loadLibrary("convert");
		} catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * The listener is stored before convert runs so that updateVideoProcessingPercent can reach it
	 * during the conversion. onVideoGeneratingOver fires after convert returns, on the calling
	 * thread, because convert reports no result to check.
	 */
	public  void videoGenerateScene(String userDefine, 
            String JSFunctionDefine,
            String strVshName, 
            String strEffectName,
            String strJSONName[],
            String strJSONContent[],
            long msec2Run,
            int top, int left,
            VideoGenerateListener l){
		videoGenerateListener=l;		
		convert(userDefine,JSFunctionDefine,strVshName,strEffectName,strJSONName,strJSONContent,
				msec2Run,top,left);
		if(videoGenerateListener != null) {
			videoGenerateListener.onVideoGeneratingOver();
		}	
	}
	
	/**
	 * Does nothing when no thumbnail listener is set; the Bitmap parameter is a path string handed
	 * on unchanged.
	 */
	public static void getVideoThumbnailsCallback(int width,String Bitmap){
		
		if(videoThumbnailsListener!=null){
			videoThumbnailsListener.onVideoRetrieveThumbnail(width,Bitmap);
		}
	}
	

	public static VideoConvert getInstance() {
		return gInstance;
	}

	/**
	 * Only the first Context is kept; later calls ignore their argument and return the existing
	 * instance.
	 */
	public static VideoConvert getInstance(Context context) {
		if (gInstance == null) {
			synchronized (VideoConvert.class) {
				if(gInstance == null) {
					gInstance = new VideoConvert(context);
				}
			}
		}
		return gInstance;
	}
	
	/**
	 * Only drops the cached reference and calls no native method; the next getInstance(Context)
	 * builds a new instance and calls register again.
	 */
	public  void releaseVideoConvert(){
		gInstance=null;
	}
	
	public String cropIn(String path,String destPath,int top,int left,int width) {
		if(TextUtils.isEmpty(path)||TextUtils.isEmpty(destPath))
			return null;
		
		String filePath = null;
		try{
			String source = FILE_PREFIX+path;
			// The prefix holds no dot, so this tests the caller's path; a dot anywhere in it, even
			// in a directory name, passes.
			if(!source.contains(".")){
				Log.e(TAG,"file name error!");
				return null;
			}
			int index = path.lastIndexOf('/');
			String fileName = FILE_CONVERT_PREFIX+path.substring(index+1);
			
			String destFile;
			// A destPath holding any dot is treated as a file path and cut back to its last '/',
			// so only its directory is used.
			if(destPath.contains(".")){
				index = destPath.lastIndexOf('/');
				destPath = destPath.substring(0,index);
			}
			destFile = FILE_PREFIX+destPath+"/"+fileName;
			
			int result = crop(source,destFile,top,left,width);			
			if(result < 0){
				return null;
			}
			// Removes the prefix so the caller gets a plain file path.
			filePath = destFile.substring(FILE_PREFIX.length());
		}catch(UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return filePath;
	}
	public void cancelGeneratingScene(){
		cancel_convert();
	}
	
	public  void videoEffectPlayScene(Surface sur, 
            String userDefine, 
            String strVshName, 
            String strEffectName,
            String strJSONName[],
            String strJSONContent[],
            boolean loop,
            long msec2Run,
            int top, int left){
		play_scene(sur, userDefine, strVshName, strEffectName, strJSONName,
				 strJSONContent, loop, msec2Run, top, left);
	}
	
	public  void videoEffectChangeSize(int top, int left){
		setup_viewport_size(top,left);
	}
	
	public void videoEffectDestroyScene(){
		stop_scene();
	}
	public void muteSourceVideo(boolean bFlag){
		mute(bFlag);
	}
	
	public void pictureMovieAddPic(Bitmap bitmap){
		add_user_image(bitmap);
	}
	public void pictureMovieRemoveOldPic(){
		remove_user_images();
	}
	public void audioPlay(String path){
		// Null and empty both become "", so the native side never gets null.
		if(path==null||path.isEmpty()){
			path="";
		}
		setup_audio_uri(path);
	}
	public void audioAddSoundTrack(String path){
		if(path==null||path.isEmpty()){
			path="";
		}
		setup_audio_track_uri(path);
	}
	/**
	 * The cast truncates toward zero, so 99.9 is reported as 99; nothing is reported if no
	 * generate listener is set.
	 */
	public void updateVideoProcessingPercent(float percent){
		if(videoGenerateListener != null) {
			videoGenerateListener.onVideoPercentChanged((int)percent);
		}
	}
	public static void updateVideoCropProcessingPercent(float percent){
		if(videoCutListener != null) {
			videoCutListener.onVideoPercentChanged((int)percent);
		}
	}
	
	public static void updateVideoPlayState(int status){
		if(videoStatusListener != null) {
			videoStatusListener.onStatusChanged(status);
		}
	}
	public int cutAudioFile(String sourcePath, String destPath, int startTime, int endTime) {
		return audio_cut(sourcePath, destPath, startTime, endTime);
	}
	public void destroyAudioInstance(){
		destroy_audio_player();
	}
	
	public void getVideoFirstThumbnail(String path,String destFole){
		retrieve_thumb_image(path, destFole);
	}
	
	public int getVideoRotationDegree(String src){
		// A null or empty source returns 0 without calling native code.
		return (TextUtils.isEmpty(src)?0:retrieve_rotate_information(src));
	}
	
	/**
	 * The listener is stored statically before generate_jpeg so getVideoThumbnailsCallback can
	 * reach it during generation. The return value is simply quantity, not a native result.
	 */
	public int getVideoThumbnails(String src,String destPath,int timeMs,int quantity,VideoThumbnailsListener videoThumbnailsLi){
		videoThumbnailsListener = videoThumbnailsLi;
		int resultId = 0;
		generate_jpeg(src, destPath, quantity);
		resultId = quantity;
		
		return resultId;
	}
	private native void generate_jpeg(String outputPattern, String bitmapSrc, int index);
	private static native void play_scene(Surface sur, 
            String userDefine, 
            String strVshName, 
            String strEffectName,
            String strJSONName[],
            String strJSONContent[],
            boolean loop,
            long msec2Run,
            int top, int left);
	private static native void setup_viewport_size(int top, int left);	
	private static native void stop_scene();
	private native void destroy_audio_player();
	private native void cancel_convert();
	private static native void add_user_image(Object bmp);
	private static native void remove_user_images();
	private static native void setup_audio_uri(String uri);
	private native int crop(String sourcePath,String destPath,int top,int left,int width);
	private native int audio_cut(String src, String dest, int startTime, int endTime);
	private native void retrieve_thumb_image(String src, String dest);
	private native int retrieve_rotate_information(String src);
	private native void convert(String userDefine, 
            String JSFunctionDefine,
            String strVshName, 
            String strEffectName,
            String strJSONName[],
            String strJSONContent[],
            long msec2Run,
            int top, int left);
	private static native void setup_audio_track_uri(String uri);
	private static native void mute(boolean flag);
	private static native void register();
    private static native void unregister();

}
