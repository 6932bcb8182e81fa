/*
 * Title bar with a left button, a center title and a right button, built from an inflated layout
 * by initViews during construction. The setters change the text, icons and colors of these views,
 * and setLeftIcon and every right-button setter also make their button visible. onClick turns a
 * tap on any of the three into one of the TitleClickListener constants and passes it to the
 * listener if one is set.
 */
package cn.com.prinofen.mvclip.control.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

public class CommonTitleView extends LinearLayout implements View.OnClickListener
{
    /**
     * The constructor's context, used to inflate the layout and resolve colors.
     */
    private Context context;

    private TextView leftButton;

    private TextView rightButton;

    private TextView titleView;

    private TitleClickListener clickListener;

    @SuppressLint("NewApi")
    public CommonTitleView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    public CommonTitleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Gray text plus the disabled state, so taps on the right button no longer reach the listener.
     */
    public final void setRightDisabled()
    {
        rightButton.setTextColor(context.getResources().getColor(R.color.titlebar_titleview_gray_color));
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setEnabled(false);
    }

    private void initViews()
    {
        View view = LayoutInflater.from(context).inflate(R.layout.view_common_title, null);

        // The bar gets a fixed height from a dimension resource and the full parent width.
        int height = getResources().getDimensionPixelSize(R.dimen.px_to_dip_72);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        addView(view, layoutParams);

        leftButton = (TextView) view.findViewById(R.id.common_title_left_btn);
        titleView = (TextView) view.findViewById(R.id.common_title_name);
        rightButton = (TextView) view.findViewById(R.id.common_title_right_btn);

        // All three views route to the one onClick, which tells them apart by id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    public final void setTitle(int resource)
    {
        titleView.setText(resource);
    }

    public final void setClickListener(TitleClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public final void setTitleText(CharSequence title)
    {
        titleView.setText(title);
    }

    public final void setLeftIcon(int resource)
    {
        Drawable drawable = getResources().getDrawable(resource);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's own
        // size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        leftButton.setCompoundDrawables(drawable, null, null, null);
        leftButton.setVisibility(View.VISIBLE);
    }

    public final void setRightText(CharSequence title)
    {
        rightButton.setText(title);
        rightButton.setVisibility(View.VISIBLE);
    }

    public final void setRightIcon(int resource)
    {
        Drawable drawable = getResources().getDrawable(resource);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The icon goes on the right side of the button's text.
        rightButton.setCompoundDrawables(null, null, drawable, null);
        rightButton.setVisibility(View.VISIBLE);
    }

    public final void setRightTextResource(int resource)
    {
        rightButton.setText(resource);
        rightButton.setVisibility(View.VISIBLE);
    }

    public final void setRightTextColor(int color)
    {
        // Takes a color resource id, not a color value.
        rightButton.setTextColor(context.getResources().getColor(color));
        rightButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v)
    {
        // Ids other than the three views are ignored, and with no listener set clicks do nothing.
        switch (v.getId())
        {
            case R.id.common_title_left_btn:
                if (clickListener != null)
                {
                    clickListener.onTitleClick(TitleClickListener.TITLE_BUTTON_LEFT);
                }
                break;
            case R.id.common_title_name:
                if (clickListener != null)
                {
                    clickListener.onTitleClick(TitleClickListener.TITLE_MIDDLE);
                }
                break;
            case R.id.common_title_right_btn:
                if (clickListener != null)
                {
                    clickListener.onTitleClick(TitleClickListener.TITLE_BUTTON_RIGHT);
                }
                break;
        }
    }

    /**
     * Receives which part of the title bar was tapped, as one of the three constants below.
     */
    public interface TitleClickListener
    {
        static final int TITLE_BUTTON_LEFT = 0;

        static final int TITLE_BUTTON_RIGHT = 1;

        static final int TITLE_MIDDLE = 2;

        void onTitleClick(int what);
    }
}
