/*
 * Small static helpers for an Android app: they check the network state through
 * ConnectivityManager, convert dp to pixels, turn server status codes and privacy flags into
 * localized strings, build share and play URLs, broadcast a pause command to the system music
 * service, and encode the default portrait drawable as PNG bytes. The methods do not depend on
 * each other, except that isNetworkAvailable calls getNetworkType. getErrorMessage and
 * pauseMusicPlayer use the application-wide context from AppContext instead of taking one as a
 * parameter, so they work from code that has no Context at hand.
 */
package cn.com.prinofen.mvclip.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppConstants;
import cn.com.prinofen.mvclip.common.AppContext;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public final class CommonUtil {

    private static final Format TIMESTAMP_FORMAT;
    private static final NumberFormat PAD4_FORMAT;
    private static final FieldPosition dateFieldPosition = new FieldPosition(0);
    private static int sequence = 0;
    /**
     * Read once when the class loads. removeLineBreaks passes it to replaceAll, where it is
     * treated as a regular expression pattern.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    static {
        TIMESTAMP_FORMAT = new SimpleDateFormat("MMddHHmmssS");
        PAD4_FORMAT = new DecimalFormat("0000");
    }

    /**
     * 获取当前的网络类型 -1：没有网络，其它为NetworkInfo.getType()的值
     */
    public static int getNetworkType(Context context) {

        // -1 is the "no network" sentinel. Any exception thrown while querying is swallowed and
        // leaves -1, so a failed query looks the same to callers as having no network.
        int netType = -1;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // getActiveNetworkInfo returns null when there is no active default network, which
                // keeps netType at -1.
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    netType = networkInfo.getType();
                }
            }

        } catch (Exception e) {
        }
        return netType;
    }

    /**
     * DP to PX
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel instead
        // of truncating. For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5
        // and not 4.
        return (int) (dp * displayMetrics.density + 0.5f);

    }

    /**
     * 获取错误码对应的输出文字
     */
    public static String getErrorMessage(int errorStatus) {
        // The -1 start value is never passed to getString, because the default branch returns
        // before the lookup.
        int messageId = -1;
        switch (errorStatus) {
            case 200:
                messageId = R.string.error_status_message_200;
                break;
            case 201:
                messageId = R.string.error_status_message_201;
                break;
            case 202:
                messageId = R.string.error_status_message_202;
                break;
            case 203:
                messageId = R.string.error_status_message_203;
                break;
            case 206:
                messageId = R.string.error_status_message_206;
                break;
            case 207:
                messageId = R.string.error_status_message_207;
                break;
            case 208:
                messageId = R.string.error_status_message_208;
                break;
            case 209:
                messageId = R.string.error_status_message_209;
                break;
            case 210:
                messageId = R.string.error_status_message_210;
                break;
            case 211:
                messageId = R.string.error_status_message_211;
                break;
            case 212:
                messageId = R.string.error_status_message_212;
                break;
            case 213:
                messageId = R.string.error_status_message_213;
                break;
            case 214:
                messageId = R.string.error_status_message_214;
                break;
            case 215:
                messageId = R.string.error_status_message_215;
                break;
            case 216:
                messageId = R.string.error_status_message_216;
                break;
            case 217:
                messageId = R.string.error_status_message_217;
                break;
            case 218:
                messageId = R.string.error_status_message_218;
                break;

            // All five 50x server errors share one generic message.
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
                messageId = R.string.error_status_message_50x;
                break;
            default:
                // Codes that have no mapped string, such as 204, 205 or anything from 219 up, give
                // an empty string instead of an exception, so callers must handle "".
                return "";
        }

        Context context = AppContext.getInstance();
        return context.getResources().getString(messageId);
    }

    /**
     * 获取工程的隐私属性对应的字符串
     */
    public static String getProjectPrivacyText(Context context, int privacy) {
        // 0 maps to the private text and 1 to the public text. Any other value gives "".
        if (privacy == 0) {
            return context.getResources()
                    .getString(R.string.hundred_modify_project_is_private);
        } else if (1 == privacy) {
            return context.getResources().getString(R.string.hundred_modify_project_is_public);
        }

        return "";
    }

    /**
     * 将换行符替换为空格
     */
    public static String removeLineBreaks(String mstr) {
        // Null passes through unchanged, so callers get back null and not an empty string.
        if (mstr == null) {
            return null;
        }

        // Only exact occurrences of the platform separator are replaced, each with one space. A
        // line break written in another form stays in the text.
        return mstr.replaceAll(LINE_SEPARATOR, " ");
    }

    /**
     * 拼接分享链接
     */
    public static String buildShareUrl(String uid, String videoID, int moduleType,
            boolean isForMsg) {

        StringBuffer shareUrl = new StringBuffer();
        // There are two URL shapes. The share form is
        // shareUrl/15/<uid>/<videoID>?shareto=<moduleType> and the message form is
        // playUrl/15/<videoID>?shareto=<moduleType>. For example, an empty uid, videoID "abc",
        // moduleType 2 and isForMsg false give shareUrl + "/15/0/abc?shareto=2".
        if (!isForMsg) {
            shareUrl.append(AppConstants.ApiUrls.shareUrl).append("/")
                    .append("15").append("/");

            // A null or empty uid is written as "0", so the share form always has a user segment
            // before the video id.
            if (TextUtils.isEmpty(uid)) {
                shareUrl.append("0");
            } else {
                shareUrl.append(uid);
            }
        } else {
            shareUrl.append(AppConstants.ApiUrls.playUrl).append("/")
                    .append("15");
        }

        // videoID and moduleType are appended as they are, with no URL encoding.
        shareUrl.append("/").append(videoID).append("?shareto=").append(moduleType);
        return shareUrl.toString();
    }

    /**
     * 停止后台系统MP3播放器播放
     */
    public static void pauseMusicPlayer() {
        // The pause only takes effect if some installed player listens for this broadcast action
        // and its "command" extra.
        Intent intent = new Intent("com.android.music.musicservicecommand");

        intent.putExtra("command", "pause");

        AppContext.getInstance().sendBroadcast(intent);

    }

    /**
     * 获取默认用户头像的字节数据
     */
    public static byte[] getDefaultPortraitBytes(Context context) {

        // Without a context the resource cannot be decoded, so null is returned instead of bytes.
        if (null == context) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.user_portrait_img);

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect on the output. The encoded bytes
        // are already in the stream, so the bitmap can be recycled right after compressing.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 判断网络是否可用
     * 
     * @return true，网络可用，false，网络不可用
     */
    public static boolean isNetworkAvailable(Context context) {

        // Any active network type counts as available. Only the -1 sentinel, which means no
        // network or a failed query, gives false.
        int netType = getNetworkType(context);
        if (-1 == netType) {
            return false;
        }

        return true;
    }

}
