package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * 浮标事件: onEvent(1) 展开菜单, onEvent(4) 展开"更多"; onItemClick 点击菜单项
 */
public interface FloatingIconListener {
	void onEvent(int eventId);

	void onItemClick(MenuData data);

	/** 一个菜单项 */
	class MenuData {
		public int id;
		public String iconUrl;
		public Object objParam;
		public String title;
	}
}
