/*
 * Supplies fixed integer view ids for the floating window, the expanded menu, the menu items and
 * the settings screen, each derived from a name string. Because String.hashCode is defined by the
 * language, each id has the same value on every run and device, and abs flips negative hashes to
 * positive.
 */
package com.qihoo.gamecenter.sdk.suspend.ids;

public final class ViewIds {

    /**
     * 悬浮窗
     */
    public static int layoutFloating = abs("layout_floating".hashCode());
    public static int baseFloatingLayout = abs("base_floating_layout".hashCode());
    public static int rotateIconView = abs("rotate_icon_view".hashCode());
    public static int baseIconView = abs("base_icon_view".hashCode());

    /**
     * 展开菜单
     */
    public static int layoutFloatingMenu = abs("layout_floating_menu".hashCode());
    public static int iconListViewMenu = abs("icon_list_view_menu".hashCode());
    public static int baseFloatingLayoutMenu = abs("base_floating_layout_menu".hashCode());
    public static int moreMenuItem = abs("more_menu_item".hashCode());

    public static int menuItem1 = abs("menu_item_1".hashCode());
    public static int menuItem2 = abs("menu_item_2".hashCode());
    public static int menuItem3 = abs("menu_item_3".hashCode());
    public static int menuItem4 = abs("menu_item_4".hashCode());
    public static int menuItem5 = abs("menu_item_5".hashCode());

    /**
     * floating item 参数
     */
    public static final int floatingItemLayout = abs("floating_item_layout".hashCode());
    /**
     * These ids are final, unlike the ones above, which can be reassigned at run time.
     */
    public static final int imageIconView = abs("image_icon_view".hashCode());
    public static final int redPointView = abs("red_point_view".hashCode());
    public static final int imageIconText = abs("image_icon_text".hashCode());

    /**
     * 功能设置参数
     */
    public static final int settingLayout = abs("setting_layout".hashCode());
    public static final int closeSettingView = abs("closeSettingView".hashCode());
    public static final int settingScrollLayout = abs("settingScollLayout".hashCode());
    public static final int hideAllLayout = abs("hideAllLayout".hashCode());
    public static final int showRaiderTv = abs("showRaiderTv".hashCode());
    public static final int hideTips = abs("hideTips".hashCode());
    public static final int showHideAllOn = abs("show_hide_all_on".hashCode());
    public static final int showHideAllOff = abs("show_hide_all_off".hashCode());

    public static final int settingItemIcon = abs("settingItemIcon".hashCode());
    public static final int settingItemText = abs("settingItemText".hashCode());
    public static final int settingItemCheckOn = abs("setting_item_check_on".hashCode());
    public static final int settingItemCheckOff = abs("setting_item_check_off".hashCode());

    private static int abs(int v) {
        // Example: a hash of -5 becomes 5. Integer.MIN_VALUE has no positive counterpart, so
        // negating it overflows and it stays negative.
        return v < 0 ? -v : v;
    }
}
