package com.zentero.qcoinpay;

final class SdkConfig {
	/** sent with the SMS code request */
	static String version = "1.0.4";
	/** the folder of the pages' images, ending in a separator (an asset path of the plug-in) */
	static String resDir = "";

	private SdkConfig() {
	}
}
