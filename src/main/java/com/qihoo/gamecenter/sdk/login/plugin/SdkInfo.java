/*
 * Publishes the SDK version, build number and product type as mutable static fields.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * 本类记录当前SDK版本信息。
 */
public final class SdkInfo {
	public static String version = "1.0.4";
	public static int buildNumber = 244;
	public static String productType = "SOCIAL_PAY";
}
