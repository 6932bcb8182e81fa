/*
 * Draws a horizontal recording progress bar in which time maps to pixels at scale = screenWidth /
 * maxDuration. Finished takes are stored as pixel widths in segments; setState(START) begins a
 * live take, and setState(PAUSE) moves it into the list. onDraw advances the live take by elapsed
 * time and draws the segments, the gaps between them, a minimum-duration marker and a blinking
 * cursor. It also updates reachedMin and reachedMax, and calls the listener once when the maximum
 * is hit. While animating is true, each draw schedules the next. removeLastSegment and reset roll
 * the recorded progress back.
 */
package cn.com.prinofen.mvclip.record;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.activity.VideoRecordActivity;
import cn.com.prinofen.mvclip.util.VideoRecordUtil;

import java.util.LinkedList;

/**
 * 视频录制进度自定义View
 */

public class VideoRecordProgressView extends View {

		// 布局高度自定义属性
		private static final int[] LAYOUT_HEIGHT_ATTR = new int[] {
			/* 0 */android.R.attr.layout_height, };

		/** 屏幕宽度 */
		private int screenWidth = 0;

		/** 进度条高度 */
		private int height;

		/** 本拍摄组件最大时长，毫秒为单位 */
		private float maxDuration = 10000f;

		/** 本拍摄组件最小时长，毫秒为单位 */
		private float minDuration = 4000f;

		/** 拍摄状态，START为开始拍摄，PAUSE为暂停拍摄 */
		private volatile RecordState state = RecordState.PAUSE;

		/** 进度条上游标的宽度，默认9像素,出现在当前进度的后面 */
		private int indicatorWidth = 9;

		/** 最小时长标记宽度 */
		private int minTimeMarkerWidth = 9;

		/** 2个片段之间的间隔的像素值，默认2像素 */
		private int segmentSpacing = 2;

		/** 进度条上面中的小光标是否可见 */
		private boolean blinkOn = true;

		/** 进度条上面中的小光标闪动间隔，毫秒为单位 */
		private float blinkInterval = 500f;

		/** 上次进度条上的小光标闪动时间戳 */
		private long lastBlinkTime = 0;

		/**
		 * Every color field starts as a resource id, and the constructor overwrites it with the
		 * resolved color value. tipColor is put on the paint just before the blinking cursor is
		 * drawn.
		 */
		private int tipColor = R.color.video_record_tip_color1;

		/** 未填充部分背景颜色 */
		private int backgroundColor = R.color.video_record_progress_bg;

		/** 最小时长提示色 */
		private int minTimeColor = R.color.video_record_progress_min_time;

		/** 填充部分的颜色 */
		private int progressColor = R.color.video_record_progress;

		/** 已标记为删除片段的背景色 */
		private int deleteColor = R.color.video_record_delete_progress;

		/** 画笔 */
		private Paint paint;

		/**已完成的片段(含片段间隔)的像素长度*/
		private int consumedWidth;

		/** 进度条列表 */
		private LinkedList<Float> segments = new LinkedList<Float>();

		/** 本次拍摄的片段的当前长度 */
		private float currentSegment = 0f;

		/** 本次拍摄的片段的开始时间 */
		private long startTime = 0;

		/** 1毫秒对应的像素数 */
		private float scale = 0;

		/** 进度条上面中的小光标,ninePatch 图片 */
		private NinePatch indicatorPatch;

		/** 进度条，ninePatch 图片 */
		private NinePatch progressPatch;

		/** 进度条是否处于动画状态 */
		private boolean animating = true;

		/** 上下文 */
		private Context context;

		/** 当前是否处于删除某段视频的状态 */
		private boolean deleteMarked = false;

		/**
		 * 当前是否已达到最大拍摄时长（maxDuration），默认false
		 */
		private boolean reachedMax = false;

		/**
		 * 是否已达到最小拍摄时长(minDuration)，默认false
		 */
		private boolean reachedMin = false;

		/**
		 * 进度监听器
		 */
		private ProgressListener progressListener;

