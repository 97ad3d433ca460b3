/*
 * Mutable static settings: debug and test flags plus base addresses for the main, comment, CDN,
 * fallback CDN and operations servers. defaultCdnUrl copies cdnUrl once at class initialization,
 * so later assignments to cdnUrl leave it unchanged.
 */
package com.qihoo.gamecenter.sdk.suspend.config;

public class ServerConfig {

	/**
	 * 是否debug模式，正式版本置为false
	 */
	public static boolean isDebug = false;
	/**
	 * 是否为测试环境
	 */
	public static boolean isTest = false;
	/**
	 * 默认域名
	 */
	public static String gcServerUrl = "http://main.service.example/";
	/**
	 * 评论地址
	 */
	public static String commentServerUrl = "http://reviews.service.example/";
	
	/**
	 * cdn服务器地址
	 */
	public static String cdnUrl = "http://files.service.example/";
	
	/**
	 * 备用cdn下载地址
	 */
	public static String fallbackCdnUrl = "http://files.service.example/";

	/**
	 * 默认cdn地址，初始值同cdnUrl
	 */
	public static String defaultCdnUrl = cdnUrl;
	
	/**
	 * 运营平台地址
	 */
	public static String nextServerUrl = "http://ops.service.example/";
}
