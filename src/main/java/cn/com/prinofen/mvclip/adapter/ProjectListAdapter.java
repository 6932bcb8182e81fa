/*
 * Backs a scrolling list of projects, each shown either as a row with an inline video player and a
 * strip of thumbnails or, when the project has no videos, as a compact text row. Each Project is
 * wrapped in a ProjectItem that keeps per-row state: the selected video index, the video count and
 * the concern flags. createView builds a ViewHolder whose child views carry tags pointing back to
 * it, bindView fills it from the item at a position, and the click and completion handlers find
 * their item again through the holder's position. UserManager reports concern changes through
 * onStatusChanged, which updates matching items and posts a refresh on the handler. The
 * constructor registers the adapter with the user and project managers, and onDetach releases
 * both.
 */
package cn.com.prinofen.mvclip.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.common.AppContext;
import cn.com.prinofen.mvclip.common.ObserverRegistry;
import cn.com.prinofen.mvclip.common.StatusObserver;
import cn.com.prinofen.mvclip.control.view.VideoItemOptionsView;
import cn.com.prinofen.mvclip.control.view.VideoItemOptionsView.OnExpandChangeListener;
import cn.com.prinofen.mvclip.control.view.VideoListCallback;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView;
import cn.com.prinofen.mvclip.control.view.VideoPlayerView.OnVideoCompletionListener;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.logic.ProjectManager;
import cn.com.prinofen.mvclip.logic.UserManager;
import cn.com.prinofen.mvclip.protocol.models.BitmapResourceCache;
import cn.com.prinofen.mvclip.protocol.models.ConcerModel;
import cn.com.prinofen.mvclip.protocol.models.Project;
import cn.com.prinofen.mvclip.protocol.models.Video;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Serves two view types, chosen by whether a project had videos, and also acts as click,
 * completion, expand and status observer for the rows it creates.
 */
