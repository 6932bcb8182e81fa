/*
 * Shows user search results, one row per SearchUser, with a portrait, the name and three counts.
 * Portraits load through the shared Universal Image Loader. The options show the default portrait
 * drawable while loading, for an empty URI and on failure, and a pre-processor passes each decoded
 * bitmap through BitmapUtils.toRoundBitmap. setUsers replaces the list reference and appendUsers
 * adds to the current list; both then call notifyDataSetChanged. The scroll listener methods do
 * nothing.
 */
package cn.com.prinofen.mvclip.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.prinofen.mvclip.R;
import cn.com.prinofen.mvclip.image.ImageLoaderHelper;
import cn.com.prinofen.mvclip.protocol.models.SearchUser;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索用户搜索结果的适配器
 * 
 */
public final class SearchUserAdapter extends BaseAdapter implements
		AbsListView.OnScrollListener {

	private ImageLoader imageLoader;
	private Context context;
	private List<SearchUser> users = new ArrayList<SearchUser>();
	private Bitmap defaultBitmap;
	private DisplayImageOptions displayOptions;

	public SearchUserAdapter(Context context) {
		this.context = context;
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.user_portrait_img);
		ImageLoaderHelper.getInstance(context);
		imageLoader = ImageLoaderHelper.getImageLoader();
		// The preProcessor runs before a bitmap enters the memory cache. The cache therefore holds
		// the processed bitmap, and rows that hit the cache reuse it without processing it again.
		// A null source is passed on as null.
		displayOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.user_portrait_img)
				.showImageOnFail(R.drawable.user_portrait_img)
				.showImageOnLoading(R.drawable.user_portrait_img)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.preProcessor(new BitmapProcessor() {
					@Override
					public Bitmap process(Bitmap source) {
						if (source != null) {
							return com.renrelor.util.BitmapUtils.toRoundBitmap(source);
						} else {
							return null;
						}
					}
				}).build();
	}

	public void setUsers(List<SearchUser> users) {
		if (users != null) {
			// The caller's list becomes the backing store, so later appendUsers calls write into
			// it.
			this.users = users;
			this.notifyDataSetChanged();
		}
	}

	public void appendUsers(List<SearchUser> users) {
		if (users != null) {
			// A null list is ignored, but an empty one still triggers a refresh.
			this.users.addAll(users);
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchUserHolder holder;
		if (convertView == null) {
			holder = new SearchUserHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_user, null);
			holder.portrait = (ImageView) convertView
					.findViewById(R.id.search_user_portrait);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.search_user_name);
			holder.concernCountText = (TextView) convertView
					.findViewById(R.id.search_user_concern_num);
			holder.projectCountText = (TextView) convertView
					.findViewById(R.id.search_user_project_num);
			holder.videoCountText = (TextView) convertView
					.findViewById(R.id.search_user_video_num);
			convertView.setTag(holder);
		} else {
			holder = (SearchUserHolder) convertView.getTag();
		}

		SearchUser user = users.get(position);
		// displayImage runs on every bind, so a recycled row requests the new user's portrait and
		// shows the placeholder until it arrives.
		imageLoader.displayImage(user.getPortrait(), holder.portrait, displayOptions);
		holder.nameText.setText(user.getUserName());
		// The fans count fills the concern text. The project and video counts follow as they are,
		// with no cap applied.
		holder.concernCountText.setText(context.getResources().getString(
				R.string.search_user_concern_num, user.getFansCounts()));
		holder.projectCountText.setText(context.getResources().getString(
				R.string.search_user_project_num, user.getProjectCounts()));
		holder.videoCountText.setText(context.getResources().getString(
				R.string.search_user_video_num, user.getVideocounter()));

		return convertView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Holds the five child views, looked up once per inflated row and stored as the row's tag.
	 */
	final class SearchUserHolder {
		ImageView portrait;
		TextView nameText;
		TextView concernCountText;
		TextView projectCountText;
		TextView videoCountText;
	}
}