		/**
		 * 进度监听器接口
		 */
		public interface ProgressListener {

				/**
				 * 最大值达到时触发
				 */
				void onMaxReached();
		}

		/**
		 * @param progressListener 监听器
		 */
		public final void setProgressListener(ProgressListener progressListener) {
				this.progressListener = progressListener;
		}

		/**
		 * 视频录制状态
		 */
		public enum RecordState {
				/**
				 * 开始拍摄
				 */
				START(1),
				/**
				 * 暂停拍摄
				 */
				PAUSE(2);

				/**
				 * 状态值
				 */
				private int value;

				/**
				 * @param value 状态值
				 */
				RecordState(int value) {
						this.value = value;
				}
		}

		/**
		 * @param context
		 *            Context
		 * @param attrs
		 *            AttributeSet
		 */
		public VideoRecordProgressView(Context context, AttributeSet attrs) {
				super(context, attrs);

				this.context = context;
				// 解析属性
				TypedArray a = context.obtainStyledAttributes(attrs,
								R.styleable.VideoRecordProgress);

				// Indices 0 to 10 are positions in the VideoRecordProgress styleable. Each read
				// falls back to the field's current default, for example a 9 px cursor, a 10000 ms
				// maximum and a 4000 ms minimum.
				indicatorWidth = a.getDimensionPixelOffset(1, indicatorWidth);
				minTimeMarkerWidth = a.getDimensionPixelOffset(0, minTimeMarkerWidth);
				segmentSpacing = a.getDimensionPixelOffset(2, segmentSpacing);
				maxDuration = a.getFloat(3, maxDuration);
				minDuration = a.getFloat(4, minDuration);
				blinkInterval = a.getFloat(5, blinkInterval);
				// background
				backgroundColor = a.getColor(7, getResources().getColor(backgroundColor));
				// tip
				tipColor = a.getColor(6, getResources().getColor(tipColor));
				// 最小时长
				minTimeColor = a.getColor(8, getResources().getColor(minTimeColor));
				// 录制颜色
				progressColor = a.getColor(9, getResources().getColor(progressColor));
				// 删除颜色
				deleteColor = a.getColor(10, getResources().getColor(deleteColor));

				a.recycle();

				TypedArray mHeight = context.obtainStyledAttributes(attrs,
								LAYOUT_HEIGHT_ATTR);

				// The bar height is read from the view's own layout_height; without that attribute
				// it keeps its initial 0.
				height = mHeight.getDimensionPixelSize(0, height);

				mHeight.recycle();

				// The context must be a VideoRecordActivity, or the cast throws
				// ClassCastException. The bar spans the screen width, not the view's measured
				// width.
				int[] sizes = VideoRecordUtil.getScreenSize((VideoRecordActivity) context);
				screenWidth = sizes[0];

				// Example: a 1080 px screen and a 10000 ms maximum give 0.108 px per ms, so the
				// 4000 ms minimum marker lands at 432 px and a full recording fills exactly
				// screenWidth.
				scale = screenWidth / maxDuration;

				paint = new Paint();
				Bitmap bm = BitmapFactory.decodeResource(getResources(),
								R.drawable.video_record_progress_indicator);
				// The nine-patch chunk supplies the stretch regions, so each image scales to any
				// segment width.
				indicatorPatch = new NinePatch(bm, bm.getNinePatchChunk(), null);

				Bitmap pm = BitmapFactory.decodeResource(getResources(),
								R.drawable.video_record_progress);
				progressPatch = new NinePatch(pm, pm.getNinePatchChunk(), null);
		}

		/**
		 * 设置拍摄状态
		 * 
		 * @param state
		 *            视频录制状态
		 */
		public final void setState(RecordState state) {
				this.state = state;
				// Pausing stores the live take's width and clears it; a take of width 0 is not
				// stored.
				if (this.state == RecordState.PAUSE) {
						if (currentSegment > 0) {
								// 把当前已经结束的片段的像素长度加入到进度条数列中，等待绘制
								segments.add(currentSegment);
								currentSegment = 0;
						}
				} else if (this.state == RecordState.START) {
						// startTime is the baseline from which onDraw measures the first
						// increment.
						startTime = System.currentTimeMillis();

						// Starting at 1 px means that START followed at once by PAUSE, with no
						// frame drawn in between, still stores a segment.
						currentSegment = 1;
				}
		}