@SuppressLint("ResourceAsColor")
public class ProjectListAdapter extends ModelAdapter<Project> implements Callback, OnClickListener, StatusObserver,
        OnExpandChangeListener, OnVideoCompletionListener {

    /**
     * Receives the row-level actions this adapter does not handle itself: opening a project,
     * opening its owner, and toggling concern for the owner.
     */
    public static interface ProjectActionListener {

        void onProjectSelected(Project project);

        void onUserSelected(Project project);

        void onConcernToggled(Project project);
    }

    /**
     * Caches the child views of one row; the video-row fields are filled only for view type 1,
     * while the no-video layout fills just the name, empty text, diary icon, day and finish views.
     */
    final class ViewHolder {

        ImageView portrait;

        TextView userName;

        TextView projectName;

        VideoPlayerView player;

        /**
         * Four thumbnail slots but only three info texts and three flags: the fourth slot has no
         * day label and, when clicked, opens the project instead of switching video.
         */
        ImageView[] thumbs = new ImageView[4];

        View[] thumbLayouts = new View[4];

        View[] flagViews = new View[3];

        TextView[] infoTexts = new TextView[3];

        TextView updateDay;

        TextView durationDay;

        TextView updateTime;

        TextView updateTime1;

        VideoItemOptionsView optionsView;

        View concernLayout;

        TextView concernText;

        ProgressBar concernProgress;

        View videoLayout;

        View infoLayout;

        int position;

        View personalInfoLayout;

        View lineOne;

        View lineTwo;

        TextView emptyText;

        ImageView diaryIcon;

        ImageView finishIcon;
    }

    /**
     * Tag for one thumbnail layout: its fixed slot index, the owning holder, and the list
     * position, which bindView rewrites each time the row is reused.
     */
    private final class ViewTag {

        int index;

        ViewHolder holder;

        int position;

        ViewTag(int index, ViewHolder holder) {
            this.index = index;
            this.holder = holder;
        }
    }

    /**
     * Per-project row state that survives view recycling, so the chosen video and concern progress
     * are not lost when a row scrolls away.
     */
    protected final class ProjectItem {

        Project project;

        boolean showOptions;

        /**
         * Counted once at construction and recomputed only in checkItem; getItemViewType and
         * isRecyclable use this count rather than the live list size.
         */
        int videoCount;

        /**
         * Index of the video shown in the player; thumbnail clicks set it to 0..2 and checkItem
         * resets it to 0 after a deletion.
         */
        int currentIndex;

        /**
         * True when the app context reports being logged in as the project's user; bindView then
         * hides the concern button for that project.
         */
        boolean concerned;

        /**
         * Set while a concern request for the owner is in flight, so bindView shows the progress
         * bar instead of the label.
         */
        boolean concernPending;

        ProjectItem(Project project) {
            this.project = project;
            // Decided once here; a later login or logout does not update existing items until they
            // are rebuilt by resetItems or appendItems.
            this.concerned = AppContext.getInstance().isLoggedInAs(project.getUserId());
            if (project.getVideos() != null) {
                this.videoCount = project.getVideos().size();
            }
        }
    }

    private Calendar calendar = Calendar.getInstance();
    private Context context;
    /**
     * Built with this adapter as callback; it is used only to post refresh runnables, so
     * notifyDataSetChanged runs on the thread that created the adapter.
     */
    private Handler handler;
    private List<ProjectItem> items;
    private Drawable defaultPortrait;
    private BitmapResourceCache bitmapCache;

    private Drawable likedIcon;
    private Drawable likeIcon;

    /**
     * Separate span objects per role, because attaching the same span object twice to one
     * Spannable moves it rather than adding a second range.
     */
    private AbsoluteSizeSpan prefixSpan16;
    private AbsoluteSizeSpan numberSpan22;
    private AbsoluteSizeSpan suffixSpan16;
    private AbsoluteSizeSpan prefixSpan18;
    private AbsoluteSizeSpan suffixSpan18;
    private AbsoluteSizeSpan numberSpan26;

    private ImageLoader imageLoader;

    private DisplayImageOptions videoCoverOptions;

    private DisplayImageOptions thumbOptions;

    private DisplayImageOptions portraitOptions;

    /**
     * When set, a project whose last video is deleted stays in the list and switches to the
     * no-video layout instead of being removed.
     */
    private boolean keepEmpty = false;

    private ProjectManager projectModel;

    private UserManager userModel;

    /**
     * Read in createView, so disableConcern must be called before rows are created for the concern
     * button to be hidden on them.
     */
    private boolean concernEnabled = true;

    private ProjectActionListener itemActionListener;

    /**
     * Handed to each options view when its row is created, so setPlayerController has to run
     * before the first createView.
     */
    private VideoListCallback optionsListener;

    /**
     * Loads drawables, text spans and image-loading options once, so bindView only looks them up;
     * also registers this adapter with the user and project managers.
     */
    public ProjectListAdapter(Context context) {
        this.context = context;
        items = new ArrayList<ProjectItem>();
        handler = new Handler(this);
        projectModel = AppContext.getInstance().getAccountManager().getProjectManager();
        userModel = AppContext.getInstance().getAccountManager().getUserManager();
        // Paired with the release calls in onDetach; status updates from UserManager reach
        // onStatusChanged only while registered.
        userModel.init(this);
        projectModel.init(this);
        defaultPortrait = this.context.getResources().getDrawable(R.drawable.user_portrait_img);

        bitmapCache = AppContext.getInstance().getBitmapCache();
        likedIcon = this.context.getResources().getDrawable(R.drawable.icon_liked);
        // Bounds set to the drawables' minimum size, since a drawable with no bounds draws nothing
        // when it is placed without a layout pass.
        likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());
        likeIcon = this.context.getResources().getDrawable(R.drawable.icon_like);
        likeIcon.setBounds(0, 0, likeIcon.getMinimumWidth(), likeIcon.getMinimumHeight());

        prefixSpan16 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_16));
        numberSpan22 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_22));
        suffixSpan16 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_16));

        prefixSpan18 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_18));
        suffixSpan18 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_18));
        numberSpan26 = new AbsoluteSizeSpan(this.context.getResources().getDimensionPixelSize(R.dimen.px_to_dip_26));

        // getInstance is given the context before the static getImageLoader is read.
        ImageLoaderHelper.getInstance(this.context);
        imageLoader = ImageLoaderHelper.getImageLoader();
        // Portraits are rounded by the pre-processor and fall back to the default portrait for
        // empty, failed or loading images.
        portraitOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.user_portrait_img)
                .showImageOnFail(R.drawable.user_portrait_img)
                .showImageOnLoading(R.drawable.user_portrait_img)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .preProcessor(new BitmapProcessor() {

                    // Returns null when the decoded bitmap is null and otherwise the rounded copy
                    // from BitmapUtils.
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        Bitmap bit = null;
                        if (null != bitmap) {
                            bit = com.renrelor.util.BitmapUtils.toRoundBitmap(bitmap);
                        }
                        return bit;
                    }
                }).build();
        // Used for the large player cover; resetViewBeforeLoading clears a recycled view so the
        // previous row's image does not flash while the new one loads.
        thumbOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.project_list_video_color)
                .showImageOnFail(R.color.project_list_video_color)
                .showImageOnLoading(R.color.project_list_video_color).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        // Used for the small thumbnails, with the small cover drawable as the fallback for empty,
        // failed or loading images and for disabled slots.
        videoCoverOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.video_cover_small_img)
                .showImageOnFail(R.drawable.video_cover_small_img)
                .showImageOnLoading(R.drawable.video_cover_small_img).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
    }

    /**
     * Replaces the content only when the list is non-null; a null argument keeps the current
     * items. Null entries are skipped, and the caller must still trigger a refresh.
     */
    @Override
    public void resetItems(List<Project> projects) {
        if (null != projects) {
            items.clear();
            // The base adapter's visibleViews list is cleared with the items, so it does not hold
            // rows bound to projects that are gone.
            visibleViews.clear();
            for (Project project : projects) {
                if (null != project) {
                    items.add(new ProjectItem(project));
                }
            }
        }
    }

    /**
     * Must be called before checkItem removes videos for it to keep emptied projects.
     */
    public final void allowEmptyProjects() {
        keepEmpty = true;
    }

    /**
     * Adds wrapped projects after the existing ones, skipping nulls, without refreshing the list.
     */
    @Override
    public void appendItems(List<Project> projects) {
        if (null != projects) {
            for (Project project : projects) {
                if (null != project) {
                    items.add(new ProjectItem(project));
                }
            }
        }
    }

    public final void disableConcern() {
        concernEnabled = false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 1 is the video row, type 0 the no-video row; for example a project loaded with three
     * videos gets type 1 until checkItem drops its count to 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (null != items && items.get(position).videoCount > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Inflates the layout for the given type and wires listeners and tags once per row;
     * per-position data is left to bindView.
     */
    @Override
    protected final View createView(int position, int type) {
        ViewHolder holder = new ViewHolder();
        View view;
        if (type == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.item_project_list, null);

            holder.personalInfoLayout = view.findViewById(R.id.item_personal_info_layout);
            holder.diaryIcon = (ImageView) view.findViewById(R.id.imageview_new_item_project_list_diary_icon);
            holder.finishIcon = (ImageView) view.findViewById(R.id.imageview_new_item_project_list_isfinish);
            holder.portrait = (ImageView) view.findViewById(R.id.item_personal_potrait);
            holder.userName = (TextView) view.findViewById(R.id.item_personal_name);
            holder.projectName = (TextView) view.findViewById(R.id.item_personal_project_name);
            holder.player = (VideoPlayerView) view.findViewById(R.id.item_player_view);
            holder.thumbs[0] = (ImageView) view.findViewById(R.id.item_video_4_list_01);
            holder.thumbs[1] = (ImageView) view.findViewById(R.id.item_video_4_list_02);
            holder.thumbs[2] = (ImageView) view.findViewById(R.id.item_video_4_list_03);
            holder.thumbs[3] = (ImageView) view.findViewById(R.id.item_video_4_list_04);
            holder.thumbLayouts[0] = view.findViewById(R.id.item_video_4_list_01_layout);
            holder.thumbLayouts[1] = view.findViewById(R.id.item_video_4_list_02_layout);
            holder.thumbLayouts[2] = view.findViewById(R.id.item_video_4_list_03_layout);
            holder.thumbLayouts[3] = view.findViewById(R.id.item_video_4_list_04_layout);
            holder.infoTexts[0] = (TextView) view.findViewById(R.id.item_video_4_list_01_info);
            holder.infoTexts[1] = (TextView) view.findViewById(R.id.item_video_4_list_02_info);
            holder.infoTexts[2] = (TextView) view.findViewById(R.id.item_video_4_list_03_info);
            holder.flagViews[0] = view.findViewById(R.id.item_video_4_list_01_flag);
            holder.flagViews[1] = view.findViewById(R.id.item_video_4_list_02_flag);
            holder.flagViews[2] = view.findViewById(R.id.item_video_4_list_03_flag);
            holder.lineOne = view.findViewById(R.id.item_project_list_line_one);
            holder.lineTwo = view.findViewById(R.id.item_project_list_line_two);
            holder.optionsView = (VideoItemOptionsView) view.findViewById(R.id.item_options_layout);
            holder.updateDay = (TextView) view.findViewById(R.id.item_project_update_day);
            holder.durationDay = (TextView) view.findViewById(R.id.item_project_duration_day);
            holder.updateTime = (TextView) view.findViewById(R.id.item_project_update_time);
            holder.updateTime1 = (TextView) view.findViewById(R.id.item_project_update_time1);
            holder.concernLayout = view.findViewById(R.id.item_project_concern_layout);
            holder.concernText = (TextView) view.findViewById(R.id.item_project_concern_text);
            holder.concernProgress = (ProgressBar) view.findViewById(R.id.item_project_concern_progressBar);
            holder.videoLayout = view.findViewById(R.id.item_video_4_list_layout);
            holder.infoLayout = view.findViewById(R.id.item_prject_info_layout);

            // All four thumbnail layouts share one listener, which tells them apart by the ViewTag
            // set below.
            holder.thumbLayouts[0].setOnClickListener(itemClickListener);
            holder.thumbLayouts[1].setOnClickListener(itemClickListener);
            holder.thumbLayouts[2].setOnClickListener(itemClickListener);
            holder.thumbLayouts[3].setOnClickListener(itemClickListener);
            // The player's tag is the holder, so onCompleted can find the row that finished
            // playing.
            holder.player.setCompletionListener(this);
            holder.portrait.setOnClickListener(this);
            holder.userName.setOnClickListener(this);
            // With concern disabled the button is hidden for good in this view, since bindView
            // only shows it again when concernEnabled is true.
            if (concernEnabled) {
                holder.concernLayout.setOnClickListener(this);
                holder.concernLayout.setTag(holder);
                holder.concernLayout.setEnabled(true);
            } else {
                holder.concernLayout.setVisibility(View.GONE);
            }

            holder.thumbLayouts[0].setTag(new ViewTag(0, holder));
            holder.thumbLayouts[1].setTag(new ViewTag(1, holder));
            holder.thumbLayouts[2].setTag(new ViewTag(2, holder));
            holder.thumbLayouts[3].setTag(new ViewTag(3, holder));
            holder.optionsView.setExpandListener(this);
            // Passes whatever controller setPlayerController stored so far; a later call does not
            // reach rows already created.
            holder.optionsView.setActionListener(optionsListener);
            holder.player.setTag(holder);
        } else {
            // The no-video layout wires no listeners; only its text and icon views are looked up.
            view = LayoutInflater.from(context).inflate(R.layout.item_project_list_no_videos, null);
            holder.emptyText = (TextView) view.findViewById(R.id.item_empty_text);
            holder.projectName = (TextView) view.findViewById(R.id.item_personal_project_name);
            holder.diaryIcon = (ImageView) view.findViewById(R.id.imageview_new_item_project_list_diary_icon);
            holder.updateDay = (TextView) view.findViewById(R.id.item_project_update_day);
            holder.durationDay = (TextView) view.findViewById(R.id.item_project_duration_day);
            holder.finishIcon = (ImageView) view.findViewById(R.id.imageview_new_item_project_list_isfinish);
        }
        // Written here and again in bindView; the click handlers rely on this to map a view back
        // to its item.
        holder.position = position;
        view.setTag(holder);
        return view;
    }

    /**
     * Fills a row from the item at the position; the video branch needs a video at currentIndex,
     * and otherwise the no-video fields are filled.
     */
    @Override
    protected final void bindView(int position, View view, int type) {
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.position = position;
        ProjectItem item = items.get(position);
        List<Video> list = item.project.getVideos();
        // The currentIndex check guards the list lookup below; for example with two videos and
        // currentIndex 2 the video branch is skipped.
        if (type == 1 && list.size() > 0 && list.size() > item.currentIndex) {
            // Rows with a player are recorded in the base adapter's visibleViews list.
            visibleViews.add(view);

            Video config = list.get(item.currentIndex);
            ((ViewTag) holder.thumbLayouts[0].getTag()).position = position;
            ((ViewTag) holder.thumbLayouts[1].getTag()).position = position;
            ((ViewTag) holder.thumbLayouts[2].getTag()).position = position;
            ((ViewTag) holder.thumbLayouts[3].getTag()).position = position;
            // The player shows the selected video, and its cover comes from that video's thumbnail
            // URL.
            holder.player.setVideo(config);
            imageLoader.displayImage(config.getUrlThumbRes().getUrl(),
                    holder.player.getThumbImage(), thumbOptions);
            holder.userName.setText(item.project.getUserName());
            if (1 == item.project.getStatus()) {
                item.project.getPerfect();
            }
            holder.projectName.setText(item.project.getProjectName());
            // Durations under 366 days show as "/N 天" with N in italics; longer ones show the
            // unlimited label instead of a number.
            if (item.project.getDurationDay() < 366) {
                holder.updateDay.setText(String.valueOf(item.project.getCurrentDay()));
                holder.durationDay.setText(Html.fromHtml("/<i>" + item.project.getDurationDay() + "</i> 天"));
            } else {
                holder.updateDay.setText(String.valueOf(item.project.getCurrentDay()));
                holder.durationDay.setText("/无限天");
            }

            // The relative time first comes from the selected video's creation time;
            // highlightVideo below sets it again for the same index.
            holder.updateTime.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(new Date(config.getCreateTime())));
            // Project name, owner, portrait and concern state are copied into the Video so the
            // options view can show them from the video alone.
            config.setProjectName(item.project.getProjectName());
            config.setUserName(item.project.getUserName());
            config.setPortrait(item.project.getUserPotrait());
            config.setIsConcerned(item.project.getIsConcerned());
            holder.optionsView.bindVideo(config, item.showOptions);
            imageLoader.displayImage(item.project.getUserPotraitRes().getUrl(),
                    holder.portrait, portraitOptions);
            holder.portrait.setTag(holder);
            holder.userName.setTag(holder);
            // The concern button appears only when concern is enabled, the project reports not
            // concerned, and the project is not the logged-in user's own.
            if (concernEnabled && 0 == item.project.getIsConcerned() && !item.concerned) {
                holder.concernLayout.setVisibility(View.VISIBLE);
                holder.concernLayout.setEnabled(true);
                if (item.concernPending) {
                    holder.concernProgress.setVisibility(View.VISIBLE);
                    holder.concernText.setVisibility(View.INVISIBLE);
                } else {
                    holder.concernProgress.setVisibility(View.INVISIBLE);
                    String string = context.getResources().getString(R.string.concern_not);
                    holder.concernText.setText(Html.fromHtml(string));
                    holder.concernText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.concernLayout.setVisibility(View.GONE);
            }
            // Public projects show the option actions and no diary icon; any other value hides the
            // actions and shows the private icon.
            int isPublic = item.project.getIsPublic();
            if (isPublic == 1) {
                holder.optionsView.setActionsHidden(false);
                holder.diaryIcon.setVisibility(View.GONE);
            } else {
                holder.optionsView.setActionsHidden(true);
                holder.diaryIcon.setVisibility(View.VISIBLE);
                holder.diaryIcon.setImageResource(R.drawable.diary_icon_private);
            }
            // Status 1 shows a finish icon, the perfect variant when getPerfect returns 1; status
            // 0 hides it, and other statuses leave the icon as the recycled row had it.
            if (item.project.getStatus() == 1) {
                if (item.project.getPerfect() == 1) {
                    holder.finishIcon.setImageResource(R.drawable.diary_finish_perfect);
                    holder.finishIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.finishIcon.setImageResource(R.drawable.diary_finish);
                    holder.finishIcon.setVisibility(View.VISIBLE);
                }
            } else if (item.project.getStatus() == 0) {
                holder.finishIcon.setVisibility(View.GONE);
            }
            List<Video> vs = item.project.getVideos();
            TextView[] textViewArray = holder.infoTexts;
            int textsCount = 0;
            // Fills the three day labels; slots beyond the video count are disabled and reset. For
            // example with two videos, slots 0 and 1 get labels and covers while slot 2 is
            // disabled, gets the fallback cover and is cleared.
            for (TextView textViews : textViewArray) {
                if (textsCount < item.videoCount) {
                    Video video = item.project.getVideos().get(textsCount);
                    int currentDay = video.getCurrentDay();
                    SpannableStringBuilder string = new SpannableStringBuilder("第 " + currentDay
                            + " 天");
                    int length = string.length();
                    // For "第 5 天" (length 5) the spans cover 0..1 for the first character, 2..3
                    // for the number and 4..5 for the last; for "第 12 天" the number span is 2..4.
                    string.setSpan(prefixSpan16, 0, 1, 0x00000021);
                    string.setSpan(numberSpan22, 2, length - 2, 0x00000021);
                    string.setSpan(suffixSpan16, length - 1, length, 0x00000021);
                    textViews.setText(string);
                    holder.thumbLayouts[textsCount].setEnabled(true);
                    imageLoader.displayImage(vs.get(textsCount).getUrlThumbRes().getUrl(),
                            holder.thumbs[textsCount], videoCoverOptions);
                } else {
                    holder.thumbLayouts[textsCount].setEnabled(false);
                    // Passing a null URI makes the image loader show the empty-URI drawable, so a
                    // reused slot does not keep another project's cover.
                    imageLoader.displayImage(null, holder.thumbs[textsCount], videoCoverOptions);
                    textViews.setText("");
                }
                textsCount++;
            }
            // The player overlay uses the larger 18/26/18 spans for the selected video's day.
            holder.player.setInfoText(buildDayLabel(item.project.getVideos()
                    .get(item.currentIndex).getCurrentDay()));
            // Highlighting uses currentIndex, so a row that scrolls back into view still marks the
            // video the user picked.
            highlightVideo(holder, items.get(position).currentIndex);
            // Each visibility is reset first because recycled rows may come from a category 1
            // project that hid these parts.
            holder.personalInfoLayout.setVisibility(View.VISIBLE);
            holder.videoLayout.setVisibility(View.VISIBLE);
            holder.updateTime1.setVisibility(View.GONE);
            holder.infoLayout.setVisibility(View.VISIBLE);
            holder.lineOne.setVisibility(View.VISIBLE);
            holder.lineTwo.setVisibility(View.VISIBLE);
            // Category 1 rows keep only the header and player: the thumbnail strip, info block and
            // dividers are hidden and the player's day label is cleared.
            if (1 == item.project.getCategory()) {
                holder.videoLayout.setVisibility(View.GONE);
                holder.infoLayout.setVisibility(View.GONE);
                holder.lineOne.setVisibility(View.GONE);
                holder.lineTwo.setVisibility(View.GONE);
                holder.player.setInfoText((CharSequence) null);
            }
        } else {
            holder.projectName.setText(item.project.getProjectName());
            // The private icon is only ever made visible here; public projects leave it as the
            // layout or recycled row had it.
            if (item.project.getIsPublic() != 1) {
                holder.diaryIcon.setVisibility(View.VISIBLE);
                holder.diaryIcon.setImageResource(R.drawable.diary_icon_private);
            }
            if (item.project.getDurationDay() < 366) {
                holder.updateDay.setText(String.valueOf(item.project.getCurrentDay()));
                holder.durationDay.setText(Html.fromHtml("/<i>" + item.project.getDurationDay() + "</i> 天"));
            } else {
                holder.updateDay.setText(String.valueOf(item.project.getCurrentDay()));
                holder.durationDay.setText("/无限天");
            }
            if (item.project.getStatus() == 1) {
                if (item.project.getPerfect() == 1) {
                    holder.finishIcon.setImageResource(R.drawable.diary_finish_perfect);
                    holder.finishIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.finishIcon.setImageResource(R.drawable.diary_finish);
                    holder.finishIcon.setVisibility(View.VISIBLE);
                }
                // With status 1 an empty project reads as expired; with status 0 it reads as
                // having no uploaded video yet.
                if (item.project.getVideos() == null || item.project.getVideos().size() == 0) {
                    holder.emptyText.setText("已过期");
                }
            } else if (item.project.getStatus() == 0) {
                holder.finishIcon.setVisibility(View.GONE);
                if (item.project.getVideos() == null || item.project.getVideos().size() == 0) {
                    holder.emptyText.setText("还没有上传过视频");
                }
            }
        }
    }

    @Override
    protected final int getPlayerViewId() {
        return R.id.item_player_view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public void onAttached() {

    }

    /**
     * Dispatches portrait, name and concern clicks; it relies on a listener set through
     * setItemActionListener, as none is checked here.
     */
    @Override
    public void onClick(View view) {
        // Every view registered here carries its ViewHolder as tag: the concern layout from
        // createView, portrait and name from bindView.
        final ViewHolder holder = (ViewHolder) view.getTag();
        if (view.getId() == R.id.item_personal_potrait) {
            itemActionListener.onUserSelected(items.get(holder.position).project);
        } else if (view.getId() == R.id.item_personal_name) {
            itemActionListener.onUserSelected(items.get(holder.position).project);
        } else if (view.getId() == R.id.item_project_concern_layout) {
            // The button is disabled around the callback so a second tap cannot fire while the
            // listener runs; it is re-enabled right after the call returns.
            holder.concernLayout.setEnabled(false);
            ProjectItem item = items.get(holder.position);
            itemActionListener.onConcernToggled(item.project);
            holder.concernLayout.setEnabled(true);
        }

    }

    public final void setItemActionListener(ProjectActionListener listener) {
        this.itemActionListener = listener;
    }

    /**
     * Runs when a row's player finishes; it finds the row through the player's tag and refreshes
     * the play count in the options view.
     */
    @Override
    public final void onCompleted(final VideoPlayerView player) {
        final ViewHolder holder = (ViewHolder) player.getTag();
        ProjectItem item = items.get(holder.position);
        // Guards against a currentIndex that no longer fits after videos were removed.
        if (item.currentIndex < item.project.getVideos().size()) {
            Video video = item.project.getVideos().get(item.currentIndex);
            video.getPlayTimes();
            holder.optionsView.refreshPlayTimes();
        }
    }

    /**
     * Shared by every thumbnail layout; the ViewTag gives both the clicked slot and the row
     * position set in bindView.
     */
    private final OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public final void onClick(View view) {
            ViewTag tag = (ViewTag) view.getTag();
            ProjectItem item = items.get(tag.position);
            // the first three thumbnails switch the playing video, the fourth opens the project
            if (3 != tag.index) {
                // Nothing happens when the slot is already selected or has no video; for example
                // clicking slot 2 of a two-video project is ignored.
                if (item.currentIndex != tag.index && item.videoCount > tag.index) {
                    item.currentIndex = tag.index;
                    Video config = item.project.getVideos().get(item.currentIndex);
                    tag.holder.player.setVideo(config);
                    imageLoader.displayImage(config.getUrlThumbRes().getUrl(),
                            tag.holder.player.getThumbImage(), thumbOptions);
                    tag.holder.player.setInfoText(buildDayLabel(config.getCurrentDay()));
                    // The new player controller is made the active one so playback control follows
                    // the switched video.
                    AppContext.getInstance().getAccountManager().getPlaybackController()
                            .setActiveController(tag.holder.player.getController());
                    highlightVideo(tag.holder, tag.index);
                    // Same copying as in bindView, so the options view shows the project data for
                    // the newly selected video.
                    config.setProjectName(item.project.getProjectName());
                    config.setUserName(item.project.getUserName());
                    config.setPortrait(item.project.getUserPotrait());
                    config.setIsConcerned(item.project.getIsConcerned());
                    tag.holder.optionsView.bindVideo(config, item.showOptions);
                }
            } else {
                // Slot 3 is the only path to onProjectSelected, and it is skipped when no listener
                // is set.
                if (null != itemActionListener) {
                    itemActionListener.onProjectSelected(item.project);
                }
            }

        }
    };

    /**
     * Gives every slot the normal background except vIndex, updates the relative time for that
     * video, and shows only its flag; a vIndex of 3 highlights the fourth slot but shows no flag.
     */
    private void highlightVideo(ViewHolder holder, int vIndex) {
        View[] thumbLayouts = holder.thumbLayouts;
        int index = 0;
        for (View view : thumbLayouts) {
            if (index != vIndex) {
                view.setBackgroundResource(R.drawable.video_small_normal_bg);
            } else {
                view.setBackgroundResource(R.drawable.video_small_bg);
            }
            index++;
        }
        // The time is updated only when a video exists at vIndex; otherwise the previous text
        // stays.
        if (items.get(holder.position).videoCount > vIndex) {
            Video video = items.get(holder.position).project.getVideos().get(vIndex);
            holder.updateTime.setText(com.renrelor.util.DisplayUtils.formatRelativeTime(new Date(video
                    .getCreateTime())));
        }
        // Only three flags exist, so the loop stops at 3 instead of using the thumbnail count.
        for (int i = 0; i < 3; i++) {
            holder.flagViews[i].setVisibility(View.INVISIBLE);
            if (i == vIndex) {
                holder.flagViews[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds without refreshing; the caller decides when to notify.
     */
    protected final void addItem(ProjectItem item) {
        items.add(item);
    }

    /**
     * Reacts only to UserManager events of types 6 and 4. Each branch updates every item owned by
     * the given user and posts a refresh only when at least one item matched.
     */
    @Override
    public final void onStatusChanged(ObserverRegistry model, int extra, byte type, byte status,
            Object data) {
        // For type 6 the data is the user id string: status 1 marks the request pending, status 2
        // sets concern to 0, status 3 sets it to 1.
        if ((model instanceof UserManager) && type == 6) {
            String uid = (String) data;
            if (status == 1) {
                if (null != items && updateConcernState(-1, uid, true)) {
                    // The refresh is posted rather than run here, so it happens on the handler's
                    // thread whichever thread delivered the status.
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (status == 2) {
                if (null != items && updateConcernState(0, uid, false)) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            } else if (status == 3) {
                if (null != items && updateConcernState(1, uid, false)) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        } else if ((model instanceof UserManager)
                && type == 4) {
            if (status == 1) {
                if (null != items) {
                    String uid = (String) data;
                    if (updateConcernState(-1, uid, true)) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else if (status == 2) {
                AppContext.getInstance().getAccountManager().getActionManager();
                Log.d("UserTarckLogic--addTrack", "fid:5001  tid:500100009" + "  value:1  type:1");
                if (null != items) {
                    // In this case the data is a ConcerModel rather than a string, and its numeric
                    // concerned uid is turned into a string to match project user ids.
                    ConcerModel concern = (ConcerModel) data;
                    String uid = String.valueOf(concern.getConcernedUid());
                    if (updateConcernState(1, uid, false)) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            } else if (status == 3) {
                if (null != items) {
                    String uid = (String) data;
                    if (updateConcernState(0, uid, false)) {
                        handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onExpandChanged(boolean expanded, VideoItemOptionsView view) {
    }

    protected final void insertItemFirst(ProjectItem item) {
        items.add(0, item);
    }

    /**
     * Removes a deleted video, or the whole project when videoId is null, and refreshes. Returns
     * true only when removing a video left the project empty; a project with no matching video
     * returns false without a refresh.
     */
    @Override
    public final boolean checkItem(String projectId, String videoId) {
        boolean flag = false;

        Iterator<ProjectItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            ProjectItem item = iterator.next();
            // Only the first project with this id is handled; every later path returns or breaks
            // out of the loop.
            if (!item.project.getProjectId().equals(projectId))
                continue;
            if (videoId != null) {
                Iterator<?> videoIterator = item.project.getVideos().iterator();
                while (videoIterator.hasNext()) {
                    Video video = (Video) videoIterator.next();
                    if (!video.getVideoId().equals(videoId))
                        continue;
                    // Removing from the list being iterated is safe here only because the method
                    // returns right after, before the iterator advances again.
                    item.project.getVideos().remove(video);
                    item.videoCount = item.project.getVideos().size();
                    if (item.videoCount == 0) {
                        flag = true;
                    }
                    // For example a single-video project losing that video gives flag true and is
                    // removed unless allowEmptyProjects was called; a category 1 project is
                    // removed after any deletion.
                    if (item.project.getCategory() == 1 || (flag && !keepEmpty)) {
                        removeItem(item);
                    }
                    // Reset so the player index cannot point past the shortened list, which would
                    // make bindView drop to the no-video branch.
                    item.currentIndex = 0;
                    notifyDataSetChanged();
                    return flag;
                }
                return flag;
            } else {
                // Removal is followed directly by break, so the iterator is not used after the
                // list changed.
                removeItem(item);
                notifyDataSetChanged();
                break;
            }
        }
        return flag;
    }

    /**
     * Marks a video as praised and raises its count by one; a video already praised is left
     * unchanged, so repeated calls count once.
     */
    @Override
    public final void notifyItem(String projectId, String videoId) {
        Video video = findVideo(projectId, videoId);
        if (null != video && 0 == video.getIsPraised()) {
            video.setIsPraised(1);
            video.setPraiseCounter(video.getPraiseCounter() + 1);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks in the first project whose id matches and stops there, returning null if that project
     * lacks the video; null entries in the video list are skipped.
     */
    private Video findVideo(String projectId, String videoId) {
        Video v = null;
        if (null != items) {
            search: for (ProjectItem holder : items) {
                if (holder.project.getProjectId().equals(projectId)) {
                    List<Video> list = holder.project.getVideos();
                    if (null != list) {
                        for (Video video : list) {
                            if (null != video && video.getVideoId().equals(videoId)) {
                                v = video;
                                break search;
                            }
                        }
                    }
                    break;
                }
            }
        }
        return v;
    }

    /**
     * Finds the matching project's video by its video URL, raises its share counter by one and
     * posts a refresh; the search ends at the first project with the same id even when no URL
     * matches.
     */
    @Override
    public final void play(Video video) {

        Video v = null;
        if (null != items && null != video) {
            search: for (ProjectItem holder : items) {
                List<Video> list = holder.project.getVideos();
                if (holder.project.getProjectId().equals(video.getProjectId())) {
                    for (Video item : list) {
                        if (item.getUrl_video().equals(video.getUrl_video())) {
                            v = item;
                            int shareCounter = v.getShareCounter();
                            v.setShareCounter(shareCounter + 1);
                            handler.post(new Runnable() {

                                @Override
                                public final void run() {
                                    notifyDataSetChanged();
                                }
                            });
                            break search;
                        }
                    }
                    break search;
                }

            }
        }

    }

    /**
     * Only rows with videos are reported as recyclable, the same test that chooses view type 1.
     */
    @Override
    protected final boolean isRecyclable(int position) {
        if (null != items) {
            return items.get(position).videoCount > 0;
        }
        return false;
    }

    /**
     * Undoes the registrations made in the constructor before the base adapter detaches.
     */
    @Override
    public void onDetach() {
        projectModel.release(this);
        userModel.release(this);
        super.onDetach();
    }

    /**
     * Removes without refreshing; checkItem notifies after calling it.
     */
    protected void removeItem(ProjectItem item) {
        items.remove(item);
    }

    /**
     * Inverse of notifyItem: clears the praised flag and lowers the count by one only when the
     * video is currently praised.
     */
    @Override
    public final void updateItem(String projectId, String videoId) {
        Video video = findVideo(projectId, videoId);
        if (null != video && 1 == video.getIsPraised()) {
            video.setIsPraised(0);
            video.setPraiseCounter(video.getPraiseCounter() - 1);
            notifyDataSetChanged();
        }
    }

    @Override
    public final void setPlayerController(VideoListCallback listener) {
        this.optionsListener = listener;
    }

    @Override
    public boolean handleMessage(Message message) {
        return true;
    }

    /**
     * Applies to every item owned by uid, since one user may own several listed projects; a
     * concern of -1 changes only the pending flag. Returns whether any item matched, so callers
     * skip needless refreshes.
     */
    private synchronized boolean updateConcernState(int concern, String uid, boolean pending) {
        boolean b = false;
        for (ProjectItem holder : items) {
            if (holder.project.getUserId().equals(uid)) {
                holder.concernPending = pending;
                if (-1 != concern) {
                    holder.project.setIsConcerned(concern);
                }
                b = true;
            }
        }
        return b;
    }

    /**
     * Builds the player's day label with the larger spans; for day 7, "第 7 天" has length 5, so the
     * number span covers 2..3.
     */
    private SpannableStringBuilder buildDayLabel(int cd) {
        String tmp = "第 " + cd + " 天";
        SpannableStringBuilder ss = new SpannableStringBuilder(tmp);
        int len = ss.length();
        ss.setSpan(prefixSpan18, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(numberSpan26, 2, len - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(suffixSpan18, len - 1, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Swaps in prepared items and refreshes; a null list leaves the content as it is.
     */
    protected final synchronized void replaceProjectItems(List<ProjectItem> list) {
        if (null != list) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the items without a refresh and without clearing visibleViews, unlike resetItems.
     */
    protected final void clearItems() {
        items.clear();
    }
}
