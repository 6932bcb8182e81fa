/*
 * Static helpers for the recording flow. They cover a lazily created SharedPreferences for share
 * flags, and file and directory deletion, either inline, on a new thread, or through DeleteTask.
 * They also check free external storage, extract a scaled video thumbnail, name output files and
 * merge clips. The preferences instance is shared static state created from the first Context
 * passed in. Listener callbacks run on the caller's thread for empty input and for merging, and on
 * the worker thread once deleteFiles starts one.
 */
package cn.com.prinofen.mvclip.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.renrelor.video.utils.VideoUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 功能：录制的一些相关工具方法<br/>
 */
public final class VideoRecordUtil {

    private static final String TAG = "VideoRecordUtil";
    
    public interface DeleteListener {
        
        /**
         * 上级目录删除完成时回调
         * @param succes 是否成功删除了上级目录，文件集合为空时也为false<br/>
         */
        void onDeleted(boolean succes);
        
        /**
         * 整个异步删除操作完成时回调
         * @param succes 是否执行了异步删除操作<br/>
         */
        void onFinished(boolean succes);
    }
    
    
    public interface MergeListener {
        
        /**
         * 当合成完成时回调
         * @param succes 是否合成成功<br/>
         */
        void onMerged(boolean succes);
    }

    /**
     * Cached on first use; once it is set, any Context passed later is ignored.
     */
    private static SharedPreferences preferences;