		/**
		 * set delete state
		 * 
		 * @param markedForDelete
		 *            boolean
		 */
		public final void setDeleteMarked(boolean markedForDelete) {
				// Affects drawing only: onDraw repaints the last stored segment in deleteColor,
				// and the actual removal happens in removeLastSegment.
				this.deleteMarked = markedForDelete;
		}

		/**
		 * 是否达到最小时长
		 * 
		 * @return boolean
		 */
		public final boolean isReachedMin() {
				return reachedMin;
		}

		/**
		 * 是否达到最大时长
		 * 
		 * @return boolean
		 */
		public final boolean isReachedMax() {
				return reachedMax;
		}

		/**
		 * 停止动画显示
		 */
		public final void stopAnimating() {
				animating = false;
				// Clearing the flag before invalidate lets one final draw show the current state
				// without scheduling another.
				invalidate();
		}

		/**
		 * 开始动画显示
		 */
		public final void startAnimating() {
				animating = true;
				invalidate();
		}

		/**
		 * 重置
		 */
		public final void reset() {
				// Clears all recorded progress but does not invalidate, so the empty bar appears
				// on the next draw.
				state = RecordState.PAUSE;
				currentSegment = 0;
				consumedWidth = 0;
				startTime = 0;
				lastBlinkTime = 0;
				segments.clear();
				reachedMin = false;
				reachedMax = false;
		}

