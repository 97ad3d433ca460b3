/*
 * Builds and drives a two-tab leaderboard screen: a friend ranking tab and a worldwide ranking
 * tab, each with a list, a login hint, a loading layer and a bottom rank bar. onCreateView
 * assembles both tabs in code and tags views with numeric ids (10000xxx in the friend tab,
 * 20000xxx in the world tab). onCreateControl, the footer updaters and the append helpers later
 * look those ids up, so the two sets must stay in step. onCreateControl wires adapters, footers
 * and listeners, then refreshLoginState chooses between the login hint, an error layer or starting
 * both load tasks. Loaded pages come back through appendFriendRank and appendWorldRank, which
 * number entries, grow the adapters and fill the rank bar text; the loaded and loading flags gate
 * further loads and footer removal.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControl;
import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ActivityListener;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ListStateViews;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.BaseFriendControl;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.GlobalLoadingProgressView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineLoadingView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class FriendRankControl extends BaseFriendControl {
	/**
	 * Set to the screen title in onCreateControl only when the activity has an intent; otherwise
	 * it stays null when passed to setTitle.
	 */
	private String title;
	private ViewPagerTabView tabView;
	private ViewPagerTabView.Tab worldTab;
	private ViewPagerTabView.Tab friendTab;
	/**
	 * Both footers stay null when the network check in onCreateControl fails, and the footer
	 * updaters then do nothing.
	 */
	private View friendFooter = null;
	private View worldFooter = null;
	private ListView friendListView;
	private ListView worldListView;
	/**
	 * Containers built by createFriendRankBar and createWorldRankBar; the append helpers find
	 * their text views by id 10000075 and 20000062.
	 */
	View friendRankLabel;
	View worldRankLabel;
	RelativeLayout friendRankBar;
	RelativeLayout worldRankBar;
	/**
	 * Row counts taken from the adapters after each append; the next page is numbered from these.
	 * onRestartControl resets them to 0.
	 */
	int friendCount = 0;
	int worldCount = 0;
	/**
	 * Once a flag is true, the matching footer updater posts a removal message instead of showing
	 * or hiding the footer.
	 */
	boolean friendLoaded = false;
	boolean worldLoaded = false;
	/**
	 * While true, the matching load method starts no new task; this class only reads these flags.
	 */
	boolean friendLoading = false;
	boolean worldLoading = false;

	FriendRankListAdapter friendAdapter;
	GlobalFriendRankListAdapter worldAdapter;

	/**
	 * friendRank must be a decimal integer string when non-empty, because appendWorldRank parses
	 * it; friendRankState "0" selects the not-ranked text instead.
	 */
	String friendRank = "";
	String friendRankState = "";
	/**
	 * When empty, appendFriendRank leaves the reset countdown text unchanged.
	 */
	String rankResetInfo = "";
	int rankTimeCode = 0;

	OnlineLoadingView friendLoadingView = null;
	OnlineGlobalLoadingView worldLoadingView = null;
	/**
	 * Handed to both adapters through onImageLoaded and released in onDestroyControl after both
	 * adapters are destroyed.
	 */
	private ActivityListener.ItemActionCallback loadCallback = new ActivityListener.ItemActionCallback();
	View friendLoginHint;
	View worldLoginHint;
	
	public FriendRankControl(ActivityControl activity, Intent intent) {
		super(activity, intent);
	}

	/**
	 * Handles footer removal for the friend list. updateFriendFooter sends message 1 rather than
	 * removing the view directly, so the removal runs later on this handler's thread.
	 */
	private Handler friendHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public final void handleMessage(Message msg) {
			// Only code 1 is acted on; any other code is ignored.
			switch (msg.what) {
			case 1:
				if ((friendFooter != null) && (friendListView != null)) {
					friendListView.removeFooterView(friendFooter);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Marks the friend list as fully loaded and always returns true; later footer updates then
	 * remove the footer.
	 */
	static boolean markFriendLoaded(FriendRankControl control) {
		control.friendLoaded = true;
		return true;
	}

	static boolean markWorldLoaded(FriendRankControl control) {
		control.worldLoaded = true;
		return true;
	}

	/**
	 * Appends a page of friend entries and numbers them after the rows already shown. With
	 * friendCount 20 and a list of 10, the ranks become 21 to 30. A null entry is skipped but
	 * still uses up its number. A null list changes nothing. The adapter and friendRankLabel must
	 * already exist, which onCreateView and onCreateControl ensure.
	 */
	static void appendFriendRank(FriendRankControl control, List list) {
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				FriendInfo info = (FriendInfo) list.get(index);
				if (info != null) {
					info.rank = control.friendCount + index + 1;
				}
			}
			control.friendAdapter.appendItems(list);
			// The count is read back from the adapter instead of being summed, so it matches
			// exactly what the list holds.
			control.friendCount = control.friendAdapter.getCount();
			control.friendAdapter.notifyDataSetChanged();
			TextView rankText = (TextView) control.friendRankLabel.findViewById(10000075);
			// With "2天3小时15分钟", days is ["2", "3小时15分钟"], hours is ["3", "15分钟"] and minutes is
			// ["15"]. The text then shows 2, 3 and 15 in the highlight colour. Each unit marker
			// has to be present for these indexes to exist.
			if (!control.rankResetInfo.equals("")) {
				// reset info looks like "<days>天<hours>小时<minutes>分钟"
				String[] days = control.rankResetInfo.split("天");
				String[] hours = days[1].split("小时");
				String[] minutes = hours[1].split("分钟");
				rankText.setText(Html.fromHtml(String.format("好友排行数据将在 <font color=\"#ff7e00\">%s</font>天<font color=\"#ff7e00\">%s</font>小时<font color=\"#ff7e00\">%s</font>分钟 后重置",
						days[0], hours[0], minutes[0])));
			}
		}
	}

	/**
	 * Static bridge that exposes the private updater to callers outside the instance.
	 */
	static void updateFriendFooter(FriendRankControl control, boolean show, boolean isLoading) {
		control.updateFriendFooter(show, isLoading);
	}

	/**
	 * reset is passed through to TopRankTask. The guard only reads friendLoading; this method does
	 * not set it.
	 */
	private void loadFriendRank(boolean reset) {
		if (!friendLoading) {
			new TopRankTask(this, reset).execute();
		}
	}

	/**
	 * Drives the friend list footer. Once the list is fully loaded, the footer is removed through
	 * the handler. Otherwise show selects visibility, and isLoading picks exactly one of the
	 * loading frame (10000030) and the retry frame (10000033). The footer from
	 * ListStateViews.Factory must contain views with those ids.
	 */
	private void updateFriendFooter(boolean show, boolean isLoading) {
		// The friendCount check means nothing happens while the list is still empty, so the footer
		// keeps its current state.
		if ((friendFooter != null) && (friendCount > 0)
				&& (friendListView != null)) {
			if ((friendLoaded) && (friendHandler != null)) {
				friendHandler.sendEmptyMessage(1);
			} else if (show) {
				friendFooter.setVisibility(View.VISIBLE);
				View loadingFrame = friendFooter.findViewById(10000030);
				View retryFrame = friendFooter.findViewById(10000033);
				// The two frames always take opposite visibilities: isLoading true shows the
				// spinner row, and false shows the retry row.
				loadingFrame.setVisibility(isLoading ? View.VISIBLE : View.GONE);
				retryFrame.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
			} else {
				friendFooter.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same numbering as appendFriendRank, but for the world list: with worldCount 50 and 10
	 * entries, the ranks become 51 to 60. It then fills the world rank bar text.
	 */
	static void appendWorldRank(FriendRankControl control, List list) {
		if (list != null) {
			for (int index = 0; index < list.size(); index++) {
				FriendInfo info = (FriendInfo) list.get(index);
				if (info != null) {
					info.rank = control.worldCount + index + 1;
				}
			}
			control.worldAdapter.appendItems(list);
			control.worldCount = control.worldAdapter.getCount();
			control.worldAdapter.notifyDataSetChanged();
			TextView rankText = (TextView) control.worldRankLabel.findViewById(20000062);
			// The world bar text is built from friendRankState and friendRank. State "0" wins over
			// any rank value, and an empty friendRank with any other state leaves the text
			// unchanged.
			if (control.friendRankState.equals("0")) {
				rankText.setText("您尚未上榜，继续努力吧～");
			} else if (!control.friendRank.equals("")) {
				// A non-numeric friendRank throws NumberFormatException out of this method.
				int rank = Integer.parseInt(control.friendRank);
				rankText.setText(Html.fromHtml(String.format("您的排名：<font color=\"#ff7e00\">%s</font>",
						"No." + control.friendRank)));
				// Tiers run 1–3, 4–10, 11–20, 21–50 and 51–100, each with its own phrase. For
				// example, rank 15 gets the third phrase. Above 100, the phrase is the same text
				// used for state "0".
				rankText.append(rank <= 3 ? " 狂拽酷炫吊炸天！"
						: rank <= 10
						? " 你这么厉害，你爸妈知道吗？！"
						: rank <= 20
						? " 距离绝世高手，只差一步啦～"
						: rank <= 50 ? " 小有成就，不能松懈哦～"
						: rank <= 100 ? " 还不错，向前冲吧！"
						: " 您尚未上榜，继续努力吧～");
			}
		}
	}

	/**
	 * activity must implement ActivityCallback; otherwise the cast throws ClassCastException.
	 */
	private void notifyCallback(String state) {
		((ActivityCallback) activity).execCallback(state);
	}

	
	/**
	 * World list counterpart of friendHandler; message 1 removes worldFooter from worldListView.
	 */
	private Handler worldHandler = new Handler() {
		@Override
		@SuppressLint("HandlerLeak")
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if ((worldFooter != null) && (worldListView != null)) {
					worldListView.removeFooterView(worldFooter);
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Recolours the tab caption. It relies on createTabLabel giving the caption TextView id 1; a
	 * label built any other way would make findViewById return null.
	 */
	private ViewPagerTabView.TabStyleListener tabStyleListener = new ViewPagerTabView.TabStyleListener() {
		@Override
		public void onTabSelected(ViewPagerTabView.Tab tab) {
			// Selected tabs use the orange also used for highlights in the rank texts; unselected
			// tabs return to the grey used at creation.
			TextView txtView = (TextView)tab.label.findViewById(1);
			txtView.setTextColor(Color.parseColor("#ff7e00"));
		};
		
		@Override
		public void onTabUnselected(ViewPagerTabView.Tab tab) {
			TextView txtView = (TextView)tab.label.findViewById(1);
			txtView.setTextColor(Color.parseColor("#666666"));
		};
	};

	/**
	 * Wraps a centred caption in a FrameLayout. The caption gets id 1 so tabStyleListener can find
	 * it again, and starts in the unselected grey.
	 */
	private static View createTabLabel(Context context, String text) {
		FrameLayout container = new FrameLayout(context);
		TextView labelText = new TextView(context);
		labelText.setId(1);

		FrameLayout.LayoutParams labelTextParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelTextParams.gravity = Gravity.CENTER;
		labelText.setLayoutParams(labelTextParams);
		labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.TAB_TEXT_SIZE);
		labelText.setTextColor(Color.parseColor("#666666"));
		labelText.setText(text);
		container.addView(labelText);
		return container;
	}

	protected static void onEmptyHook() {

	}

	static void reloadClicked() {
	}

	/**
	 * Reshapes a response of the form {"data":{"all":[...]}} into {"data":[...]}. For example,
	 * {"data":{"all":[1,2]}} becomes {"data":[1,2]}. If parsing fails, "data" is missing or not an
	 * object, or "all" is absent, the input string is returned unchanged.
	 */
	static String extractAllData(String airJsonSrc) {
		try {
			JSONObject srcJsonObj = new JSONObject(airJsonSrc);
			// getJSONObject throws on a missing or non-object "data" rather than returning null;
			// the catch below turns that into returning the source.
			JSONObject dataJson = srcJsonObj.getJSONObject("data");
			if (dataJson != null) {
				JSONArray array = dataJson.optJSONArray("all");
				if (array != null) {
					JSONObject dstJsonObj = new JSONObject();
					dstJsonObj.put("data", array);

					return dstJsonObj.toString();
				}
			}
		} catch (Exception e) {

		}

		return airJsonSrc;
	}

	/**
	 * Shows the footer in its loading state and starts a reset load, but only while no friend load
	 * is marked as running.
	 */
	static void refreshFriendRank(FriendRankControl control) {
		if (!control.friendLoading) {
			control.updateFriendFooter(true, true);
			control.loadFriendRank(true);
		}
	}

	/**
	 * This one is gated on worldLoaded rather than worldLoading, so it starts only while the world
	 * list is not marked fully loaded. The reset load then goes through loadWorldRank's own
	 * worldLoading guard.
	 */
	static void refreshWorldRank(FriendRankControl control) {
		if (!control.worldLoaded) {
			control.updateWorldFooter(true, true);
			control.loadWorldRank(true);
		}
	}

	/**
	 * Paging entry points: reset is false, so the tasks presumably continue from the current
	 * counts; each still respects the loading guard.
	 */
	static void loadMoreFriendRank(FriendRankControl control) {
		control.loadFriendRank(false);
	}

	static void loadMoreWorldRank(FriendRankControl control) {
		control.loadWorldRank(false);
	}

	@Override
	protected final void onReleaseControl() {
	}

	@Override
	protected final View onCreateView(Context context) {
		// Builds both tabs entirely in code. The friend tab is added first and becomes index 0;
		// the world tab becomes index 1. onCreateControl relies on this order when calling getTab.
		RelativeLayout container = new RelativeLayout(context);

		tabView = new ViewPagerTabView(context, 0, tabStyleListener);
		
		View tabLabel = createTabLabel(context, "好友排行");
		LinearLayout content = new LinearLayout(context);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		content.setOrientation(LinearLayout.VERTICAL);
		
		FrameLayout topList = new FrameLayout(context);
		// Weight 1 lets the list area take all height left over after the fixed 40dp rank bar
		// below it.
		topList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		content.addView(topList);
		
		friendRankBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams friendRankBarParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 40));
		friendRankBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		friendRankBar.setLayoutParams(friendRankBarParams);
		content.addView(friendRankBar);

		// Must run after friendRankBar is assigned, since createFriendRankBar adds its label into
		// that field.
		createFriendRankBar(context);
		
		/**
		 * Friend list.
		 */
		DrawableLoader.getInstance(context);

		RelativeLayout listFrame = new RelativeLayout(context);
		listFrame.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listFrame.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
		ListView listView = new ListView(context);
		// 10000016 is the id onCreateControl uses to fetch this list.
		listView.setId(10000016);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.ABOVE, 10000017);
		listParams.addRule(RelativeLayout.BELOW, 10000018);
		listView.setLayoutParams(listParams);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		View emptyView = new View(context);
		emptyView.setBackgroundColor(Color.TRANSPARENT);
		// A transparent background is used as both divider and selector, so rows are separated by
		// a 1dp gap and show no highlight.
		listView.setDivider(emptyView.getBackground());
		listView.setDividerHeight(CommonUtils.scaleByDensity(context, 1));
		listView.setFadingEdgeLength(0);
		listView.setSelector(emptyView.getBackground());
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listFrame.addView(listView);

		RelativeLayout loginHint = new RelativeLayout(context);
		// onCreateControl finds this hint by 10000019 and attaches a click listener. It starts
		// hidden, and refreshLoginState shows it when there is no login cookie.
		loginHint.setId(10000019);
		loginHint.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loginHint.setBackgroundColor(Color.parseColor("#e5e5e5"));
		loginHint.setVisibility(View.GONE);
		listFrame.addView(loginHint);

		TextView loginHintText = new TextView(context);
		loginHintText.setId(10000020);
		
		RelativeLayout.LayoutParams loginHintTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		loginHintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		// Offsets are given in dp and converted with scaleByDensity, so they stay the same
		// physical size across screen densities.
		loginHintTextParams.topMargin = CommonUtils.scaleByDensity(context, 136.6f);
		loginHintText.setLayoutParams(loginHintTextParams);
		loginHintText.setCompoundDrawablePadding(CommonUtils.scaleByDensity(context, 20));
		DrawableLoader.setTextViewDrawables(loginHintText, 1073741859, 0);
		loginHintText.setGravity(Gravity.CENTER_HORIZONTAL);
		loginHintText.setText("您还没有登录，不能查看排行");
		loginHintText.setTextColor(Color.parseColor("#FF666666"));
		loginHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						SocialLoginBase.HINT_TEXT_SIZE);
		loginHint.addView(loginHintText);

		// loading view covering the list
		RelativeLayout.LayoutParams fishLoadingLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fishLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		fishLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		fishLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		fishLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		// Added last, so it draws above the list and the login hint in the RelativeLayout. The
		// four parent-align rules stretch it over the whole frame.
		View loadingLayer = ListStateViews.Factory.createLoadingView(context);
		loadingLayer.setLayoutParams(fishLoadingLayoutParams);
		listFrame.addView(loadingLayer);
				
		topList.addView(listFrame);

		ViewPagerTabView.Tab tab = new ViewPagerTabView.Tab(tabLabel, content);

		tabView.addTab(tab);
		
		// From here the world tab is built the same way as the friend tab, with ids in the
		// 20000xxx range.
		tabLabel = createTabLabel(context, "全球排行");
		
		content = new LinearLayout(context);
		content.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.setOrientation(LinearLayout.VERTICAL);
		
		topList = new FrameLayout(context);
		topList.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1F));
		content.addView(topList);
		
		worldRankBar = new RelativeLayout(context);
		RelativeLayout.LayoutParams globalRankBarParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 40));
		globalRankBarParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		worldRankBar.setLayoutParams(globalRankBarParams);
		content.addView(worldRankBar);

		createWorldRankBar(context);
		
		/**
		 * global list.
		 */
		DrawableLoader.getInstance(context);

		listFrame = new RelativeLayout(context);
		listFrame.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listFrame.setBackgroundColor(Color.parseColor("#FFE5E5E5"));
		listView = new ListView(context);
		listView.setId(20000016);
		listParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		listParams.addRule(RelativeLayout.ABOVE, 20000017);
		listParams.addRule(RelativeLayout.BELOW, 20000018);
		listView.setLayoutParams(listParams);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(Color.TRANSPARENT);
		emptyView = new View(context);
		emptyView.setBackgroundColor(Color.TRANSPARENT);
		listView.setDivider(emptyView.getBackground());
		listView.setDividerHeight(CommonUtils.scaleByDensity(context, 1));
		listView.setFadingEdgeLength(0);
		listView.setSelector(emptyView.getBackground());
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listFrame.addView(listView);

		loginHint = new RelativeLayout(context);
		loginHint.setId(20000019);
		loginHint.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		loginHint.setBackgroundColor(Color.parseColor("#e5e5e5"));
		loginHint.setVisibility(View.GONE);
		listFrame.addView(loginHint);

		loginHintText = new TextView(context);
		loginHintText.setId(20000020);
		
		loginHintTextParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loginHintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		loginHintTextParams.topMargin = CommonUtils.scaleByDensity(context, 136.6f);
		loginHintText.setLayoutParams(loginHintTextParams);
		loginHintText.setCompoundDrawablePadding(CommonUtils.scaleByDensity(context, 20));
		DrawableLoader.setTextViewDrawables(loginHintText, 1073741859, 0);
		loginHintText.setGravity(Gravity.CENTER_HORIZONTAL);
		loginHintText.setText("您还没有登录，不能查看排行");
		loginHintText.setTextColor(Color.parseColor("#FF666666"));
		loginHintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
						SocialLoginBase.HINT_TEXT_SIZE);
		loginHint.addView(loginHintText);

		// global loading view covering the list
		RelativeLayout.LayoutParams globalLoadingLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		globalLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		globalLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		globalLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		globalLoadingLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		OnlineGlobalLoadingView globalLoadingView = new OnlineGlobalLoadingView(context);
		// onCreateControl looks this view up by 20000021 and casts it to OnlineGlobalLoadingView,
		// so the id and the type must stay together.
		globalLoadingView.setId(20000021);
		globalLoadingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		globalLoadingView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
		DrawableLoader.getInstance(context);

		// network error layer
		FrameLayout errorLayer = new FrameLayout(context);
		errorLayer.setId(20000025);
		errorLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		errorLayer.setBackgroundColor(Color.parseColor("#f2f2f2"));
		errorLayer.setClickable(true);
		ImageView errorImage = new ImageView(context);
		errorImage.setId(20000026);
		FrameLayout.LayoutParams errorImageParams = new FrameLayout.LayoutParams(
				CommonUtils.scaleByDensity(context, 110), CommonUtils.scaleByDensity(context, 80));
		errorImageParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		errorImageParams.topMargin = CommonUtils.scaleByDensity(context, 37);
		errorImage.setLayoutParams(errorImageParams);
		DrawableLoader.setImageViewDrawable(errorImage, 1073741856);
		errorImage.setContentDescription("360GameCenter");
		errorLayer.addView(errorImage);
		TextView errorText = new TextView(context);
		errorText.setId(20000027);
		FrameLayout.LayoutParams errorTextParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		errorTextParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		errorTextParams.topMargin = CommonUtils.scaleByDensity(context, 130);
		errorText.setLayoutParams(errorTextParams);
		errorText.setGravity(Gravity.CENTER);
		errorText.setPadding(CommonUtils.scaleByDensity(context, 20), 0, CommonUtils.scaleByDensity(context, 20), 0);
		errorText.setText("网络不给力，请稍后再试！");
		errorText.setTextColor(Color.parseColor("#666664"));
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
		errorLayer.addView(errorText);
		TextView refreshText = new TextView(context);
		refreshText.setId(20000028);
		FrameLayout.LayoutParams refreshTextParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshTextParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		refreshTextParams.topMargin = CommonUtils.scaleByDensity(context, 158);
		refreshText.setLayoutParams(refreshTextParams);
		refreshText.setGravity(Gravity.CENTER);
		refreshText.setText("轻触刷新");
		refreshText.setTextColor(Color.parseColor("#333333"));
		refreshText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.MESSAGE_TEXT_SIZE);
		errorLayer.addView(refreshText);
		errorLayer.setVisibility(View.GONE);
		globalLoadingView.addView(errorLayer);

		// progress layer: empty top third, progress in the remaining space
		LinearLayout progressLayer = new LinearLayout(context);
		progressLayer.setId(20000022);
		progressLayer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		progressLayer.setOrientation(LinearLayout.VERTICAL);
		globalLoadingView.addView(progressLayer);
		LinearLayout topSpace = new LinearLayout(context);
		LinearLayout.LayoutParams topSpaceParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 0));
		topSpaceParams.weight = 0.33f;
		topSpace.setLayoutParams(topSpaceParams);
		progressLayer.addView(topSpace);
		LinearLayout progressFrame = new LinearLayout(context);
		progressFrame.setId(20000023);
		LinearLayout.LayoutParams progressFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		progressFrameParams.weight = 0.67f;
		progressFrame.setLayoutParams(progressFrameParams);
		progressFrame.setGravity(Gravity.CENTER);
		progressLayer.addView(progressFrame);
		GlobalLoadingProgressView progressView = new GlobalLoadingProgressView(context);
		progressView.setId(20000024);
		LinearLayout.LayoutParams progressViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		progressViewParams.gravity = Gravity.CENTER;
		progressView.setLayoutParams(progressViewParams);
		progressFrame.addView(progressView);
		// These RelativeLayout params replace the AbsListView params set at creation, so the layer
		// fills listFrame once it is added.
		globalLoadingView.setLayoutParams(globalLoadingLayoutParams);
		listFrame.addView(globalLoadingView);
		
		topList.addView(listFrame);

		tab = new ViewPagerTabView.Tab(tabLabel, content);

		tabView.addTab(tab);
		// init and show run only after both tabs are added, so the tab view is set up with both
		// pages.
		tabView.init();
		tabView.show();
		container.addView(tabView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return container;
	}

	@Override
	protected final void onCloseControl() {
		// Reports a finish result through the activity callback before the base class closes the
		// control.
		this.notifyCallback("{\"errno\":0, \"errmsg\":\"finish\"}");
		super.onCloseControl();
	}

	/**
	 * Chooses the screen state from the login cookie. With no cookie, both tabs show the login
	 * hint and hide loading and rank bars. With a cookie but no network, both loading views show
	 * their error state and nothing loads. Otherwise both first pages are requested and both
	 * loading views show progress.
	 */
	private void refreshLoginState() {
		String ticket = CurrentUser.getCookie();
		
		if (TextUtils.isEmpty(ticket)) {
			// Show "Try to login"
			friendLoginHint.setVisibility(View.VISIBLE);
			worldLoginHint.setVisibility(View.VISIBLE);
			// no loading
			friendLoadingView.setVisibility(View.GONE);
			worldLoadingView.setVisibility(View.GONE);
			// no rank bar
			friendRankBar.setVisibility(View.GONE);
			worldRankBar.setVisibility(View.GONE);
		} else {
			// Hide "Try to login"
			friendLoginHint.setVisibility(View.GONE);
			worldLoginHint.setVisibility(View.GONE);
			
			if (!CommonUtils.isNetworkConnected(activity)) {
				// network error.
				friendLoadingView.showError();
				worldLoadingView.showError();
				// no rank bar
				friendRankBar.setVisibility(View.GONE);
				worldRankBar.setVisibility(View.GONE);
				// Returning here skips the loads, so nothing is requested while offline.
				return;
			}
			
			// has logined, show data & loading.
			loadFriendRank(false);
			loadWorldRank(false);
			// show loading
			if (friendLoadingView != null) {
				friendLoadingView.showLoading();
			}
			if (worldLoadingView != null) {
				worldLoadingView.showLoading();
			}
		}
	}
	
	@Override
	public final void onBackPressedControl() {
		notifyCallback("{\"errno\":0, \"errmsg\":\"finish\"}");
		activity.finish();
	}

	@Override
	public final void onCreateControl(Bundle state) {
		// Window setup runs before the base creation step.
		CommonUtils.setupWindow(activity.getWindow());

		super.onCreateControl(state);

		if (activity.getIntent() != null) {
			title = "排行榜";
		}

		// Needs tabView from onCreateView; index 0 is the friend tab because it was added first.
		friendTab = tabView.getTab(0);
		friendLoginHint = friendTab.content.findViewById(10000019);
		friendLoginHint.setOnClickListener(new ReloadClickListener(this));
		friendListView = (ListView) friendTab.content.findViewById(10000016);
		friendAdapter = new FriendRankListAdapter(activity, friendListView,
				intent);
		friendAdapter.onImageLoaded(loadCallback);
		// The footer is created only when the network check passes. When offline, friendFooter
		// stays null and every later footer update is skipped.
		if (!CommonUtils.checkNetworkConnected(activity,
				PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
			LogUtil2.debug("SocialModule.", "TopFriendListActivity",
					"net work inavailable return");
		} else {
			this.friendFooter = ListStateViews.Factory.createFooter(activity);
			this.friendListView.addFooterView(this.friendFooter);
			this.friendFooter.findViewById(10000034)
					.setOnClickListener(new RefreshClickListener(this));
			// Starts hidden. Because friendCount is still 0, this call changes nothing, and the
			// footer keeps whatever visibility the factory gave it.
			updateFriendFooter(false, false);
		}

		// setAdapter comes after addFooterView because ListView on older platform versions accepts
		// footers only before an adapter is set.
		friendListView.setAdapter(friendAdapter);
		friendListView.setOnScrollListener(new AutoRefreshTask(this, this.friendAdapter));
		
		worldTab = tabView.getTab(1);
		worldLoginHint = worldTab.content.findViewById(20000019);
		worldLoginHint.setOnClickListener(new RetryClickListener(this));
		worldListView = (ListView) worldTab.content.findViewById(20000016);
		worldAdapter = new GlobalFriendRankListAdapter(activity, worldListView,
						intent);
		worldAdapter.onImageLoaded(loadCallback);
		if (!CommonUtils.checkNetworkConnected(activity,
				PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected))) {
			LogUtil2.debug("SocialModule.", "TopFriendListActivity",
					"net work inavailable return");
		} else {
			// footer: loading row and retry button
			DrawableLoader.getInstance(activity);
			// The world footer is built inline rather than by the factory. Its ids 20000030,
			// 20000033 and 20000034 are the ones updateWorldFooter and the listener below look up.
			LinearLayout footer = new LinearLayout(activity);
			footer.setId(20000029);
			footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(activity, 62)));
			footer.setOrientation(LinearLayout.HORIZONTAL);
			FrameLayout loadingFrame = new FrameLayout(activity);
			loadingFrame.setId(20000030);
			loadingFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(activity, 62)));
			footer.addView(loadingFrame);
			FrameLayout loadingContent = new FrameLayout(activity);
			loadingContent.setId(20000031);
			FrameLayout.LayoutParams loadingContentParams = new FrameLayout.LayoutParams(
					CommonUtils.scaleByDensity(activity, 162), CommonUtils.scaleByDensity(activity, 62));
			loadingContentParams.gravity = Gravity.CENTER;
			loadingContent.setLayoutParams(loadingContentParams);
			loadingContent.setPadding(0, CommonUtils.scaleByDensity(activity, 2), CommonUtils.scaleByDensity(activity, 10), CommonUtils.scaleByDensity(activity, 2));
			loadingFrame.addView(loadingContent);
			ProgressBar progressBar = new ProgressBar(activity);
			progressBar.setId(20000032);
			FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(
					CommonUtils.scaleByDensity(activity, 25), CommonUtils.scaleByDensity(activity, 25));
			progressBarParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			progressBarParams.topMargin = 0;
			progressBarParams.leftMargin = 0;
			progressBar.setLayoutParams(progressBarParams);
			// Spins the indicator a full 360° around its centre every 1000 ms, repeating forever
			// at constant speed.
			RotateAnimation animation = new RotateAnimation(0f, 360f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			animation.setRepeatCount(Animation.INFINITE);
			animation.setDuration(1000L);
			animation.setInterpolator(new LinearInterpolator());
			progressBar.setIndeterminate(true);
			progressBar.setIndeterminateDrawable(DrawableLoader.getDrawable(1073741858));
			progressBar.startAnimation(animation);
			loadingContent.addView(progressBar);
			TextView loadingText = new TextView(activity);
			FrameLayout.LayoutParams loadingTextParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, CommonUtils.scaleByDensity(activity, 65));
			loadingTextParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			loadingTextParams.topMargin = 0;
			loadingTextParams.rightMargin = 0;
			loadingText.setLayoutParams(loadingTextParams);
			loadingText.setGravity(Gravity.CENTER_VERTICAL);
			loadingText.setText("正在努力加载中……");
			loadingText.setSingleLine(true);
			loadingText.setTextColor(Color.parseColor("#333333"));
			loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.HINT_TEXT_SIZE);
			loadingContent.addView(loadingText);
			FrameLayout retryFrame = new FrameLayout(activity);
			retryFrame.setId(20000033);
			retryFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(activity, 62)));
			footer.addView(retryFrame);
			Button retryButton = new Button(activity);
			retryButton.setId(20000034);
			FrameLayout.LayoutParams retryButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			retryButtonParams.gravity = Gravity.CENTER;
			retryButtonParams.bottomMargin = CommonUtils.scaleByDensity(activity, 12);
			retryButtonParams.leftMargin = CommonUtils.scaleByDensity(activity, 6);
			retryButtonParams.rightMargin = CommonUtils.scaleByDensity(activity, 6);
			retryButtonParams.topMargin = CommonUtils.scaleByDensity(activity, 12);
			retryButton.setLayoutParams(retryButtonParams);
			DrawableLoader.setViewDrawableSelector(retryButton, -1073741804, -1073741803, -1073741805);
			retryButton.setText("网络不给力，请稍后刷新");
			retryButton.setTextColor(Color.parseColor("#ff666666"));
			retryButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
			retryFrame.addView(retryButton);
			this.worldFooter = footer;
			// As with the friend list, the footer is attached before setAdapter runs below.
			this.worldListView.addFooterView(this.worldFooter);
			this.worldFooter.findViewById(20000034)
					.setOnClickListener(new MoreClickListener(this));
			// Hides the footer at first. Unlike the friend updater, this one has no count check,
			// so it takes effect right away.
			updateWorldFooter(false, false);
		}
		worldListView.setAdapter(worldAdapter);
		worldListView.setOnScrollListener(new LoadMoreTask(this, worldAdapter));

		friendListView.setOnItemClickListener(new TopItemClickListener(this));
		worldListView.setOnItemClickListener(new GlobalItemClickListener(this));

		// Both lookups use the ids set in onCreateView. The casts fail if the view at 10000021 or
		// 20000021 is not the expected loading view type.
		friendLoadingView = (OnlineLoadingView) friendTab.content.findViewById(10000021);
		worldLoadingView = (OnlineGlobalLoadingView) worldTab.content.findViewById(20000021);
		
		// reset runs before refreshLoginState, which then switches the views to loading or error.
		friendLoadingView.reset();
		worldLoadingView.reset();
		
		friendLoadingView.setOnClickListener(new OnlineLoadingListener(this));
		worldLoadingView.setOnClickListener(new OnlineGlobalLoadingListener(this));

		// title is null here when the activity had no intent.
		setTitle(title);
		DrawableLoader.getInstance(activity);
		RelativeLayout view = null;
		RelativeLayout.LayoutParams imageParams = null;
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		
		view = new RelativeLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		layoutParams.rightMargin = CommonUtils.scaleByDensity(activity, 10);
		layoutParams.topMargin = CommonUtils.scaleByDensity(activity, 4);
		view.setLayoutParams(layoutParams);
		view.setDuplicateParentStateEnabled(true);

		// Builds a 26dp icon in the title bar's right area with a pressed-state selector; its
		// click goes to FunctionClickListener.
		ImageView image = new ImageView(activity);
		image.setId(10000072);
		imageParams = new RelativeLayout.LayoutParams(
				CommonUtils.scaleByDensity(activity, 26),
				CommonUtils.scaleByDensity(activity, 26));
		imageParams.leftMargin = CommonUtils.scaleByDensity(activity, 15);
		image.setLayoutParams(imageParams);

		image.setScaleType(ScaleType.FIT_XY);
		DrawableLoader.setImageViewSelector(image, 1073741825,
				1073741824, 1073741824);
		view.addView(image);
		
		linearLayout.addView(view);

		((ImageView) linearLayout.findViewById(10000072))
				.setOnClickListener(new FunctionClickListener(this));
		setRightView(linearLayout);
		
		// Login state
		refreshLoginState();
	}

	@Override
	public final void onDestroyControl() {
		super.onDestroyControl();
		
		LogUtil2.debug("SocialModule.", "TopFriendListActivity",
				"unregisterCloseReceiver Entry!");
		
		// Each adapter is destroyed only if creation got far enough to make it; loadCallback is
		// released after both adapters are destroyed.
		if (friendAdapter != null) {
			friendAdapter.destroy(true);
		}
		
		if (worldAdapter != null) {
			worldAdapter.destroy(true);
		}
		
		loadCallback.release();
	}

	@Override
	public final void onRestartControl() {
		super.onRestartControl();
		
		// Restart clears the paging counts, loaded flags, friendRank and rankTimeCode, plus
		// adapter state. The next load therefore starts numbering from 1 again and the footers can
		// reappear.
		friendCount = 0;
		worldCount = 0;
		friendLoaded = false;
		worldLoaded = false;
		friendRank = "";
		rankTimeCode = 0;
		friendAdapter.clearState(true);
		worldAdapter.clearState(true);
		
		friendRankBar.setVisibility(View.GONE);
		worldRankBar.setVisibility(View.GONE);
		// Rank bars are hidden before the login state is evaluated again, so stale rank text is
		// not shown while reloading.
		refreshLoginState();
	}

	@Override
	public final void onResumeControl() {
		super.onResumeControl();
	}

	/**
	 * reset is passed to GlobalRankTask. Like loadFriendRank, this only reads worldLoading.
	 */
	private void loadWorldRank(boolean reset) {
		if (!worldLoading) {
			new GlobalRankTask(this, reset).execute();
		}
	}
	
	/**
	 * Same footer logic as updateFriendFooter, but with the world ids 20000030 and 20000033. It
	 * has no check that the list has rows.
	 */
	final void updateWorldFooter(boolean show, boolean isLoading) {
		if ((worldFooter != null) && (worldListView != null)) {
			if ((worldLoaded) && (worldHandler != null)) {
				worldHandler.sendEmptyMessage(1);
			} else if (show) {
				worldFooter.setVisibility(View.VISIBLE);
				View loadingFrame = worldFooter.findViewById(20000030);
				View retryFrame = worldFooter.findViewById(20000033);
				loadingFrame.setVisibility(isLoading ? View.VISIBLE : View.GONE);
				retryFrame.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
			} else {
				worldFooter.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Fills friendRankBar with a 40dp label whose centred text view (id 10000075) appendFriendRank
	 * rewrites. The bar is left hidden.
	 */
	private void createFriendRankBar(Context context) {
		DrawableLoader.getInstance(context);
        
        RelativeLayout friendRankLabel = new RelativeLayout(context);
        friendRankLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 40)));
        
        DrawableLoader.setViewBackground(friendRankLabel, -1073741780);
        // Uses the TextView subclass from the friendlist package rather than the platform class.
        TextView friendRankText = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
        friendRankText.setId(10000075);
        
        RelativeLayout.LayoutParams rankTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        friendRankText.setLayoutParams(rankTextParams);
        
        friendRankText.setTextColor(Color.parseColor("#666666"));
        friendRankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.RANK_TEXT_SIZE);
        friendRankText.setIncludeFontPadding(false);
        friendRankLabel.addView(friendRankText);
        
		this.friendRankLabel = friendRankLabel;
		friendRankBar.addView(this.friendRankLabel);
		friendRankBar.setVisibility(View.GONE);
	}
	
	/**
	 * World counterpart of createFriendRankBar; its text view id 20000062 is the one
	 * appendWorldRank looks up.
	 */
	private void createWorldRankBar(Context context) {
		DrawableLoader.getInstance(context);
        
		RelativeLayout worldRankLabel = new RelativeLayout(context);
		worldRankLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 40)));
        
		DrawableLoader.setViewBackground(worldRankLabel, -1073741780);
        TextView worldRankText = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
        worldRankText.setId(20000062);
        
        RelativeLayout.LayoutParams rankTextParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rankTextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        worldRankText.setLayoutParams(rankTextParams);
        
        worldRankText.setTextColor(Color.parseColor("#666666"));
        worldRankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.RANK_TEXT_SIZE);
        worldRankText.setIncludeFontPadding(false);
        worldRankLabel.addView(worldRankText);

        this.worldRankLabel = worldRankLabel;
        worldRankBar.addView(this.worldRankLabel);
        worldRankBar.setVisibility(View.GONE);
	}
}
