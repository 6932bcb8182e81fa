/*
 * Backs a comment list: each row shows a round portrait, the commenter name as a tappable span, a
 * relative time, a delete button and the comment text, with a tappable replied-to name when the
 * comment is a reply. Every row view is tagged with its Comment, so the spans and onClick read the
 * Comment back from the tapped view and pass it to the CommentActionListener. A comment whose id
 * equals its publish time counts as pending: getLastCommentId skips it, its delete button is
 * hidden, and updateComment later swaps it for the result. Reply-name spans are driven by
 * CommentLinkMovement, which sends press and release to the span's onSpanTouch; name spans use the
 * stock link movement.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.UpdateAppearance;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.CommentManager.PendingComment;
import cn.com.prinofen.mvclip.protocol.models.Comment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public final class CommentListAdapter extends BaseAdapter implements View.OnClickListener {
    /**
     * Every call site checks for a null listener first, so with no listener set, taps do nothing.
     */
    public static interface CommentActionListener {
        void onContentClick(Comment comment);

        void onUserClick(String userId, String userName, String userPortrait);

        void deleteComment(Comment comment);
    }

    private Context context;
    private List<Comment> comments;
    private CommentLinkMovement linkMovement;
    private ClickableSpan userSpan;
    private CommentClickSpan replySpan;
    private ImageLoader imageLoader;
    /**
     * Package-private so the anonymous spans built in the constructor can read the current
     * listener when a touch happens, not when they are built.
     */
    CommentActionListener listener;
    private DisplayImageOptions displayOptions;
    /**
     * Read once from resources and shared by both spans as their text color.
     */
    int highlightColor;

    public final void setListener(CommentActionListener listener) {
        this.listener = listener;
    }

    public CommentListAdapter(Context context) {
        this.context = context;

        this.linkMovement = new CommentLinkMovement();
        // Each single call on this list is locked on its own; no method here holds the lock across
        // several calls, such as clear then addAll in setComments.
        this.comments = Collections.synchronizedList(new ArrayList<Comment>());
        this.highlightColor = context.getResources().getColor(R.color.main_orange_color);

        // The returned instance is dropped; the call comes first so the static getImageLoader runs
        // after the helper has been obtained with this context.
        ImageLoaderHelper.getInstance(context);
        this.imageLoader = ImageLoaderHelper.getImageLoader();
        // Uses the same default portrait while loading, on failure and for an empty URI. Bitmaps
        // are cached in memory and on disk and decoded as RGB_565, and each one is made round
        // before caching.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_portrait_img)
                .showImageOnFail(R.drawable.user_portrait_img)
                .showImageOnLoading(R.drawable.user_portrait_img).cacheInMemory(true)
                .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .preProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // A null or recycled bitmap gives null instead of being rounded.
                        return bmp == null || bmp.isRecycled() ? null : com.renrelor.util.BitmapUtils.toRoundBitmap(bmp);
                    }
                }).build();
        // Not a ClickableSpan, so the stock LinkMovementMethod ignores it; only
        // CommentLinkMovement finds it and calls onSpanTouch. The pressed flag lives in this one
        // span object, which every row shares.
        this.replySpan = new CommentClickSpan() {
            boolean pressed;

            @Override
            public boolean onSpanTouch(View widget, MotionEvent event) {
                // The return value is ignored by CommentLinkMovement, which consumes the event
                // itself.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        this.pressed = true;
                        return false;
                    case MotionEvent.ACTION_UP:
                        if (listener != null) {
                            // The widget is the content TextView, whose tag getView sets to the
                            // row's Comment.
                            Comment comment = (Comment) widget.getTag();
                            listener.onUserClick(String.valueOf(comment.getReplyToUserId()),
                                    comment.getReplyToUserName(), null);
                        }
                    // ACTION_UP falls through to here, so pressed is cleared after the listener is
                    // told.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_HOVER_EXIT:
                        this.pressed = false;
                        return false;
                    default:
                        return false;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // While pressed, the span gets a solid background behind the name; a bgColor of 0
                // removes it.
                if (pressed) {
                    ds.bgColor = 0xFFBEC0C8;
                } else {
                    ds.bgColor = 0;
                }
                ds.setColor(highlightColor);
                ds.setUnderlineText(false);
            }
        };
        // Handled by the stock LinkMovementMethod on the name view; it reports the commenter's id,
        // name and portrait, taking the Comment from the name view's tag.
        this.userSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    Comment comment = (Comment) widget.getTag();
                    listener.onUserClick(String.valueOf(comment.getCommenterUserId()),
                            comment.getCommenterUserName(), comment.getCommenterUserPortrait());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(highlightColor);
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * Gives 0 when the list is empty or its last row is pending. Example: id 55 with publish time
     * 1234 returns 55; id 1234 with publish time 1234 returns 0.
     */
    public final long getLastCommentId() {
        if (comments.size() > 0) {
            Comment last = comments.get(comments.size() - 1);
            boolean isPending = last.getCommentId() == last.getPublishTime();
            return isPending ? 0 : last.getCommentId();
        } else {

            return 0;
        }
    }

    /**
     * The pending row is found with indexOf, so by equals. Nothing changes if there is no result
     * yet or the pending row is no longer in the list, for example after removeComment.
     */
    public final void updateComment(PendingComment pComment) {
        Comment newComment = pComment.getResult();
        int index = comments.indexOf(pComment.getComment());
        if (newComment != null && index != -1) {
            this.comments.set(index, newComment);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Index 0 puts the new comment in the top row; null is ignored without a refresh.
     */
    public void prependComment(Comment comment) {
        if (comment != null) {
            this.comments.add(0, comment);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Null is ignored and the current rows stay; an empty list clears the rows and notifies.
     */
    public void setComments(List<Comment> comments) {
        if (comments != null) {
            this.comments.clear();
            this.comments.addAll(comments);
            this.notifyDataSetChanged();
        }
    }

    /**
     * Only the first equal entry is removed; a comment not in the list gives no refresh.
     */
    public void removeComment(Comment comment) {
        int position = this.comments.indexOf(comment);
        if (position != -1) {
            this.comments.remove(position);
            this.notifyDataSetChanged();
        }
    }

    /**
     * addAll returns false for an empty list, so an empty page causes no refresh.
     */
    public void appendComments(List<Comment> comments) {
        if (comments != null && this.comments.addAll(comments)) {
            this.notifyDataSetChanged();
        }
    }

    /**
     * One instance serves every content view, so activeSpan and pressed track a single gesture at
     * a time across all rows.
     */
    private final class CommentLinkMovement extends LinkMovementMethod {
        boolean pressed = false;
        CommentClickSpan activeSpan = null;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                MotionEvent event) {
            int action = event.getAction();
            // On a press, the touch point is turned into a text offset: subtract the padding, add
            // the scroll, then find the line and the character offset in the layout.
            if (action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // A zero-length query returns the spans covering that offset. If none is found, no
                // state is set and the event falls through to the base class.
                CommentClickSpan[] link = buffer.getSpans(off, off, CommentClickSpan.class);
                if (link.length > 0) {
                    this.activeSpan = link[0];
                    this.pressed = true;
                    // Selecting the span's range marks it as the touched link until release.
                    Selection.setSelection(buffer, buffer.getSpanStart(this.activeSpan),
                            buffer.getSpanEnd(this.activeSpan));
                }
            }
            // While a reply span is active, each event of the gesture is passed to it and
            // consumed, so the base class sees none of them.
            if (this.pressed && this.activeSpan != null) {
                this.activeSpan.onSpanTouch(widget, event);
                // Any of these actions ends the gesture: state is reset so the next press starts
                // fresh.
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                        || action == MotionEvent.ACTION_HOVER_EXIT
                        || action == MotionEvent.ACTION_OUTSIDE) {
                    this.pressed = false;
                    this.activeSpan = null;
                    Selection.removeSelection(buffer);
                }
                return true;
            }

            // Touches that miss a reply span keep the base behavior, including ClickableSpan taps
            // and scrolling.
            return super.onTouchEvent(widget, buffer, event);
        }
    }

    /**
     * UpdateAppearance makes the text view redraw through updateDrawState, which lets the pressed
     * background show.
     */
    abstract class CommentClickSpan extends CharacterStyle implements UpdateAppearance {
        public abstract boolean onSpanTouch(View widget, MotionEvent event);
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        return this.comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when rows are prepended or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder viewHolder;
        // A new row finds its views once, sends taps on five views to this adapter and keeps them
        // in a holder stored in the row's tag.
        if (convertView == null) {
            viewHolder = new CommentViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list,
                    null);
            viewHolder.portraitView = (ImageView) convertView
                    .findViewById(R.id.item_comment_list_personal_potrait);
            viewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.item_comment_list_personal_name);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.item_comment_list_time);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.item_comment_list_comment_content_tv);
            viewHolder.deleteButton = convertView.findViewById(R.id.item_comment_list_delete);
            viewHolder.portraitView.setOnClickListener(this);
            viewHolder.deleteButton.setOnClickListener(this);
            viewHolder.contentView.setOnClickListener(this);
            viewHolder.nameView.setOnClickListener(this);
            viewHolder.timeView.setOnClickListener(this);
            // Content needs the custom movement for reply spans; the name only needs the stock
            // one.
            viewHolder.contentView.setMovementMethod(this.linkMovement);
            viewHolder.nameView.setMovementMethod(LinkMovementMethod.getInstance());
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CommentViewHolder) convertView.getTag();
        }

        Comment comment = this.comments.get(position);

        // Tags are reset on every bind because a recycled row still carries the previous row's
        // Comment.
        viewHolder.contentView.setTag(comment);
        viewHolder.nameView.setTag(comment);
        viewHolder.deleteButton.setTag(comment);
        viewHolder.portraitView.setTag(comment);
        viewHolder.timeView.setTag(comment);

        String userName = comment.getCommenterUserName();
        int nameLength = userName.length();
        CharSequence nameText;
        // A trailing space is added and only the name is spanned: "Ann" becomes "Ann " with the
        // span over 0 to 3. An empty name is set as plain text with no span.
        if (nameLength > 0) {
            SpannableString spannable = new SpannableString(new StringBuilder(userName).append(" "));
            spannable.setSpan(this.userSpan, 0, nameLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            nameText = spannable;
        } else {
            nameText = userName;
        }
        viewHolder.nameView.setText(nameText);
        // The publish time is read as milliseconds since the epoch.
        viewHolder.timeView.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(new Date(comment.getPublishTime())));

        this.imageLoader.displayImage(comment.getCommenterUserPortrait(),
                viewHolder.portraitView,
                this.displayOptions);

        // Delete shows only for the signed-in user's own comments that are not pending.
        if (AppContext.getInstance().isLoggedInAs(comment.getCommenterUserId())) {
            boolean isPending = comment.getCommentId() == comment.getPublishTime();
            if (isPending)
                viewHolder.deleteButton.setVisibility(View.GONE);
            else
                viewHolder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteButton.setVisibility(View.GONE);
        }
        // A non-zero reply-to id marks a reply; its text is the two-character prefix, the name, a
        // colon, then the content. Example: name "Bo" gives a span over 2 to 4 and the colon at 4.
        // An empty name shows the content alone.
        if (comment.getReplyToUserId() != 0) {
            String replyToUserName = comment.getReplyToUserName();
            String content = comment.getComment();
            int replyNameLength = replyToUserName.length();
            CharSequence contentText;
            if (replyNameLength > 0) {
                SpannableString spannable = new SpannableString(new StringBuilder("\u56de\u590d")
                        .append(replyToUserName).append(":").append(content));
                // the span covers only the replied user's name, after the two-character prefix
                spannable.setSpan(this.replySpan, 2, replyNameLength + 2,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                contentText = spannable;
            } else {
                contentText = content;
            }
            viewHolder.contentView.setText(contentText);
        } else
            viewHolder.contentView.setText(comment.getComment());
        return convertView;
    }

    private final class CommentViewHolder {
        ImageView portraitView;
        TextView nameView;
        TextView contentView;
        TextView timeView;
        View deleteButton;
    }

    /**
     * Taps are routed by view id. Delete calls deleteComment, the portrait calls onUserClick, and
     * content, name or time call onContentClick, each with the Comment from the tapped view's tag.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.item_comment_list_delete) {
            if (this.listener != null) {
                Comment comment = (Comment) v.getTag();
                this.listener.deleteComment(comment);
            }
        } else if (v.getId() == R.id.item_comment_list_personal_potrait) {
            if (this.listener != null) {
                Comment comment = (Comment) v.getTag();
                this.listener.onUserClick(comment.getCommenterUserId(),
                        comment.getCommenterUserName(), comment.getCommenterUserPortrait());
            }
        } else if (v.getId() == R.id.item_comment_list_comment_content_tv
                || v.getId() == R.id.item_comment_list_personal_name
                || v.getId() == R.id.item_comment_list_time) {
            if (this.listener != null) {
                Comment comment = (Comment) v.getTag();
                this.listener.onContentClick(comment);
            }
        }

    }
}