		/**
		 * 删除最后一段视频
		 * 
		 * @return 删除后是否仍达到最小时长
		 */
		public final boolean removeLastSegment() {
				float totalWidth = 0;
				if (segments != null && segments.size() > 0) {
						segments.remove(segments.size() - 1);
						invalidate();
				}
				for (int i = 0; i < segments.size(); i++) {
						totalWidth += segments.get(i);
				}

				// The width is rebuilt from the remaining segments plus the n-1 gaps between them;
				// for an empty list the negative spacing is clamped to 0. Example: with [200, 300]
				// px and 2 px spacing, removal leaves [200] with a total of 200. Against a 432 px
				// minimum, that clears reachedMin and returns false.
				float spacingWidth = (segments.size() - 1) * segmentSpacing;
				float consumedWidth = totalWidth + (spacingWidth > 0 ? spacingWidth : 0);

				// maxDuration * scale equals screenWidth. reachedMax is cleared only below it, and
				// reachedMin stays set while the remaining width still meets the minimum.
				if (consumedWidth < maxDuration * scale) {
						reachedMax = false;
				}

				if (consumedWidth >= minDuration * scale) {
						return true;
				} else {
						reachedMin = false;
				}
				return false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
				super.onDraw(canvas);
				// t is sampled once at the start of the frame and used only for blink timing.
				long t = System.currentTimeMillis();
				// 已完成的片段(含片段间隔)的像素长度
				consumedWidth = 0;

				canvas.drawColor(backgroundColor);

				// 标注最小拍照时长
				float minTime = scale * minDuration;
				paint.setColor(minTimeColor);
				canvas.drawRect(minTime, 0, minTime + minTimeMarkerWidth, 0 + height,
								paint);

				if (!segments.isEmpty()) {

						// Each stored segment is followed by a gap in the background color, so
						// after the loop consumedWidth points past the trailing gap.
						for (float segment : segments) {

								// draw the filled part
								float previousWidth = consumedWidth;
								consumedWidth += segment;

								paint.setColor(progressColor);

								progressPatch.draw(canvas, new RectF(previousWidth, 0, consumedWidth, height));

								// draw white part between segments
								paint.setColor(backgroundColor);
								canvas.drawRect(consumedWidth, 0, consumedWidth + segmentSpacing, 0
												+ height, paint);

								consumedWidth += segmentSpacing;
						}

						// if current state is marked for deletion, draw the last segment
						// using a different color to hint it
						if (deleteMarked) {
								// Example: segments [200, 300] with 2 px spacing give
								// consumedWidth 504. The last segment starts at 504 - 2 - 300 =
								// 202 and is repainted from 202 to 502.
								float previousWidth = consumedWidth - segmentSpacing
												- segments.get(segments.size() - 1);
								paint.setColor(deleteColor);
								canvas.drawRect(previousWidth, 0, consumedWidth - segmentSpacing,
												0 + height, paint);
						}

				}

				float span = 0;
				if (state == RecordState.START) {
						// 当前已长（像素数）

						paint.setColor(progressColor);

						// Measures the time since the previous frame (or since START), then moves
						// startTime to now, so each frame adds only its own interval. For example,
						// 16 ms at 0.108 px/ms adds 1.728 px, so the width tracks wall-clock time
						// however often the view draws.
						long now = System.currentTimeMillis();
						Long tspan = now - startTime;
						startTime = now;

						currentSegment += tspan * scale;

						// The live fill is clipped at screenWidth, while the gap drawn after it is
						// not clipped.
						if (consumedWidth + currentSegment <= screenWidth) {

								progressPatch.draw(canvas, new RectF(consumedWidth, 0, consumedWidth + currentSegment, 0
												+ height));

						} else {
								progressPatch.draw(canvas, new RectF(consumedWidth, 0, screenWidth, 0
												+ height));
						}

						paint.setColor(backgroundColor);
						canvas.drawRect(consumedWidth + currentSegment, 0, consumedWidth
										+ currentSegment + segmentSpacing, 0 + height, paint);

						// span carries the live width into the cursor position and the limit
						// checks; it stays 0 while paused.
						span = currentSegment;

				}

				// display the tick
				paint.setColor(tipColor);
				// Visibility flips once per blinkInterval, for example on for 500 ms and then off
				// for 500 ms, as long as frames keep coming.
				if (t - lastBlinkTime >= blinkInterval) {
						blinkOn = !blinkOn;
						lastBlinkTime = System.currentTimeMillis();
				}
				if (blinkOn) {
						// while recording the cursor follows the current segment, otherwise it stays at the end of the finished segments
						if (state == RecordState.START) {
								// While recording, the cursor sits after the live take plus one
								// gap.
								indicatorPatch.draw(canvas, new RectF(consumedWidth + span + segmentSpacing, 0,
												consumedWidth + span + indicatorWidth + segmentSpacing, 0
																+ height));

						} else {
								indicatorPatch.draw(canvas, new RectF(consumedWidth, 0, consumedWidth + indicatorWidth, 0
												+ height));

								// While paused, reachedMax follows whether the finished segments
								// and their gaps fill the screen. This check runs only on frames
								// where the cursor is visible.
								if (consumedWidth >= screenWidth) {
										reachedMax = true;
								} else {
										reachedMax = false;
								}
						}
				}

				// check if the max recording time has been reached

				if (consumedWidth + span >= maxDuration * scale) {
						if (progressListener != null) {
								if (!reachedMax) {
										progressListener.onMaxReached();
										reachedMax = true;
								}
						} else {
								reachedMax = true;
						}
				} else if (consumedWidth + span >= minDuration * scale) {
						// check if the min recording time has been reached
						if (consumedWidth + span < maxDuration * scale) {
								// Between the minimum and the maximum, reachedMin ends up true
								// whether or not a listener is set.
								if (progressListener != null) {
										if (!reachedMin) {
												reachedMin = true;
										}
								} else {
										reachedMin = true;
								}
						}
				} else {
						// Below the minimum, for example after segments are removed, reachedMin is
						// cleared again.
						reachedMin = false;
				}

				// Each draw requests the next one, so the progress and the blink keep moving until
				// stopAnimating breaks the loop.
				if (animating) {
						invalidate();
				}
		}
}
