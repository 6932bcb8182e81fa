package cn.com.prinofen.mvclip.common;

/**
 * Server addresses grouped by use.
 */
public final class UrlConfig {

    public static final class Download {
        /**
         * Resource zips (templates, soundtracks, decorations) are fetched by id from here.
         */
        public static String url = AppConstants.ApiUrls.resourceGetUrl;
    }
}
