/*
 * Groups static configuration strings: fragment tags, server URLs built from configurable hosts,
 * and storage names and keys. Host values come from JVM system properties with built-in defaults,
 * and the URL fields are derived from them once.
 */
package cn.com.prinofen.mvclip.common;

public final class AppConstants {
	
	public static final class FragmentTags {
		/**
		 * The first two values are spelled 'fargment', so look tags up through these fields rather
		 * than retyping them.
		 */
		public static String fragmentTabTag = "fargment_tab";
		public static String fragmentPopupTag = "fargment_popup";
		public static String fragmentTabPopupTag = "fragment_tab_popup";
			
	}
    
    public static final class ApiUrls {
        public static String host = System.getProperty("mvclip.api.host", "http://203.0.113.10");
        /**
         * These URLs are concatenated once at class initialization, so reassigning host afterwards
         * leaves them unchanged.
         */
        public static String apiBaseUrl = host + "/snsvideo/api/";
        public static String shareUrl = host + "/snsvideo/share";
        public static String playUrl = host + "/snsvideo/anonvideo/play";
        public static String counterUrl = host + "/snsvideo/api/resource/counter";
        public static String resourceGetUrl = host + "/snsvideo/api/resource/get";
        public static String resourceListUrl = host + "/snsvideo/api/resource/list";

        /**
         * Reads the same property as host, so the two hosts differ only when that property is
         * unset.
         */
        public static String fallbackHost = System.getProperty("mvclip.api.host", "http://203.0.113.11");
        public static final String dapRecvUrl = fallbackHost + "/dap/recvdata.da";

        /**
         * WeChat's sign-in web API, where WeixinLoginHandler exchanges the code for a token and the user.
         */
        public static String weixinHost = System.getProperty("mvclip.weixin.host", "https://api.weixin.qq.com");
        
        public static String apiVersion = "1.0";
        /**
         * The oauth_version that OAuthRequestSigner sends.
         */
        public static String oauthUrl = "1.0";

        public static final String[] trustedDomains = {
                "short.example",
                "i.portal.example","i2.portal.example","i3.portal.example",
                "i.func.example"
        };
    }
    
    /**
     * Changing any of these values makes lookups that use the old value miss.
     */
    public static final class StorageKeys {
    	public static String thumbDir = "thumb";
        public static String videoDir = "video";

        public static String shareThumbName = "renrelor_post.jpg";

        public static String userLoginInfoKey = "USER_LOGIN_INFO";
        public static String schoolLoginInfoKey = "SCHOOL_LOGIN_INFO";
        public static String schoolDetailInfoKey = "SCHOOLDTL_INFO";
        public static String firstOpenKey = "is_first_open_v1000"; 
    }
}
