/*
 * Keeps a round floating icon in its own overlay window and, on tap, a second overlay window
 * holding the menu items given to showMenuItems. The icon window, the Home key watcher and the
 * foreground/background receiver are created together on the first showMenuItems call and released
 * together by dismiss; later calls only replace the items and show the icon again. menuView is
 * non-null exactly while the menu is open, and every path that opens or replaces it goes through
 * hideMenu first. Menu openings and item taps are reported to the FloatingIconListener.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.home.HomeKeyWatcher;
import com.qihoo.gamecenter.sdk.suspend.ids.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.local.cache.ImageCache;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏上方的浮标与它的菜单(悬浮窗): 点浮标展开菜单, 多于 5 项时显示 4 项和"更多";
 * Home 键或游戏退到后台时隐藏, 游戏回到前台时再显示
 */
public final class FloatingIconController implements HomeKeyWatcher.HomeKeyListener {
	private final Context context;
	private final FloatingIconListener listener;
	private final WindowManager windowManager;
	private final HomeKeyWatcher homeKeyWatcher;
	/**
	 * Raw list of FloatingIconListener.MenuData; showMenuItems replaces the reference and does not
	 * copy the list.
	 */
	private List items = new ArrayList();
	private FrameLayout iconView;
	private LinearLayout menuView;
	private BroadcastReceiver topReceiver;

	public FloatingIconController(Context context, FloatingIconListener listener) {
		this.context = context;
		this.listener = listener;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		homeKeyWatcher = new HomeKeyWatcher(context);
		homeKeyWatcher.setListener(this);
	}

	public final void showMenuItems(List menuItems, com.qihoo.gamecenter.sdk.suspend.remote.AppInfo appInfo) {
		items = menuItems;
		// Closes any menu built from the old items before they are replaced.
		hideMenu();
		// Only the first call, or the first call after dismiss, builds the icon window and
		// registers the watcher and receiver, so they are not registered twice.
		if (iconView == null) {
			iconView = new FrameLayout(context);
			iconView.setId(ViewIds.layoutFloating);
			ImageView icon = new ImageView(context);
			icon.setId(ViewIds.baseIconView);
			icon.setImageDrawable(oval(0xffff8a00));
			int size = AppInfo.dipToPx(context, 48);
			iconView.addView(icon, new FrameLayout.LayoutParams(size, size));
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (menuView != null) {
						hideMenu();
					} else {
						showMenu(false);
					}
				}
			});
			windowManager.addView(iconView, windowParams(0));
			homeKeyWatcher.register();
			topReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any other action, that is the background broadcast, closes the menu and
					// hides the icon without removing its window.
					boolean onTop = "action_app_on_top".equals(intent.getAction());
					if (!onTop) {
						hideMenu();
					}
					iconView.setVisibility(onTop ? View.VISIBLE : View.GONE);
				}
			};
			IntentFilter filter = new IntentFilter("action_app_on_top");
			filter.addAction("action_app_on_background");
			context.registerReceiver(topReceiver, filter);
		}
		// Also undoes a hide done by the Home key or by the background broadcast.
		iconView.setVisibility(View.VISIBLE);
	}

	private void showMenu(boolean more) {
		hideMenu();
		menuView = new LinearLayout(context);
		menuView.setId(ViewIds.layoutFloatingMenu);
		GradientDrawable background = new GradientDrawable();
		background.setColor(0xe0333333);
		background.setCornerRadius(AppInfo.dipToPx(context, 6));
		menuView.setBackgroundDrawable(background);
		int[] ids = {ViewIds.menuItem1, ViewIds.menuItem2, ViewIds.menuItem3, ViewIds.menuItem4, ViewIds.menuItem5};
		// Paging starts above 5 items. With 7 items, page one shows items 0 to 3 plus "更多" (5
		// views) and page two shows items 4 to 6. With 5 items, all five show and there is no
		// "更多".
		boolean paged = items.size() > 5;
		List shown = !paged ? items : more ? items.subList(4, items.size()) : items.subList(0, 4);
		for (int i = 0; i < shown.size(); i++) {
			// The modulo reuses the five ids when the second page holds more than five items, for
			// example with 11 items.
			menuView.addView(itemView((FloatingIconListener.MenuData) shown.get(i), ids[i % ids.length]));
		}
		if (paged && !more) {
			FloatingIconListener.MenuData moreItem = new FloatingIconListener.MenuData();
			moreItem.title = "更多";
			menuView.addView(itemView(moreItem, ViewIds.moreMenuItem));
		}
		// Placed at x 52 dp and the same y of 80 dp as the icon, which sits at x 0, so the menu
		// opens just right of the 48 dp icon.
		windowManager.addView(menuView, windowParams(AppInfo.dipToPx(context, 52)));
		// Event 1 reports the first page and event 4 the "更多" page.
		listener.onEvent(more ? 4 : 1);
	}

	private View itemView(final FloatingIconListener.MenuData data, final int id) {
		LinearLayout item = new LinearLayout(context);
		item.setId(id);
		item.setOrientation(LinearLayout.VERTICAL);
		item.setGravity(Gravity.CENTER);
		int padding = AppInfo.dipToPx(context, 6);
		item.setPadding(padding, padding, padding, padding);
		ImageView image = new ImageView(context);
		image.setId(ViewIds.imageIconView);
		// Uses the cached bitmap when there is one; otherwise draws a colored circle, green for
		// "更多" and blue for the rest.
		Bitmap bitmap = data.iconUrl == null ? null : ImageCache.getInstance().getBitmap(data.iconUrl);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageDrawable(oval(id == ViewIds.moreMenuItem ? 0xff2f9e44 : 0xff1c7ed6));
		}
		int size = AppInfo.dipToPx(context, 36);
		item.addView(image, new LinearLayout.LayoutParams(size, size));
		TextView text = new TextView(context);
		text.setId(ViewIds.imageIconText);
		text.setTextColor(0xffffffff);
		text.setTextSize(12);
		text.setText(data.title);
		item.addView(text);
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showMenu(true) removes the current page before it adds the second one.
				if (id == ViewIds.moreMenuItem) {
					showMenu(true);
				} else {
					hideMenu();
					listener.onItemClick(data);
				}
			}
		});
		return item;
	}

	private WindowManager.LayoutParams windowParams(int x) {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// An overlay window shown above other apps. It is not focusable, so key input keeps going
		// to the game underneath.
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.RGBA_8888;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = x;
		params.y = AppInfo.dipToPx(context, 80);
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		return params;
	}

	private static GradientDrawable oval(int color) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(color);
		return drawable;
	}

	private void hideMenu() {
		// Does nothing when no menu is open, so every path can call it.
		if (menuView != null) {
			windowManager.removeView(menuView);
			menuView = null;
		}
	}

	@Override
	public void onHomePressed() {
		hideMenu();
		// The icon is hidden, not removed; the next on-top broadcast or showMenuItems call shows
		// it again.
		if (iconView != null) {
			iconView.setVisibility(View.GONE);
		}
	}

	/** 退出登录时移除浮标 */
	public final void dismiss() {
		hideMenu();
		// Resources are released only if the icon exists, so a second dismiss, or one made before
		// any showMenuItems call, only closes the menu.
		if (iconView != null) {
			windowManager.removeView(iconView);
			iconView = null;
			homeKeyWatcher.unregister();
			context.unregisterReceiver(topReceiver);
		}
	}
}
