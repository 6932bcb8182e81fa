/*
 * Crops, merges, clips and rotates MP4 files, pulls thumbnails from videos, and turns photos into
 * bitmaps for a photo movie. Long jobs run on a new thread through small Runnable classes. Each
 * one holds its arguments, calls either the VideoConvert singleton or mp4parser code, and then
 * calls its listener on that same worker thread. The mp4parser paths read tracks with MovieCreator
 * or IsoFile, then crop, append or re-matrix them, and write the container to a file channel.
 * Photos pass through convertToBitmap, which sizes and rotates them before VideoConvert receives
 * them. pauseMovieEncoding cancels scene generation on the same singleton that beginMovieEncoding
 * starts.
 */
package com.renrelor.video.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.TrackBox;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Mp4TrackImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.renrelor.video.jniinterface.VideoConvert;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class VideoUtils {

	private static final String TAG = "VideoUtils";
	
	/**
	 * Runs mergeMovies off the caller's thread and reports the path and the success flag to the
	 * listener.
	 */
	private static class MergeMoviesRunnable implements Runnable {

		private LinkedList<String> movies;
		private MergeMoviesListener listener;
		private String outMovieFile;
		
		MergeMoviesRunnable(LinkedList<String> movies,String outMovieFile, MergeMoviesListener listener) {
			// The list is copied, so the caller can change or clear its own list while the merge
			// runs. The caller's list is never cleared here.
			this.movies = new LinkedList<String>(movies);
			this.listener = listener;
			this.outMovieFile = outMovieFile;
		}
		
		@Override
		public void run() {
			// The listener is called on the worker thread, not the thread that called
			// mergeVideoClips.
			boolean result = mergeMovies(movies, outMovieFile);
			if(null != listener) {
				listener.mergeResult(outMovieFile, result);
			}
			movies.clear();
			movies = null;
		}
		
	}
	
	/**
	 * Runs the private rotateVideo on a worker thread. Its boolean result is not checked, so
	 * rotateResult receives the output path whether or not the rotation succeeded.
	 */
	private static class RotateMovieRunnable implements Runnable {

		private String movie;
		private RotateMoviesListener listener;
		private String outMovieFile;
		int degree;
		
		RotateMovieRunnable(String movie,int degree,String outMovieFile, RotateMoviesListener listener) {
			this.movie = movie;
			this.listener = listener;
			this.outMovieFile = outMovieFile;
			this.degree = degree;
		}
		
		@Override
		public void run() {
			rotateVideo(movie,degree,outMovieFile);
			if(null != listener) {
				listener.rotateResult(outMovieFile);
			}
		}
		
	}
	
	/**
	 * Forwards VideoConvert's per-thumbnail callbacks to a VideoThumbnialsRetrieveListener. Index
	 * 0 also raises the first-thumbnail event, and the index equal to thumbnailNums - 1 also
	 * raises the finished event.
	 */
	private static class RetrieveVideoThumbnailsRunnable implements Runnable {

		private Context context;
		private String videoPath;
		private String thumbDestDir;
		private int size;
		private int thumbnailNums;
		private VideoThumbnialsRetrieveListener retrieveListener = null;
		
		RetrieveVideoThumbnailsRunnable(Context context, String videoPath,String thumbDestDir, int size, int thumbnailNums,VideoThumbnialsRetrieveListener retrieveListener) {
			this.context = context;
			this.videoPath = videoPath;
			this.thumbDestDir = thumbDestDir;
			this.size = size;
			this.thumbnailNums = thumbnailNums;
			this.retrieveListener = retrieveListener;
		}
		
		@Override
		public void run() {
			// The field is overwritten with the count that getVideoThumbnails returns. Callbacks
			// that arrive while the call is still running compare against the requested count, and
			// later ones compare against the returned count.
			thumbnailNums = VideoConvert.getInstance(context).getVideoThumbnails(videoPath, thumbDestDir, size, thumbnailNums, thumbnailslistener);
		}
		
		private VideoConvert.VideoThumbnailsListener thumbnailslistener = new VideoConvert.VideoThumbnailsListener() {
			
			@Override
			public void onVideoRetrieveThumbnail(int index, String path) {
				Log.d("==================", "retrieve prepare: "+index+", path: "+path);
				if(null != retrieveListener) {
					// Example with thumbnailNums 5: index 0 fires the first-thumbnail event and
					// then the per-index event. Index 4 fires the per-index event and then the
					// finished event with status 0. No other status is sent from here.
					if(index == 0) {
						retrieveListener.onRetrieveVideoFristThumbnial(path);
					}
					retrieveListener.onRetrieveVideoThumbnials(index, path);
					if(index == thumbnailNums - 1) {
						retrieveListener.onRetrieveVideoThumbnialsOver(0);
					}
				}
			}
		};
	}
	
	/**
	 * RESULT_ERROR and RESULT_SUCCESS are status values for onRetrieveVideoThumbnialsOver.
	 */
	public interface VideoThumbnialsRetrieveListener {
		public static final int RESULT_ERROR = -1;
		public static final int RESULT_SUCCESS = 0;
		public void onRetrieveVideoThumbnials(int index, String file);
		public void onRetrieveVideoFristThumbnial(String fristFile);
		public void onRetrieveVideoThumbnialsOver(int status);
	}
	
	public interface CutMovieListener {
		public void cutResult(String outputFile);
		public void onCutPercentProgress(int percent);
	}

	public interface MergeMoviesListener {
		public void mergeResult(String outputFile, boolean success);
	}

	public interface RotateMoviesListener {
		public void rotateResult(String outputFile);
	}
	
	/**
	 * Runs VideoConvert.cropIn on a worker thread and relays crop progress. The crop listener is
	 * static state on VideoConvert. It is set when this object is constructed, on the caller's
	 * thread, and set back to null when run ends. Constructing another instance replaces it, and
	 * the first run to finish clears it for every cut.
	 */
	private static class CutMovieSquareRunnable implements Runnable {
		
		private String movie;
		private CutMovieListener listener;
		private String outMoviePath;
		private Context context;
		private int outSize;
		private int leftOffset;
		private int topOffset;
		
		CutMovieSquareRunnable(Context context, String movie, String outMoviePath,int outSize,int leftOffset,int topOffset,CutMovieListener listener) {
			this.context = context;
			this.movie = movie;
			this.listener = listener;
			this.outMoviePath = outMoviePath;
			this.outSize = outSize;
			this.leftOffset = leftOffset;
			this.topOffset = topOffset;
			VideoConvert.setVideoCropListener(cropListener);
		}
		
		@Override
		public void run() {
			// cropIn's return value replaces the requested output path, and the listener gets that
			// returned value.
			outMoviePath = VideoConvert.getInstance(context).cropIn(movie, outMoviePath, outSize, leftOffset, topOffset);
			if(null != listener) {
				listener.cutResult(outMoviePath);
			}
			VideoConvert.setVideoCropListener(null);
		}
		
		/**
		 * Only progress is forwarded. Completion is reported by cutResult once cropIn returns, so
		 * onVideoGeneratingOver does nothing.
		 */
		private VideoConvert.VideoGenerateListener cropListener = new VideoConvert.VideoGenerateListener() {
			
			@Override
			public void onVideoPercentChanged(int percent) {
				if(null != listener) {
					listener.onCutPercentProgress(percent);
				}
			}
			
			@Override
			public void onVideoGeneratingOver() {
				
			}
		};
		
	}
	
	/**
	 * Stops whatever scene generation the context's VideoConvert instance is running.
	 */
	public static void pauseMovieEncoding(Context context) {
		VideoConvert.getInstance(context).cancelGeneratingScene();
	}
	
	/**
	 * Blocks the caller for 100 ms and then starts a worker thread that runs videoGenerateScene.
	 * An interrupt ends the wait early and is only printed.
	 */
	public static void beginMovieEncoding(final Context context, final String v_path,final String rotation_info, final String watermarkUrl,final String scene_path,final String musicPath,final String[] fliterPaths,final String[] photoPaths,final long suoSeconds,final int videoOrientation,final int videoLandscapeSuoLueType,final VideoConvert.VideoGenerateListener listener) {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// suoSeconds is capped at 10 and then multiplied by 600. For example, 25 becomes
				// 10 and then 6000, while 4 becomes 2400.
				long seconds = suoSeconds > 10 ? 10 : suoSeconds;
				VideoConvert.getInstance(context).videoGenerateScene(v_path,watermarkUrl,scene_path,musicPath,fliterPaths,photoPaths,seconds * 600, videoOrientation,videoLandscapeSuoLueType,listener);
			}
		}).start();
	}
	
	public static void cutMovie(Context context, String movie, String outMoviePath,int outSize,int leftOffset,int topOffset,CutMovieListener listener){
		new Thread(new CutMovieSquareRunnable(context, movie, outMoviePath,outSize,leftOffset,topOffset,listener)).start();
	}
	
	public static void mergeVideoClips(LinkedList<String> movies,String outMovieFile, MergeMoviesListener listener) {
		new Thread(new MergeMoviesRunnable(movies, outMovieFile, listener)).start();
	}
	
	/**
	 * Runs on the caller's thread with size and offsets of 0. No crop listener is registered, so
	 * no progress is reported.
	 */
	public static String cutMovieMainThread(Context context, String movie, String outMoviePath){
		return VideoConvert.getInstance(context).cropIn(movie, outMoviePath, 0, 0, 0);
	}
	
	/**
	 * Runs synchronously and then clears the caller's own list, unlike mergeVideoClips, which
	 * works on a copy.
	 */
	public static boolean mergeVideoClipsMainThread(LinkedList<String> movies,String outMovieFile) {
		boolean result = mergeMovies(movies, outMovieFile);
		movies.clear();
		return result;
	}
	
	/**
	 * Moves a cut time onto a sync sample. It first records the start time in seconds of each sync
	 * sample, then picks one. Example with sync samples at 0, 2 and 4 s: a cut at 3 gives 4 when
	 * next is true and 2 when it is false. A cut at 5 gives 5 and 4. The track must have at least
	 * one sync sample, otherwise the last line indexes -1.
	 */
	private static double correctTimeToSyncSample(Track track, double cutHere,boolean next) {
		double[] timeOfSyncSamples = new double[track.getSyncSamples().length];
		long currentSample = 0;
		double currentTime = 0;
		for (int i = 0; i < track.getSampleDurations().length; i++) {
			long delta = track.getSampleDurations()[i];

			// Arrays.binarySearch needs the sync sample numbers sorted in ascending order.
			if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
				// samples always start with 1 but we start with zero therefore +1
				timeOfSyncSamples[Arrays.binarySearch(track.getSyncSamples(),currentSample + 1)] = currentTime;
			}
			// Converts a duration in timescale units to seconds. For example, delta 3000 at
			// timescale 90000 adds 1/30 s.
			currentTime += (double) delta
					/ (double) track.getTrackMetaData().getTimescale();
			currentSample++;

		}
		double previous = 0;
		for (int i = 0; i < timeOfSyncSamples.length; i++) {
			double timeOfSyncSample = timeOfSyncSamples[i];
			if (timeOfSyncSample > cutHere) {
				return next ? timeOfSyncSample : previous;
			} else if(i == timeOfSyncSamples.length - 1){
				// The cut is past every sync sample: next keeps the cut time itself, and previous
				// takes the last sync sample.
				return next ? cutHere : timeOfSyncSample;
			}
			previous = timeOfSyncSample;
		}
		return timeOfSyncSamples[timeOfSyncSamples.length - 1];
	}
	
	/**
	 * Writes the part of videoFile between the two times, in seconds, into the directory outFile,
	 * and returns the new file's path. Reversed times are swapped first.
	 */
	public static String clipVideo(String videoFile,String outFile, double startTime, double endTime) throws IOException {
		if (startTime > endTime) {
		    double temp = startTime;
		    startTime = endTime;
		    endTime = temp;
		}
		// outFile is used as a directory. mkdir creates only its last level, so the parent must
		// already exist.
		File dirFile = new File(outFile);
		if(!dirFile.exists()) {
			dirFile.mkdir();
		}
		
		// All tracks are taken out of the movie, and cropped versions are added back below.
		Movie movie = MovieCreator.build(videoFile);

        List<Track> tracks = movie.getTracks();
        movie.setTracks(new LinkedList<Track>());

        boolean timeCorrected = false;
        // Only the first track with sync samples moves the cut times. Tracks without sync samples
        // are skipped; if no track has any, nothing is written (null is returned). If a second
        // track also has sync samples, null is returned as well.
        for (Track track : tracks) {
            if (track.getSyncSamples() == null || track.getSyncSamples().length == 0) {
                continue;
            }
            if (timeCorrected) {
                return null;
            }
            // The start snaps back and the end snaps forward to sync samples. With sync samples
            // every 2 s, start 3 and end 7 become 2 and 8.
            startTime = correctTimeToSyncSample(track, startTime, false);
            endTime = correctTimeToSyncSample(track, endTime, true);
            timeCorrected = true;
        }
        String finalClipFile = null;
        if(timeCorrected) {
        	// Every track, including those without sync samples, is cropped with the corrected
        	// times.
        	for (Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = 0;
                long startSample = -1;
                long endSample = -1;

                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];


                    // startSample ends as the last sample starting at or before startTime, and
                    // endSample as the last one starting at or before endTime. With 1 s samples,
                    // start 2 and end 4 give 2 and 4.
                    if (currentTime >= lastTime && currentTime <= startTime) {
                        // current sample is still before the new starttime
                        startSample = currentSample;
                    }
                    if (currentTime >= lastTime && currentTime <= endTime) {
                        // current sample is after the new start time and still before the new endtime
                        endSample = currentSample;
                    } else if(currentTime > endTime){
                    	// Sample start times never decrease, so once one starts after endTime no
                    	// later sample can qualify.
                    	break;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                Log.e("info", "add CroppedTrack track=" + track + " startSample1=" + startSample + " endSample1=" + endSample);
                // CroppedTrack takes samples from startSample up to, but not including, endSample.
                // With 1 s samples, start 2 and end 4 keep samples 2 and 3.
                movie.addTrack(new CroppedTrack(track, startSample, endSample));
            }
        	
        	long start1 = System.currentTimeMillis();
            Container out = new DefaultMp4Builder().build(movie);
            long start2 = System.currentTimeMillis();
            // %f uses the default locale and six decimals. For example, 2 and 4 give
            // output-2.000000-4.000000.mp4, with commas in some locales.
            finalClipFile = dirFile.getAbsolutePath() + File.separator + String.format("output-%f-%f.mp4", startTime, endTime);
            FileOutputStream fos = new FileOutputStream(finalClipFile);
            FileChannel fc = fos.getChannel();
            try {
                out.writeContainer(fc);
            } finally {
                // The channel and then the stream are closed even if the write throws.
                fc.close();
                fos.close();
            }
            long start3 = System.currentTimeMillis();
            Log.e("VideoUtils", "Building IsoFile took : " + (start2 - start1) + "ms");
            Log.e("VideoUtils", "Writing IsoFile took : " + (start3 - start2) + "ms");
            // Bytes divided by milliseconds and then by 1000 gives MB/s, for example 5,000,000
            // bytes in 250 ms gives 20. Math.max stops a division by zero when the write takes
            // under 1 ms.
            Log.e("VideoUtils", "Writing IsoFile speed : " + (new File(finalClipFile).length() / Math.max(1L, start3 - start2) / 1000) + "MB/s");
        }
        
		return finalClipFile;
	}
	
	/**
	 * The listener receives thumbDestPath as soon as the native call returns. Nothing from that
	 * call is checked.
	 */
	public static void getVideoFirstThumbnail(final Context context,final String videoPath,final String thumbDestPath, final VideoThumbnialsRetrieveListener retrieveListener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				VideoConvert.getInstance(context).getVideoFirstThumbnail(videoPath, thumbDestPath);
				if(null != retrieveListener) {
					retrieveListener.onRetrieveVideoFristThumbnial(thumbDestPath);
				}
			}
		}).start();
	}
	
	public static void getVideoThumbnails(final Context context, final String videoPath,final String thumbDestDir, final int size, final int thumbnailNums,
			final VideoThumbnialsRetrieveListener listener) {
		new Thread(new RetrieveVideoThumbnailsRunnable(context, videoPath, thumbDestDir, size, thumbnailNums, listener)).start();
	}
	
	/**
	 * Decodes an image in two passes. The first pass reads only the size. Unless keepOriginSize is
	 * set, both sides are trimmed to a multiple of 8, so 1023x767 becomes 1016x760. The subsample
	 * factor is the smaller of width/512 and height/512, at least 1. For example, 2048x1536 gives
	 * 3, which the decoder may round down to a power of two.
	 */
	@SuppressLint("NewApi")
	private static Bitmap convertToBitmap(String path,boolean keepOriginSize) {
		Bitmap bitmap = null;
		//检查图片角度
		int degree = readPictureDegree(path);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPreferQualityOverSpeed = true;
		BitmapFactory.decodeFile(path, options);
		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;
		int requestWidth = bitmapWidth;
		int requestHeigth = bitmapHeight;
		if (!keepOriginSize) {
			requestWidth = requestWidth - requestWidth % 8;
			requestHeigth = requestHeigth - requestHeigth % 8;
		}
		options.inJustDecodeBounds = false;

		int widthScale = requestWidth / 512;
		int heightScale = requestHeigth / 512;
		int scale = widthScale > heightScale ? heightScale : widthScale;
		if (scale <= 0) {
			scale = 1;
		}
		options.inSampleSize = scale;

		bitmap = BitmapFactory.decodeFile(path, options);
		if (null != bitmap) {
			// The trimmed size is enforced only when no subsampling happened. 1023x767 has a
			// factor of 1 and is rescaled to 1016x760, while subsampled images keep the decoder's
			// size.
			if (1 == scale
					&& (requestWidth != bitmapWidth || requestHeigth != bitmapHeight)) {
				Bitmap tmp = null;
				try {
					// If scaling fails, the unscaled bitmap is kept.
					tmp = android.graphics.Bitmap.createScaledBitmap(bitmap,
							requestWidth, requestHeigth, false);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				if (tmp != null) {
					bitmap.recycle();
					bitmap = tmp;
				}
			}

			// Rotation happens after sizing, so 90 and 270 degrees swap the final width and
			// height.
			bitmap = rotateBitmap(bitmap, degree);

		}

		return bitmap;
	
	}
	
	/**
	 * Same sizing as the EXIF variant, but the rotation comes from videoLandscapeSuoLueType: 1, 2
	 * and 3 give 90, 180 and 270 degrees, and any other value gives none.
	 */
	private static Bitmap convertToBitmap(String path,boolean keepOriginSize,int videoLandscapeSuoLueType) {
				Bitmap bitmap = null;
				//检查图片角度
				int degree = 0;
				switch (videoLandscapeSuoLueType) {
				case 1:
					degree = 90;
					break;
				case 2:
					degree = 180;
					break;
				case 3:
					degree = 270;
					break;
				default:
					break;
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPreferQualityOverSpeed = true;
				BitmapFactory.decodeFile(path, options);
				int bitmapWidth = options.outWidth;
				int bitmapHeight = options.outHeight;
				int requestWidth = bitmapWidth;
				int requestHeigth = bitmapHeight;
				if (!keepOriginSize) {
					requestWidth = requestWidth - requestWidth % 8;
					requestHeigth = requestHeigth - requestHeigth % 8;
				}
				options.inJustDecodeBounds = false;

				int widthScale = requestWidth / 512;
				int heightScale = requestHeigth / 512;
				int scale = widthScale > heightScale ? heightScale : widthScale;
				if (scale <= 0) {
					scale = 1;
				}
				options.inSampleSize = scale;

				bitmap = BitmapFactory.decodeFile(path, options);
				if (null != bitmap) {
					if (1 == scale
							&& (requestWidth != bitmapWidth || requestHeigth != bitmapHeight)) {
						Bitmap tmp = null;
						try {
							tmp = android.graphics.Bitmap.createScaledBitmap(bitmap,
									requestWidth, requestHeigth, false);
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						}
						if (tmp != null) {
							bitmap.recycle();
							bitmap = tmp;
						}
					}

					bitmap = rotateBitmap(bitmap, degree);

				}

				return bitmap;
			
			}
	
	/**
	 * Replaces the photo movie's pictures. Old pictures are removed first, so a null or empty list
	 * only clears them. Paths that fail to decode are skipped.
	 */
	public static void setPhotoMovieList(ArrayList<String> iconPathList) {
		System.gc() ;
		VideoConvert.getInstance().pictureMovieRemoveOldPic() ;
		if(null != iconPathList && iconPathList.size() > 0) {
			Bitmap tmp = null ;
			for (String path : iconPathList) {
				tmp = convertToBitmap(path, false) ;
				if(null != tmp && !tmp.isRecycled()) {
					int width = tmp.getWidth() ;
					int height = tmp.getHeight() ;
					VideoConvert.getInstance().pictureMovieAddPic(tmp) ;
					// The bitmap is recycled as soon as pictureMovieAddPic returns, so that call
					// must be done with its pixels by then.
					tmp.recycle() ;
				}
			}
		}
		
	}
	
	
	/**
	 * Replaces destFileName with a PNG of the bitmap, and PNG ignores the quality value. The
	 * bitmap is recycled in every case once a write is attempted, so the caller must not use it
	 * afterwards.
	 */
	private static void saveBitmapToFile(Bitmap tmp, String destFileName) {
		if (TextUtils.isEmpty(destFileName) || null == tmp) {
			return;
		}
		File destFile = new File(destFileName);
		if (destFile.exists()) {
			destFile.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);
			if (tmp.compress(Bitmap.CompressFormat.PNG, 60, fos)) {
				fos.flush();
			}
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			tmp.recycle();
		}
	}
	
	/**
	 * Rotates about the centre. On success the input bitmap is recycled and the new one is
	 * returned. If creation fails, or the degree is 0, the same instance comes back, so callers
	 * should use only the returned bitmap.
	 */
	private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {

		if (degree == 0 || null == bitmap) {
			return bitmap;
		}
		Bitmap result = null;
		Matrix matrix = new Matrix();
		matrix.setRotate(degree, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		try {
			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (null != result) {
			if (null != bitmap) {
				bitmap.recycle();
			}
			return result;
		}
		return bitmap;
	}
	
	/**
	 * Maps the EXIF orientation to 90, 180 or 270. Mirrored orientations, a missing tag and read
	 * errors all give 0.
	 */
	private static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = null;

			exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (ori) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	public static int getVideoRotationDegree(Context context, String videoPath){
		return VideoConvert.getInstance(context).getVideoRotationDegree(videoPath) ; 
	}
	
	
	/**
	 * Changes only the display matrix in each track header and writes the parsed box tree back
	 * out, so samples are not re-encoded. Empty paths or an IOException give false.
	 */
	private static boolean rotateVideo(String inputMoviePath,int orientation,String outMovieFilePath) {
		boolean ret = false ;
		try {
			if(TextUtils.isEmpty(inputMoviePath) || TextUtils.isEmpty(outMovieFilePath)) {
				return false ;
			}
			IsoFile isoFile = new IsoFile(inputMoviePath) ;
			Movie m = new Movie() ;
			com.googlecode.mp4parser.util.Matrix rotation = com.googlecode.mp4parser.util.Matrix.ROTATE_90 ;
			// Values other than 0, 180 and 270 keep ROTATE_90, so 45 also gives a 90-degree
			// matrix.
			if (orientation == 0) {
				rotation = com.googlecode.mp4parser.util.Matrix.ROTATE_0 ;
			} else if (orientation == 180) {
				rotation = com.googlecode.mp4parser.util.Matrix.ROTATE_180 ;
			} else if (orientation == 270) {
				rotation = com.googlecode.mp4parser.util.Matrix.ROTATE_270 ;
			}
			for (TrackBox trackBox : isoFile.getMovieBox().getBoxes(TrackBox.class)) {
				// The same matrix goes on every track, audio included, and writeContainer later
				// saves these edited boxes.
				trackBox.getTrackHeaderBox().setMatrix(rotation) ;
				m.addTrack(new Mp4TrackImpl(trackBox)) ;
			}
			File savefile = new File(outMovieFilePath) ;
			if(!savefile.exists()) {
				savefile.createNewFile() ;
			}
			FileOutputStream fileOutputStream = new FileOutputStream(savefile) ;
			
			// The nested finally closes the output stream and then the IsoFile, even if the write
			// or the first close throws.
			try {
				isoFile.writeContainer(fileOutputStream.getChannel()) ;
			} finally {
				try {
					fileOutputStream.close() ;
				} finally {
					isoFile.close() ;
				}
			}
			ret = true ;
		} catch (IOException e) {
			e.printStackTrace();
			ret = false ;
		}
		
		return ret ;
	}
	
	public static void rotateVideo(String inMovie,int orientation,String outMovieFilePath, RotateMoviesListener listener) {
		new Thread(new RotateMovieRunnable(inMovie, orientation, outMovieFilePath, listener)).start();
	}
	

	/**
	 * Copies srcFile byte for byte, overwriting destFile. Returns false without writing anything
	 * if the source is missing, and false on any exception.
	 */
	private static boolean copyFile(String srcFile,String destFile) {
		boolean ret = false ;
		try {
			
            int byteread = 0;  
            File oldfile = new File(srcFile);  
            if (oldfile.exists()) { //文件存在时  
                InputStream inStream = new FileInputStream(srcFile); //读入原文件  
                try {
                    FileOutputStream fs = new FileOutputStream(destFile);  
                    try {
                        byte[] buffer = new byte[1444];  
                        while ( (byteread = inStream.read(buffer)) != -1) {  
                            fs.write(buffer, 0, byteread);  
                        }  
                    } finally {
                        fs.close() ;
                    }
                } finally {
                    inStream.close(); 
                }
                ret = true ;
            }  
		} catch (Exception e) {
			e.printStackTrace() ;
			Log.e(TAG, "mergeMovies, copy file exception: " + e) ;
		}
		return ret ;
	}
	
	/**
	 * A single clip is copied as is. Otherwise every non-empty path is parsed, sound and video
	 * tracks are each appended in list order, and the result is written. Tracks with other
	 * handlers are dropped, and the audio track is added before the video track.
	 */
	private static boolean mergeMovies(LinkedList<String> movies,String outMovieFilePath) {
		boolean ret = false ;
		// An empty output path, a null list or an empty list fails before anything is read.
		if(TextUtils.isEmpty(outMovieFilePath) || null == movies || movies.size() == 0) {
			Log.e(TAG, "mergeMovies, parameter is error!!!") ;
			return false ;
		}
		if(movies.size() == 1) {
			String srcFile = movies.get(0) ;
			if(copyFile(srcFile, outMovieFilePath)) {
				ret = true ;
			} else {
				ret = false ;
			}
		} else {
			LinkedList<Movie> videos = new LinkedList<Movie>();  
	        try {  
	        	String movieFilePath = null;
	            // One clip that fails to parse aborts the whole merge.
	            for (String movie : movies) {  
	            	movieFilePath = movie ;
	            	if(!TextUtils.isEmpty(movieFilePath)) {
	            		videos.add(MovieCreator.build(movieFilePath));  
	            	}
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();
	            Log.e(TAG, "mergeMovies, MovieCreator.build ioexception: " + e) ;
	            return false ;
	        }  
	  
	        List<Track> videoTracks = new LinkedList<Track>();  
	        List<Track> audioTracks = new LinkedList<Track>();  
	  
	        for (Movie m : videos) {  
	            for (Track t : m.getTracks()) {  
	                // soun and vide are the MP4 handler types for audio and video. Two clips with
	                // one of each give a result with two tracks.
	                if (t.getHandler().equals("soun")) {  
	                    audioTracks.add(t);  
	                }  
	                if (t.getHandler().equals("vide")) {  
	                    videoTracks.add(t);  
	                }  
	            }  
	        }  
	  
	        Movie result = new Movie();  
	  
		    try {
		    	// An exception from AppendTrack when it cannot join the tracks is caught below and
		    	// turns into false.
		    	if (audioTracks.size() > 0) {  
		            result.addTrack(new AppendTrack(  
		                    audioTracks.toArray(new Track[audioTracks.size()])));  
		        }  
		  
		        if (videoTracks.size() > 0) {  
		            result.addTrack(new AppendTrack(  
		                    videoTracks.toArray(new Track[videoTracks.size()])));  
		        }
		    } catch (IOException e) {  
	            e.printStackTrace();
	            Log.e(TAG, "mergeMovies, addTrack ioexception: " + e) ;
	            return false ;
	        } catch (Exception e) {  
	            e.printStackTrace() ;
	            Log.e(TAG, "mergeMovies, addTrack exception: " + e) ;
	            return false ;
	        }
	  
	        Container out = null;  
	        try {
	        	out = new DefaultMp4Builder().build(result);
	        	if(null == out) {
				    Log.e(TAG, "defaultMp4Builder build errorrr!") ;
	        		return false ;
	        	}
	            File outfile = new File(outMovieFilePath) ;
	            // Opening with rw does not shrink an existing file. The truncate after writing
	            // removes the tail left by a longer earlier file, for example 4 MB of an old 10 MB
	            // file when the new one is 6 MB.
	            FileChannel fc = new RandomAccessFile(outfile, "rw").getChannel(); 
	            try {
	                out.writeContainer(fc);
	                fc.truncate(fc.position());
	            } finally {
	                fc.close() ;
	            }
	        } catch (Exception e) {
	            e.printStackTrace() ;
	            Log.e(TAG, "mergeMovies, RandomAccessFile exception: " + e) ;
	            return false ;
	        }
	        // The parsed movies are cleared only on success; the early returns skip this.
	        videos.clear() ;
			ret = true ;
		}
	
		return ret ;
	}
	
}
