/*
 * Receiver for short-video publish broadcasts that keeps the context passed to its constructor;
 * onReceive currently takes no action.
 */
package cn.com.prinofen.mvclip.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 短视频发布接收器
 */
public class VideoPublishReceiver extends BroadcastReceiver {

  //当前上下文
  private final Context context;

  public VideoPublishReceiver(Context context) {
    this.context = context;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

  }
}
