/*
 * RelativeLayout that measures itself as a square by passing the width spec for both dimensions,
 * so its height follows whatever width the parent allows.
 */
package cn.com.prinofen.mvclip.record;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 视频预览布局
 */
public class VideoPreviewLayout extends RelativeLayout {

  /**
   * @param context 上下文
   * @param attrs   属性集
   */
  public VideoPreviewLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
