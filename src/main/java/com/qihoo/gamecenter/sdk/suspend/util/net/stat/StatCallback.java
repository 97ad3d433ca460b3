package com.qihoo.gamecenter.sdk.suspend.util.net.stat;

/**
 * 图标下载结果: 成功时 dir 为缓存文件路径, type 为 0
 */
public interface StatCallback {
	void onStat(String dir, String url, int type);
}
