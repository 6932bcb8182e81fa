/*
 * Holds a title, description and thumbnail URL in the nested mutable Params bean. Each field
 * starts null, and the setters store values without checks.
 */
package cn.com.prinofen.mvclip.wxapi;

public final class WXEntryParams {
	
	public static final class Params {
		
		private String title;
		
		private String thumbUrl;
		
		private String description;

		public final String getThumbUrl() {
			return thumbUrl;
		}

		public final void setThumbUrl(String thumbUrl) {
			this.thumbUrl = thumbUrl;
		}
		
		public final String getTitle() {
			return title;
		}

		public final void setTitle(String title) {
			this.title = title;
		}
		public final String getDescription() {
			return description;
		}

		public final void setDescription(String description) {
			this.description = description;
		}
	}
}
