/*
 * Per-video panel: a foldable section with a description and a label sits above an action bar with
 * like, comment, share, more and play-count views. bindVideo fills every view from a Video. It
 * must run before any click, refreshPlayTimes or addCommentCount, since those read the stored
 * video. Clicks are routed to the VideoListCallback, and a like toggle changes local state only
 * when the callback returns true. The description's check box switches between 2 and 10 lines and
 * is shown only while TextOverFlowedTextView reports overflow.
 */
package cn.com.prinofen.mvclip.control.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.control.widget.TextOverFlowedTextView;
import cn.com.prinofen.mvclip.protocol.models.Video;

public class VideoItemOptionsView extends LinearLayout implements TextOverFlowedTextView.OverflowListener{

    public interface OnExpandChangeListener {
        void onExpandChanged(boolean expand, VideoItemOptionsView expandLayout);
    }

    private VideoListCallback actionListener;
    private OnExpandChangeListener expandListener;
    /**
     * Shared by all instances and loaded once with bounds set to their minimum size;
     * setCompoundDrawables draws with the bounds already set, so without them the icons would have
     * no size.
     */
    public static Drawable likedIcon;
    public static Drawable unlikedIcon;

    private TextView likeView, commentView, shareView;

    private CheckBox expandCheckBox;
    private TextView labelView;
    private View descLayout;
    private TextOverFlowedTextView descriptionView;
    private View moreView;
    private TextView playTimesView;
    private View foldableInfoView;
    private View divider1, divider2, divider3;
    private Context context;

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // With no callback set, clicks do nothing, not even the like toggle.
            if (actionListener == null)
                return;

