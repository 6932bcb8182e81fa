/*
 * Log messages indexed by BeautifyInitializer's initStatus codes 0 to 4.
 */
package cn.com.prinofen.mvclip.beautify;

public interface InitMessages {

	public static final String[] messages = { "初始化成功",
				"没有外部存储卡", "外部存储不足","未知原因初始化失败", "资源文件复制失败" };

}
