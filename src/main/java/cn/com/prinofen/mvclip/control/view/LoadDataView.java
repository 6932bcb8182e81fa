/*
 * Shows a full-size overlay that switches between a loading layout and an empty-result layout,
 * both inflated from one layout resource. The constructors inflate and wire the child views once.
 * After that, the show methods toggle the view's own visibility and its two inner layouts, and
 * record the active mode in a byte state. showLoading starts the spinning animation only after a
 * 500 ms delay, while the empty methods set text and icon before revealing the empty layout. Every
 * touch is consumed, so views beneath the overlay receive none while it shows.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class LoadDataView extends FrameLayout {

    public interface LoadDataListener {
    }

    private ImageView loadingImage;
    private ProgressBar loadingBar;
    private TextView loadingText;
    private LinearLayout loadingLayout;
    private View emptyLayout;
    private TextView emptyText;
    private ImageView emptyIcon;
    private Animation loadingAnimation;
    /**
     * Mode code: 0 after construction or hideAll, 1 after showLoading, 2 after any of the empty
     * methods.
     */
    private byte state = 0;
    private View.OnClickListener clickListener;
    private Context context;
    LoadDataListener listener;

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initViews();
    }

    public LoadDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        initViews();
    }

    private void initViews() {
        // Inflated with no parent, so the layout root's own params are ignored; the MATCH_PARENT
        // params added below make it fill this overlay.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_load_data, null);

        LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        this.addView(view, params);

        loadingImage = (ImageView) view.findViewById(R.id.loading_image);
        loadingBar = (ProgressBar) view.findViewById(R.id.loading_bar);
        loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);
        emptyLayout = view.findViewById(R.id.empty_layout);
        emptyText = (TextView) view.findViewById(R.id.empty_text);
        emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        loadingText = (TextView) view.findViewById(R.id.loading_txt);

        state = 0;
        // One listener instance is shared by the empty icon and the empty text, so tapping either
        // goes through the same path.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // the listener declares no callback
                }
            }
        };
        emptyIcon.setOnClickListener(clickListener);
        emptyText.setOnClickListener(clickListener);
        // The bar and loading text start hidden; showLoading reveals only the loading layout and
        // animates the image.
        loadingBar.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    public final void showLoading() {
        // The animation is posted 500 ms later on loadingText's handler, while the visibility
        // switch below happens at once; each call posts its own runnable and replaces
        // loadingAnimation when it runs.
        loadingText.postDelayed(new Runnable() {
            public final void run() {
                LoadDataView.this.loadingAnimation = AnimationUtils.loadAnimation(LoadDataView.this.context,
                        R.anim.loading);
                LoadDataView.this.loadingAnimation.setInterpolator(new LinearInterpolator());
                LoadDataView.this.loadingImage.startAnimation(LoadDataView.this.loadingAnimation);
            }
        }, 500L);
        this.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.state = (byte) 1;
    }

    /**
     * Text comes from a string resource, and the icon is always reset to the default no-data
     * drawable.
     */
    public final void showEmptyResId(int resId) {
        this.emptyText.setText(resId);

        this.setVisibility(View.VISIBLE);
        this.emptyIcon.setImageResource(R.drawable.error_no_data);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.state = (byte) 2;
    }

    /**
     * showEmptyText resets the icon to the default, so the custom icon must be set after it;
     * swapping these two calls would lose resId.
     */
    public final void showEmptyIcon(int resId, CharSequence content) {
        showEmptyText(content);
        this.emptyIcon.setImageResource(resId);
    }

    /**
     * Null or empty content leaves the text from an earlier call in place; only the icon and the
     * visibility change.
     */
    public final void showEmptyText(CharSequence content) {
        if (!TextUtils.isEmpty(content)) {
            this.emptyText.setText(content);
        }

        this.setVisibility(View.VISIBLE);
        this.emptyIcon.setImageResource(R.drawable.error_no_data);
        this.emptyLayout.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.state = (byte) 2;
    }

    /**
     * Only the overlay itself is hidden; the inner layouts keep their visibility until the next
     * show call sets them.
     */
    public final void hideAll() {
        this.setVisibility(View.GONE);
        this.state = (byte) 0;
    }

    /**
     * Same ordering as showEmptyIcon: the search icon overrides the default icon that
     * showEmptyResId sets.
     */
    public final void showSearchEmpty() {
        showEmptyResId(R.string.activity_history_empty);
        emptyIcon.setImageResource(R.drawable.search_no_data);
    }

    /**
     * Returning true consumes every touch that reaches the overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
