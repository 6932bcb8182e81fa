/*
 * Builds an explicit Intent for VideoEditActivity that carries the caller type, the draft flag,
 * the draft time and description, and an optional edit item, then starts that activity.
 */
package cn.com.prinofen.mvclip.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.prinofen.mvclip.activity.VideoEditActivity;

public final class VideoEditLauncher {
    /**
     * 启动视频编辑页面，有视频路径时等待返回结果
     */
    public static void launchVideoEdit(Activity activity, String path,
            int fromActivityType, boolean isDraft, long updateTime, String content,
            String editItem) {
        Intent Intent = new Intent();
        Bundle mbundle = new Bundle();
        Intent.setClass(activity, VideoEditActivity.class);
        Intent.putExtra("CANNELACTIVIT", fromActivityType);
        Intent.putExtra("KEYVALUE", isDraft);
        Intent.putExtra(VideoEditActivity.draftTimeKey, updateTime);
        Intent.putExtra(VideoEditActivity.draftDescriptionKey,
                content);
        // An empty editItem is left out, so the receiver sees no extra rather than "".
        if (!TextUtils.isEmpty(editItem)) {
            Intent.putExtra("EDITITEM", editItem);
        }

        // With a non-empty path, the path goes into a Bundle under "path" and the activity starts
        // with request code 1, so the result comes back to the caller's onActivityResult. Without
        // a path, no result is returned.
        if (!TextUtils.isEmpty(path)) {
            mbundle.putString("path", path);
            Intent.putExtras(mbundle);
            activity.startActivityForResult(Intent, 1);
        } else {
            activity.startActivity(Intent);
        }

    }

}