            if (v == likeView) {
                // isPraised 0 means not liked: the callback is asked with true, and only when it
                // returns true does the state flip to 1 and the counter rise by one. Values other
                // than 0 and 1 are ignored.
                if (video.getIsPraised() == 0) { // 喜欢
                    if (true
                            == actionListener.onVideoSelected(true, video)) {
                        video.setIsPraised(1);
                        video.setPraiseCounter(video.getPraiseCounter() + 1);
                        if (video.getPraiseCounter() > 0) {
                            likeView.setText(""
                                    + video.getPraiseCounter());
                        } else {
                            likeView.setText(R.string.praise_text);
                        }

                        likeView.startAnimation(AnimationUtils.loadAnimation(
                                context, R.anim.video_zan_scale_big));
                        likeView.setCompoundDrawables(likedIcon, null, null,
                                null);
                    }
                } else if (video.getIsPraised() == 1) { // 取消喜欢
                    // Unliking asks the callback with false and only on true lowers the counter;
                    // dropping from 1 to 0 shows the praise_text placeholder instead of a number.
                    if (true
                            == actionListener.onVideoSelected(false,
                                    video)) {
                        video.setIsPraised(0);
                        video.setPraiseCounter(video.getPraiseCounter() - 1);
                        if (video.getPraiseCounter() > 0) {
                            likeView.setText(""
                                    + video.getPraiseCounter());
                        } else {
                            likeView.setText(R.string.praise_text);
                        }

                        likeView.startAnimation(AnimationUtils.loadAnimation(
                                context, R.anim.video_zan_scale_big));
                        likeView.setCompoundDrawables(unlikedIcon, null, null,
                                null);
                    }
                }
            } else if (v.getId() == R.id.item_options_more) {
                actionListener.onVideoClick(video);
            } else if (v.getId() == R.id.item_options_share) {
            	actionListener.canDownload(video);
            } else if(v == labelView) {
                actionListener.onLabelClick(video.getLabelDetail());
            } else if(v == commentView) {
            	actionListener.canPlay(video);
            }
        }
    };
	/**
	 * Null until bindVideo runs.
	 */
	private Video video;

    public VideoItemOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        // Both layouts are inflated with a null root; the foldable info is added first, so in this
        // vertical layout it sits above the action bar.
        View actionView = LayoutInflater.from(context).inflate(R.layout.video_item_options, null);
        foldableInfoView = LayoutInflater.from(context).inflate(R.layout.layout_video_info_foldable, null);
        addView(foldableInfoView);
        addView(actionView);

        likeView = (TextView) actionView.findViewById(R.id.item_options_like);
        commentView = (TextView) actionView
                .findViewById(R.id.item_options_comment);
        shareView = (TextView) actionView.findViewById(R.id.item_options_share);
        moreView = actionView.findViewById(R.id.item_options_more);
        playTimesView = (TextView) actionView.findViewById(R.id.item_play_times);
        divider1 = actionView.findViewById(R.id.line_video_item_options_line1);
        divider2 = actionView.findViewById(R.id.line_video_item_options_line2);
        divider3 = actionView.findViewById(R.id.line_video_item_options_line3);
        likeView.setOnClickListener(clickListener);
        commentView.setOnClickListener(clickListener);
        shareView.setOnClickListener(clickListener);
        moreView.setOnClickListener(clickListener);

        // Only likedIcon is checked because both icons are loaded together.
        if (likedIcon == null) {
            likedIcon = context.getResources().getDrawable(R.drawable.icon_liked);
            likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(),
            		likedIcon.getMinimumHeight());
            unlikedIcon = context.getResources().getDrawable(R.drawable.icon_like);
            unlikedIcon.setBounds(0, 0, unlikedIcon.getMinimumWidth(),
                unlikedIcon.getMinimumHeight());
        }
        
        descriptionView = (TextOverFlowedTextView) foldableInfoView
                .findViewById(R.id.video_info_tv);
        expandCheckBox = (CheckBox) foldableInfoView
                .findViewById(R.id.video_info_cb);
        labelView = (TextView) foldableInfoView.findViewById(R.id.video_info_label_tv);
        descLayout = foldableInfoView.findViewById(R.id.video_info_des_layout);

        labelView.setOnClickListener(clickListener);

        descriptionView.setOverflowListener(this);
        expandCheckBox
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // Expanded allows 10 lines and shows the up icon; collapsed allows 2 with
                        // the down icon. The listener then receives the new state together with
                        // this view.
                        if (isChecked) {
                            descriptionView.setMaxLines(10);
                            expandCheckBox.setBackgroundResource(R.drawable.icon_up);
                        } else {
                            descriptionView.setMaxLines(2);
                            expandCheckBox.setBackgroundResource(R.drawable.icon_down);
                        }
                        if (expandListener != null) {
                            expandListener.onExpandChanged(isChecked,
                                    VideoItemOptionsView.this);
                        }
                    }
                });
    }

    /**
     * Counts up to 9999 print as-is, and negatives too. From 10000 the count is shown in units of
     * 10000 with the 万 suffix, plus one truncated decimal when the remainder exceeds 999. For
     * example, 12345 gives head 1, low 2345, decimal (12345 / 1000) % 10 = 2, so "1.2万"; 10500 has
     * low 500, so "1万".
     */
    private static String formatCount(int count) {
        String str=null;
        
        if( count>9999 ) {
            int head=count/10000;
            int low=count % 10000;
            
            if( low>999 ) {
                int decimal = (count / 1000) % 10;
                str = head+"."+decimal+"万";                   
            } else {
                str = head+"万";
            }        
        } else {
            str = String.valueOf(count);
        }
        return str;
    }

    public final void refreshPlayTimes() {
        // Play count is the video's own playTimes plus the playCount of getUrlVideoRes, the same
        // sum bindVideo shows.
        playTimesView.setText(formatCount(video.getPlayTimes() + video.getUrlVideoRes().getPlayCount()));
    }

    /**
     * num may be negative; a total of zero or less shows the video_detail_comment placeholder
     * instead of a number.
     */
    public final void addCommentCount(int num) {
        video.setCommentcounter(video.getCommentCounter() + num);
        if(video.getCommentCounter() > 0) {
            commentView.setText(formatCount(video.getCommentCounter()));
        } else {
            commentView.setText(R.string.video_detail_comment);
        }
    }

    public final void setExpandListener(OnExpandChangeListener expandListener) {
        this.expandListener = expandListener;
    }

    public final void setActionListener(VideoListCallback listener) {
        actionListener = listener;
    }

    public final void bindVideo(Video video, boolean expand) {
        boolean hasDescOrLabel = false;
        // The expand state is applied only when there is a description; setChecked fires the
        // check-box listener only if the checked state actually changes.
        if(!TextUtils.isEmpty(video.getDescription())) {
            hasDescOrLabel = true;
            descLayout.setVisibility(View.VISIBLE);
            descriptionView.setText(video.getDescription());
            expandCheckBox.setChecked(expand);
        } else {
            descLayout.setVisibility(View.GONE);
        }

        if(video.getLabelDetail() != null) {
            hasDescOrLabel = true;
            labelView.setVisibility(View.VISIBLE);
            labelView.setText(video.getLabelDetail().getName());
        } else {
            labelView.setVisibility(View.GONE);
        }
        // The foldable section is hidden entirely when the video has neither a description nor a
        // label.
        foldableInfoView.setVisibility(hasDescOrLabel ? View.VISIBLE : View.GONE);

        this.video = video;
        if (this.video.getIsPraised() == 1) {// 1：喜欢；0：未喜欢
            likeView.setCompoundDrawables(likedIcon, null, null, null);
        } else {
            likeView.setCompoundDrawables(unlikedIcon,
                    null, null, null);
        }

        // The like count is printed raw, while share and comment counts go through formatCount;
        // 12345 likes show "12345" but 12345 shares show "1.2万".
        if (this.video.getPraiseCounter() > 0) {
            likeView.setText(""
                    + this.video.getPraiseCounter());
        } else {
            likeView.setText(R.string.praise_text);
        }
        
        if(this.video.getShareCounter() > 0) {
            shareView.setText(formatCount(this.video.getShareCounter()));
        } else {
            shareView.setText(R.string.hundred_share);
        }
        
        if(this.video.getCommentCounter() > 0) {
            commentView.setText(formatCount(this.video.getCommentCounter()));
        } else {
            commentView.setText(R.string.video_detail_comment);
        }
        
        playTimesView.setText(formatCount(this.video.getPlayTimes() + this.video.getUrlVideoRes().getPlayCount()));
    }

    public final void setActionsHidden(boolean hidden) {
        // INVISIBLE keeps the hidden views' space, so the layout does not shift; moreView,
        // playTimesView and divider3 are left as they are.
        if(hidden) {
            likeView.setVisibility(View.INVISIBLE);
            shareView.setVisibility(View.INVISIBLE);
            divider1.setVisibility(View.INVISIBLE);
            divider2.setVisibility(View.INVISIBLE);
            commentView.setVisibility(View.INVISIBLE);
        } else {
            likeView.setVisibility(View.VISIBLE);
            shareView.setVisibility(View.VISIBLE);
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.VISIBLE);
            commentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onOverflowChanged(boolean overflow) {
        // INVISIBLE rather than GONE keeps the check box's space, so the description row does not
        // reflow when overflow changes.
        expandCheckBox.setVisibility(overflow ? View.VISIBLE : View.INVISIBLE);
    }
}
