/*
 * Follow button that shows either a text label or a progress spinner inside an inflated layout.
 * initView builds it with the not-followed text from an HTML string resource, and setState
 * switches between the label, the spinner and hiding the whole button.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;

/**
 * 类描述:用户关注按钮
 */

public class ConcernButton extends RelativeLayout
{
    /** 该view的文本内容 */
    private TextView textView;

    /** 关注请求 */
    private ProgressBar progressBar;

    public ConcernButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public ConcernButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView()
    {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.ui_concern_layout, null);
        textView = (TextView) v.findViewById(R.id.concern_btn_text);
        // Html.fromHtml lets the resource string carry simple HTML markup.
        textView.setText(Html.fromHtml(getContext().getResources().getString(R.string.concern_not)));

        progressBar = (ProgressBar) v.findViewById(R.id.concern_btn_progressBar);
        addView(v, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * 设置按钮状态
     * 
     * @param state 关注状态,state=0正常状态 state=1隐藏状态 state=2请求状态
     */
    public final void setState(int state)
    {
        // Values other than 0, 1 and 2 change nothing; state 1 uses INVISIBLE, so the button keeps
        // its space in the layout.
        switch (state)
        {
            case 0:
                textView.setVisibility(View.VISIBLE);
                // The spinner is set INVISIBLE rather than GONE, so it keeps its space in the
                // layout.
                progressBar.setVisibility(View.INVISIBLE);
                setVisibility(View.VISIBLE);
                break;
            case 1:
                setVisibility(View.INVISIBLE);
                break;
            case 2:
                textView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 设置文本内容
     */
    public final void setText(CharSequence text)
    {
        textView.setText(text);
    }
}
