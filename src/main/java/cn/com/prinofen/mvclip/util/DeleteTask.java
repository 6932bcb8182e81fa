/*
 * Runnable that VideoRecordUtil.deleteFiles starts on a new thread. It deletes each listed file,
 * then tries to remove the grandparent directory of the last non-empty path, and reports both
 * steps to the optional listener.
 */
package cn.com.prinofen.mvclip.util;

import android.text.TextUtils;

import java.util.LinkedList;

final class DeleteTask implements Runnable {

    final LinkedList paths;

    final boolean checkParent;

    final VideoRecordUtil.DeleteListener listener;

    DeleteTask(LinkedList paths, VideoRecordUtil.DeleteListener listener) {
        this.paths = paths;
        this.checkParent = true;
        this.listener = listener;
    }

    @Override
    public final void run() {
        String lastVideoParentPath = "";
        for (int i = 0; i < paths.size(); i++) {
            String mediaPath = (String) paths.get(i);
            if (!TextUtils.isEmpty(mediaPath)) {
                VideoRecordUtil.deleteFile(mediaPath);
            } else {
                // Empty or null entries keep the previous path, e.g. [a/b/1.mp4, null] leaves
                // a/b/1.mp4. Input with no non-empty entry leaves the initial value, which
                // deleteParentDir rejects.
                mediaPath = lastVideoParentPath;
            }
            lastVideoParentPath = mediaPath;
        }
        if (checkParent) {
            boolean succes = VideoRecordUtil.deleteParentDir(lastVideoParentPath);
            if (listener != null) {
                listener.onDeleted(succes);
            }
        }
        if (listener != null) {
            // onFinished always gets true, whatever the individual deletes returned.
            listener.onFinished(true);
        }
    }
}
