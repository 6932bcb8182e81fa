/*
 * Camera preview surface built on CameraGLSurfaceView and forced to a square whose side is the
 * width offered by the parent.
 */
package cn.com.prinofen.mvclip.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.renrelor.video.record.CameraGLSurfaceView;

/**
 * 预览视图
 */
public class VideoRecordPreview extends CameraGLSurfaceView {

  /**
   * @param context 上下文
   * @param attrs   属性集
   */
  public VideoRecordPreview(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    setMeasuredDimension(width, width);
    // Calling super with the width spec twice makes the parent's own measurement square, and that
    // result replaces the setMeasuredDimension call just above.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
