/*
 * Copies AppContext's dynamic resource directory once, when this class is first initialized.
 */
package cn.com.prinofen.mvclip.common;

public final class ServerConfig {
    public static final String baseUrl = AppContext.getInstance().getDynamicResourceDir();
}
