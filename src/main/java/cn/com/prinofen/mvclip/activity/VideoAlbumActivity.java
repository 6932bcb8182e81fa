/*
 * Lists the device's video albums. initData wires up the title bar, list and empty view, and
 * initEvents starts LoadAlbumTask, which loads videos through the shared MediaSelector off the
 * main thread and groups them by folder. Tapping an album opens VideoChooseActivity with the
 * folder name and key, which it uses to read that folder from the same MediaSelector instance.
 * onPause clears the adapter's image cache, and onDestroy clears the adapter and the selector's
 * loaded videos.
 */
package cn.com.prinofen.mvclip.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.adapter.VideoAlbumAdapter;
import cn.com.prinofen.mvclip.control.view.CommonTitleView;
import cn.com.prinofen.mvclip.protocol.models.MediaModel;
import cn.com.prinofen.mvclip.util.MediaSelector;

import java.util.LinkedHashMap;

/**
 * 视频相册列表
 */
public class VideoAlbumActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, CommonTitleView.TitleClickListener {

    private ListView albumListView;
    /**
     * Shared MediaSelector instance; VideoChooseActivity reads the folders it loads.
     */
    private MediaSelector albumManager;
    private VideoAlbumAdapter albumAdapter;
    private TextView emptyView;
    private CommonTitleView titleView;

    @Override
    protected final void initViews() {
        setContentView(R.layout.activity_album_listview);
    }

    @Override
    public final void onTitleClick(int id) {
        switch (id) {
            case 0:
                this.finish();
                break;
        }
    }

    @Override
    protected final void initData() {
        titleView = (CommonTitleView) findViewById(R.id.common_title_view);
        titleView.setClickListener(this);
        titleView.setTitle(R.string.home_page_name_album);
        // 默认隐藏
        emptyView = (TextView) findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);
        albumListView = (ListView) findViewById(R.id.local_album_listview);
        albumListView.setOnItemClickListener(this);
    }

    @Override
    protected final void initEvents() {
        albumManager = MediaSelector.getInstance();
        new LoadAlbumTask().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (albumAdapter != null) {
            albumAdapter.clearAll();
        }
        // Clears the videos held by the shared selector once this list closes.
        albumManager.clearVideos();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The folder name is shown as the next screen's title, and the key is used to look up its
        // videos.
        String name = albumAdapter.getAlbumFolder(position);
        String path = albumAdapter.getAlbumKey(position);
        Intent intent = new Intent(this, VideoChooseActivity.class);
        intent.putExtra("video_album_name", name);
        intent.putExtra("video_album_path", path);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (albumAdapter != null) {
            // Drops cached images whenever the list leaves the foreground.
            albumAdapter.clearImageCache();
        }
    }

    /**
     * Loads and groups videos on a background thread and builds the list on the main thread. The
     * outer map is keyed by album, and the inner map holds each album's videos.
     */
    private final class LoadAlbumTask extends
            AsyncTask<Void, Void, LinkedHashMap<String, LinkedHashMap<String, MediaModel>>> {
        @Override
        protected final LinkedHashMap<String, LinkedHashMap<String, MediaModel>> doInBackground(
                Void... params) {
            // Returns null if loading fails; onPostExecute then leaves the list empty and the
            // empty view hidden.
            boolean loadOk = albumManager.loadVideos(VideoAlbumActivity.this);
            if (loadOk) {
                return albumManager.getVideoFolders();
            } else {
                return null;
            }
        }

        @Override
        protected final void onPostExecute(
                LinkedHashMap<String, LinkedHashMap<String, MediaModel>> result) {
            super.onPostExecute(result);
            if (result != null) {
                // An empty but successful load shows the empty view with an icon above an
                // HTML-formatted message.
                if (result.size() == 0) {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                        String addPicString = null;
                        if (!TextUtils.isEmpty(addPicString)) {
                            emptyView.setText(addPicString);
                        } else {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.my_video_empty);
                            emptyView.setCompoundDrawablesWithIntrinsicBounds(
                                    null, drawable, null, null);
                            String videoNoList = getResources().getString(
                                    R.string.video_list_empty);
							emptyView.setText(Html.fromHtml(videoNoList));
                        }
                    }

                    return;
                }
                // The adapter is created only when at least one album exists.
                albumAdapter = new VideoAlbumAdapter(VideoAlbumActivity.this,
                        result);
                albumListView.setAdapter(albumAdapter);
            }
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();
        }
    }
}