    /**
     * 获取SharePreference
     * @param context context<br/>
     * @return SharedPreferences<br/>
     */
    public static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("video_preference", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    /**
     * 设置是否允许新浪微博分享
     * @param context context<br/>
     * @param isShareWeibo true表示允许分享新浪微博<br/>
     */
    public static void setShareWeibo(Context context, boolean isShareWeibo) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("video_preference", Context.MODE_PRIVATE);
        }
        // commit writes synchronously; its boolean result is not checked.
        preferences.edit().putBoolean("video_share_weibo", isShareWeibo).commit();
    }

    /**
     * 当前是否允许新浪微博分享
     * @param context context<br/>
     * @return true表示允许分享新浪微博<br/>
     */
    public static boolean isShareWeibo(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("video_preference", Context.MODE_PRIVATE);
        }
        // Defaults to false when the flag was never stored.
        return preferences.getBoolean("video_share_weibo", false);
    }

    /**
     * 设置是否允许空间和微博分享
     * @param context context<br/>
     * @param isShareBeside true表示允许空间和微博分享<br/>
     */
    public static void setShareBeside(Context context, boolean isShareBeside) {
        if (preferences == null) {
            preferences = context.getSharedPreferences("video_preference", Context.MODE_PRIVATE);
        }
        preferences.edit().putBoolean("video_share_beside", isShareBeside).commit();
    }

    /**
     * 删除指定的视频文件
     *
     * @param path 视频文件的全路径<br/>
     */
    public static void deleteFile(String path) {
        Log.v(TAG, "Deleting video " + path);
        // A null path is only logged; a failed delete is logged, not thrown.
        if (path != null && !new File(path).delete()) {
            Log.v(TAG, "Could not delete " + path);
        }
    }

    /**
     * 异步删除视频文件
     * @param vpath 视频文件路径<br/>
     */
    public static void deleteFileAsync(final String vpath) {
        // Null or empty paths start no thread; otherwise each call starts a new thread and nothing
        // reports when it ends.
        if (!TextUtils.isEmpty(vpath)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    deleteFile(vpath);
                }
            }).start();
        }
    }

    /**
     * 异步删除一组文件，然后删除最后一个文件所在目录的上一级目录<br/>
     * @param paths 文件集合，不要求要删除的文件都在同一个目录下<br/>
     * @param listener 删除操作监听器，可为null<br/>
     */
    public static void deleteFiles(final LinkedList<String> paths, final DeleteListener listener) {
        // With nothing to delete, the listener gets onDeleted(false) and onFinished(false) at once
        // on the caller's thread; otherwise both callbacks come from the DeleteTask thread.
        if (paths == null || paths.size() == 0) {
            if (listener != null) {
                listener.onDeleted(false);
                listener.onFinished(false);
            }
            return;
        }
        new Thread(new DeleteTask(paths, listener)).start();
    }

    /**
     * 删除指定视频文件所在目录的上一级目录
     *
     * @param filePath 视频文件的全路径
     * @return 成功删除了该目录时为true，否则false
     */
    public static boolean deleteParentDir(final String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.contains("/")) {
            String parent = filePath.subSequence(0, filePath.lastIndexOf("/")).toString();
            // 去掉文件所在目录这一截，得到它的上一级目录
            String grandParent = parent.substring(0, parent.lastIndexOf("/"));
            // Example: /sdcard/DCIM/clip1/v.mp4 gives parent /sdcard/DCIM/clip1 and grandParent
            // /sdcard/DCIM, which is the directory this method tries to delete.
            File parentFile = new File(grandParent);
            if (!parentFile.isFile()) {
                // File.delete removes a directory only when it is empty, so a non-empty or missing
                // directory returns false and is logged.
                if (!parentFile.delete()) {
                    Log.e(TAG, "delete parent error.." + filePath);
                } else {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * 返回存储空间的状态：正常/可用空间不足/无sdcard/错误<br/>
     *
     * @return 0, 正常<br/>
     *         1, 可用空间不足<br/>
     *         2, 无SD卡<br/>
     *         3, 错误<br/>
     */
    public static int getStorageStatus() {
        // The negative error codes are checked before the size test. Under 10 * 1024 * 1024 =
        // 10,485,760 free bytes the status is 1.
        long freeSpace = getAvailableStorage();
        if (freeSpace == -1) {
            return 2;
        } else if (freeSpace == -2) {
            return 3;
        } else if (freeSpace < 10 * 1024 * 1024) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 返回sdcard可用空间大小<br/>
     * 如果sdcard不可用（DCIM不可写），返回-1<br/>
     * 如果出现异常，返回-2<br/>
     *
     * @return 可用空间大小<br/>
     */
    private static long getAvailableStorage() {
        try {
            if (!isDcimWritable()) {
                return -1;
            }
            // Space is measured on the external storage root, while writability was checked on its
            // DCIM folder.
            String cardPath = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(cardPath);
            long availableBlocks = stat.getAvailableBlocks();
            // availableBlocks is a long, so the int block size is widened and the product cannot
            // overflow int, e.g. 4096 * 2,000,000 = 8,192,000,000 bytes.
            return stat.getBlockSize() * availableBlocks;
        } catch (Exception e) {
            Log.e(TAG, "Fail to access sdcard", e);
            return -2;
        }
    }

    /**
     * DCIM是否可写<br/>
     *
     * @return true时表示可写<br/>
     */
    public static boolean isDcimWritable() {
        boolean state = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        if (state) {
            String mRecordBaseDir = Environment.getExternalStorageDirectory().toString() + "/DCIM";
            File dcimFile = new File(mRecordBaseDir);
            // Creates DCIM when missing; state is true only if it is a directory, or was just
            // made, and is writable.
            state = (dcimFile.isDirectory() || dcimFile.mkdirs()) && dcimFile.canWrite();
        }
        return state;
    }

    /**
     * 根据视频文件生成其缩略图<br/>
     * Build.VERSION.SDK_INT < 10不支持该特性<br/>
     *
     * @param filePath 要缩略的视频文件路径<br/>
     * @return 此视频的缩略图，最长边超过512像素时会等比缩小<br/>
     * 失败时返回null<br/>
     * @throws java.io.IOException 读取视频文件失败<br/>
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
    public static Bitmap getVideoThumbnail(String filePath) throws IOException {
        Bitmap b = null;
        // Below API 10 the method returns null without opening the file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);

                // 第一次
                b = retriever.getFrameAtTime();

                // Duration is in milliseconds, so this gives whole seconds: 4500 ms gives 4, and
                // the loop tries 0, 1, 2 and 3 s, passed in microseconds. A missing or non-numeric
                // duration throws NumberFormatException, a subclass of IllegalArgumentException,
                // and the first attempt's result is kept.
                int maxIndex = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
                int j = 0;
                // 连着读，直到成功，或试完视频的全长
                while (b == null && j < maxIndex) {
                    b = retriever.getFrameAtTime(j * 1000000L);
                    j++;
                }
            } catch (IllegalArgumentException ex) {
            } catch (RuntimeException ex) {
            } catch (Exception ex) {
                // Illegal-argument and other runtime exceptions return silently; only checked
                // exceptions reach this print. In each case b keeps whatever frame was read
                // before.
                ex.printStackTrace();
            } finally {
                try {
                    // Done in finally so the retriever is released even when extraction throws.
                    // Its own exception is ignored.
                    retriever.release();
                } catch (Exception ex) {
                }
            }

            if (b != null) {
                // 将图片的最长边限制在512像素以内，且等比缩小图片
                int width = b.getWidth();
                int height = b.getHeight();
                int max = Math.max(width, height);
                // Example: 1280x720 gives scale 0.4 and a 512x288 bitmap. Images with both sides
                // at most 512 are returned as they are.
                if (max > 512) {
                    float scale = 512f / max;
                    int w = Math.round(scale * width);
                    int h = Math.round(scale * height);

                    // 缩放后尺寸不变时就不进行缩放
                    if (w != width || h != height) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        // The unscaled bitmap is recycled once the scaled copy exists, so only the
                        // returned bitmap keeps pixel memory.
                        if (b != null && !b.isRecycled()) {
                            b.recycle();
                        }
                        b = tmp;
                    }
                }
            }
        }

        return b;
    }

    /**
     * 创建新的录制产出的视频文件路径<br/>
     * @param dirPath 生成的视频文件存放的目录<br/>
     * @return 生成的视频文件路径<br/>
     */
    public static String createVideoPath(String dirPath) {
        long dateTaken = System.currentTimeMillis();
        // The name is VID_ plus the current local date and time to the second, then .mp4, so two
        // calls in the same second return the same path.
        return new StringBuffer().append(dirPath).append("/").append(new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss")
                .format(new Date(dateTaken))).append(".mp4").toString();
    }

    /**
     * 将多个视频合成一个大的视频<br/>
     * 
     * 只有一个视频且其文件大小为0时，不进行合成并返回false<br/>
     * 
     * @param paths 视频之路径集合，按顺序进行合成<br/>
     * @param outputFile 合成后生成的视频文件全路径<br/>
     * @param listener 合成完成后的回调函数，可为null<br/>
     */
    public static void mergeVideoClips(LinkedList<String> paths, String outputFile, MergeListener listener) {
        boolean success = false;
        // Null or empty input reports onMerged(false) at once.
        if (paths == null || paths.size() == 0) {
            success = false;
            if (listener != null) {
                listener.onMerged(success);
            }
            return;
        }

        // A single clip of zero length skips the merge and leaves success false; File.length also
        // gives 0 for a missing file.
        if (paths != null && paths.size() != 0
                && (paths.size() != 1 || new File(paths.get(0)).length() != 0)) {
            LinkedList<String> temp = new LinkedList<String>();
            // Null and empty entries are dropped while the order of the rest is kept.
            for (int i = 0; i < paths.size(); i++) {
                String media = paths.get(i);
                if (!TextUtils.isEmpty(media)) {
                    temp.add(media);
                }
            }
            // The caller waits here for the merge result, and the listener is told that result
            // afterwards on the same thread.
            success = VideoUtils.mergeVideoClipsMainThread(temp, outputFile);
        }
        if (listener != null) {
            listener.onMerged(success);
        }
    }

    /**
     * 获取窗口默认分辨率<br/>
     * @param c activity<br/>
     * @return 分辨率数组，[width,height]<br/>
     */
    public static int[] getScreenSize(Activity c) {
        int[] wh = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display of the activity's window manager; index 0 is the
        // width and index 1 the height, in pixels.
        c.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        wh[0] = metrics.widthPixels;
        wh[1] = metrics.heightPixels;
        return wh;
    }

}
