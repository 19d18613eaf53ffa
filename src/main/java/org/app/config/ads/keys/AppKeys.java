/*
 * Holds two public, mutable static app ID strings with equal values.
 */
package org.app.config.ads.keys;

public final class AppKeys {
	public static String appId = "YOUR_APP_ID";
	public static String appIdBackup = "YOUR_APP_ID";
}
