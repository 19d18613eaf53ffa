/*
 * Collects package identifiers of widely used sharing, messaging and store apps as public static
 * String fields, which can be reassigned because none is declared final.
 */
package org.galmerix.lib.share;

/**
 * The Class SharePackages.
 */
public final class SharePackages {
	/**
	 * Each value is a platform application package identifier, not a display name.
	 */
	public static String googlePlayPackage = "com.android.vending";
	public static String instagramPackage = "com.instagram.android";
	public static String facebookPackage = "com.facebook.katana";
	public static String twitterPackage = "com.twitter.android";
	public static String linePackage = "jp.naver.line.android";
	public static String whatsappPackage = "com.whatsapp";
	public static String tumblrPackage = "com.tumblr";
	public static String weiboPackage = "com.sina.weibo";
	public static String qqPackage = "com.tencent.mobileqq";
	public static String qzonePackage = "com.qzone";

	public static String wechatPackage = "com.tencent.mm";
	public static String youtubePackage = "com.google.android.youtube";
}
