/*
 * Holds one video's display data: title, cover, playback url, counts, and lists of labels and
 * actors, mostly through plain getters and setters. It is Serializable, but the cover bitmap is
 * transient, so a deserialized copy has a null image and keeps only coverUrl. setImage recycles
 * the cover it replaces. setLabels and setActors parse ";"-separated text into lists that are
 * reused across calls.
 */
package cn.com.prinofen.mvclip.control.view;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 视频模型数据
 *
 */
public final class VideoInfo implements Serializable {

	private int count;// 视频计数
	private String title;// 视频标题
	private int duration;// 视频长度
	private String subtitle;// 字幕
	private transient Bitmap image;// 封面
	private String coverUrl;// 封面URL
	private String url;// 视频播放地址
	private String extra;// 存储一些额外的数据
	
	private String tag = null; //显示视频类型
	private ArrayList<String> labels = null; //显示视频标签
	private ArrayList<String> actors = null; //显示视频演员;
	private String singer = null; //显示音乐视频的歌手；
	private int playCount = 0; //显示点击率
	private String author;     //显示作者
	private int commentCount = 0; //显示评论数
	private int level = 0;        // 等级属性
	private String videoId = null;
	private String desc = null;

	public String getTitle() {
		return title;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * 替换封面，旧的封面会被回收
	 */
	public void setImage(Bitmap image) {
		// The old bitmap is recycled before the new one is stored, so any other holder of the old
		// bitmap can no longer draw it.
		if (this.image != null && !this.image.isRecycled()) {
			this.image.recycle();
			this.image = null;
		}
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	/**
	 * @return the image
	 */
	public Bitmap getImage() {
		return image;
	}

	public void setPlayCount(int playCount) {
		this.playCount = playCount;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getSinger() {
		return singer;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getPlayCount() {
		return playCount;
	}

	/**
	 * 以";"分隔的标签
	 */
	public void setLabels(String labels) {
		// The list is created on the first call and cleared on later ones, so getLabels returns
		// null only before the first call. Null or empty input leaves the list empty.
		if (this.labels == null) {
			this.labels = new ArrayList<String>();
		} else {
			this.labels.clear();
		}
		if(!TextUtils.isEmpty(labels)){
		// String.split drops trailing empty pieces: "a;b;" gives a and b, and "a;;b" keeps an
		// empty label between them. ";" alone gives no pieces, so the else branch stores the raw
		// ";" as a single label.
		String[] labelArray = labels.split(";");
		if (labelArray != null && labelArray.length > 0) {
			for (int i = 0; i < labelArray.length; i++) {
				this.labels.add(labelArray[i]);
			}
		} else {
			this.labels.add(labels);
		}
		}
	}

	public String getTag() {
		return tag;
	}

	/**
	 * 以";"分隔的演员
	 */
	public void setActors(String actors) {
		// Parses the same way as setLabels, into the actors list.
		if (this.actors == null) {
			this.actors = new ArrayList<String>();
		} else {
			this.actors.clear();
		}
		if(!TextUtils.isEmpty(actors)){
			String[] actorsArray = actors.split(";");
			if (actorsArray != null && actorsArray.length > 0) {
				for (int i = 0; i < actorsArray.length; i++) {
					this.actors.add(actorsArray[i]);
				}
			} else {
				this.actors.add(actors);
			}
		}
	}

	public String getVideoId() {
		return videoId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	/**
	 * Returns the internal list itself, which the next setLabels clears and refills in place.
	 */
	public ArrayList<String> getLabels() {
		return labels;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public ArrayList<String> getActors() {
		return actors;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getCount() {
		return count;
	}

	public String getDesc() {
		return desc;
	}

}
