/*
 * Builds and fills the rows of a friend ranking list. createItemView lays out each row in code
 * with fixed numeric view ids, and ViewHolder/ItemViews look those ids up once and cache the views
 * in the row's tag. bindItemView then writes the avatar, name, score and rank into the cached
 * views. The row whose friend qid equals currentUid also shows an expanded UserInfoView, and
 * setSelfId arms a one-shot scroll that brings that row's bottom into view after it is bound.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListCallbacks;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConfig;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageListAdapter;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

/**
 * Uses the inherited activity and listView fields; the base class calls createItemView and
 * bindItemView with a bitmap that may be null.
 */
public final class FriendRankListAdapter extends ImageListAdapter {
	
	/**
	 * Read once in the constructor, so a qid stored later in the prefs is not seen by this
	 * adapter.
	 */
	private String qid;//得到自己的qid
	/**
	 * Handed unchanged to UserInfoView.showUserInfo whenever the expanded row is bound.
	 */
	private Intent intent;
	private final String TAG = "FriendRankListAdapter";
	/**
	 * Qid of the row whose UserInfoView is expanded; null or empty means no row is expanded.
	 */
	private String currentUid = null;
	/**
	 * One-shot flag: setSelfId sets it when the expanded id changes, and the first bind of the
	 * matching row clears it and posts the scroll.
	 */
	private boolean pendingScroll = false;
	
	
	/**
	 * Created without a looper argument, so it posts to the looper of the thread that constructs
	 * the adapter.
	 */
	private Handler handler = new Handler();


	public FriendRankListAdapter(Activity activity, ListView listView,
			Intent intent) {
		super(activity, listView, (byte) 0);
		this.qid = PluginPrefs.readPluginString(activity, "gamecenter_sdk_plugin_key_qid");
		this.intent = intent;
	}

	@Override
	public final View createItemView(Context context) {
		// The returned instance is discarded; the call only comes before the static DrawableLoader
		// calls that follow.
		DrawableLoader.getInstance(context);
		LinearLayout convertView = new LinearLayout(context);
		{
			// These numeric ids are the only link to ItemViews, which finds the views with
			// findViewById, so an id changed here must be changed there too.
			convertView.setId(10000100);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(lp);
			convertView.setOrientation(LinearLayout.VERTICAL);
			
			{
				LinearLayout linearLayout = new LinearLayout(context);
				linearLayout.setId(10000005);
				LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						CommonUtils.scaleByDensity(context, 64));
				linearLayout.setLayoutParams(lp1);
				linearLayout.setBackgroundColor(Color.WHITE);
				
				{
					//排名图标
					FrameLayout fRankNumber = new  FrameLayout(context);
					fRankNumber.setId(10000006);
					LinearLayout.LayoutParams lpRank = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40),LinearLayout.LayoutParams.MATCH_PARENT);
					linearLayout.addView(fRankNumber,lpRank);
					
					{
						ImageView ivOne = new ImageView(context);
						ivOne.setId(10000007);
						FrameLayout.LayoutParams lpRone = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40),LinearLayout.LayoutParams.MATCH_PARENT);
						ivOne.setLayoutParams(lpRone);
						DrawableLoader.setImageViewDrawable(ivOne, 1073741873);
						fRankNumber.addView(ivOne);
						ImageView ivTwo = new ImageView(context);
						ivTwo.setId(10000008);
						lpRone = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40),LinearLayout.LayoutParams.MATCH_PARENT);
						ivTwo.setLayoutParams(lpRone);
						DrawableLoader.setImageViewDrawable(ivTwo, 1073741874);
						fRankNumber.addView(ivTwo);
						ImageView ivThree = new ImageView(context);
						ivThree.setId(10000009);
						lpRone = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40),LinearLayout.LayoutParams.MATCH_PARENT);
						ivThree.setLayoutParams(lpRone);
						DrawableLoader.setImageViewDrawable(ivThree, 1073741875);
						fRankNumber.addView(ivThree);
						
						// The white background lets the number cover the medal images underneath
						// when it is shown.
						TextView tvRank = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
						tvRank.setId(10000010);
						lpRone = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40),LinearLayout.LayoutParams.MATCH_PARENT);
						lpRone.gravity = Gravity.CENTER;
						tvRank.setLayoutParams(lpRone);
						tvRank.setTextColor(Color.parseColor("#FF7E00"));
						tvRank.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.RANK_TEXT_SIZE);
						tvRank.setGravity(Gravity.CENTER);
						tvRank.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
						tvRank.setBackgroundColor(Color.WHITE);
						fRankNumber.addView(tvRank);
					}
					//排名图标
					//用户信息
					RelativeLayout relativeLayout = new RelativeLayout(context);
					linearLayout.addView(relativeLayout, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT));
					
					{
						
						// The avatar, id 10000012, is the anchor that the frame, name and score
						// views are positioned against.
						ImageView imageView = new ImageView(context);
						imageView.setId(10000012);
						RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
								CommonUtils.scaleByDensity(context, 54),
								CommonUtils.scaleByDensity(context, 64));
						lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lp2.addRule(RelativeLayout.CENTER_VERTICAL,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lp2.topMargin = CommonUtils.scaleByDensity(context, 5);
						lp2.bottomMargin = CommonUtils.scaleByDensity(context, 5);
						imageView.setLayoutParams(lp2);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						DrawableLoader.setImageViewDrawable(imageView, 1073741838);
						relativeLayout.addView(imageView);
						// Aligned to all four edges of the avatar and added after it, so this
						// frame image is drawn on top of the avatar.
						imageView = new ImageView(context);
						imageView.setId(10000013);
						RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
								CommonUtils.scaleByDensity(context, 54),
								CommonUtils.scaleByDensity(context, 64));
						lp3.addRule(RelativeLayout.ALIGN_BOTTOM,
								10000012);
						lp3.addRule(RelativeLayout.ALIGN_LEFT,
								10000012);
						lp3.addRule(RelativeLayout.ALIGN_RIGHT,
								10000012);
						lp3.addRule(RelativeLayout.ALIGN_TOP,
								10000012);
						lp3.addRule(RelativeLayout.CENTER_VERTICAL,
								LinearLayout.LayoutParams.MATCH_PARENT);
						imageView.setLayoutParams(lp3);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						DrawableLoader.setImageViewDrawable(imageView, 1073741839);
						relativeLayout.addView(imageView);
						// Marquee scrolling needs a focused, single-line view, which is why this
						// view is made focusable, requests focus, and sets a repeat limit of -1 so
						// the scroll never stops.
						TextView textView = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
						textView.setId(10000014);
						lp2 = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								CommonUtils.scaleByDensity(context, 25));
						lp2.topMargin = CommonUtils.scaleByDensity(context, 10);
						lp2.addRule(RelativeLayout.RIGHT_OF,
								10000012);
						lp2.leftMargin = CommonUtils.scaleByDensity(context, 6);
						textView.setLayoutParams(lp2);
						textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
						textView.setFocusable(true);
						textView.setFocusableInTouchMode(true);
						textView.setMarqueeRepeatLimit(-1);// 循环播放
						textView.setSingleLine(true);
						textView.setTextColor(Color.parseColor("#ff666666"));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.NAME_TEXT_SIZE);
						relativeLayout.addView(textView);
						textView.requestFocus();
						textView = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
						textView.setId(10000015);
						lp2 = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						lp2.addRule(RelativeLayout.RIGHT_OF,
								10000012);
						lp2.addRule(RelativeLayout.BELOW,
								10000014);
						 lp2.bottomMargin = CommonUtils.scaleByDensity(context, 10);
						lp2.leftMargin = CommonUtils.scaleByDensity(context, 6);
						textView.setLayoutParams(lp2);
						textView.setTextColor(Color.parseColor("#ff666666"));
						textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.NAME_TEXT_SIZE);
						relativeLayout.addView(textView);
						
						// The label starts visible with fixed text; once a positive rank is bound,
						// updateRankNumber shows it only on the user's own row.
						TextView tvTitle = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
						tvTitle.setId(10000070);
						RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						lpTitle.addRule(RelativeLayout.RIGHT_OF, 10000014);
						lpTitle.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						lpTitle.addRule(RelativeLayout.CENTER_VERTICAL);
						 lpTitle.rightMargin = CommonUtils.scaleByDensity(context, 15);
						 lpTitle.topMargin = CommonUtils.scaleByDensity(context, 15);
						tvTitle.setLayoutParams(lpTitle);
						tvTitle.setTextColor(Color.parseColor("#ff666666"));
						tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,SocialLoginBase.NAME_TEXT_SIZE);
						tvTitle.setGravity(Gravity.RIGHT);
						tvTitle.setText("我自己");
						relativeLayout.addView(tvTitle);
					}
					
					//用户信息
					convertView.addView(linearLayout);
					// Stops child views, such as the focusable name view, from taking focus away
					// from the list row.
					linearLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS); 
					// Sits under the 64dp row; bindItemView shows it only for the expanded row and
					// hides and clears it everywhere else.
					UserInfoView userInfoView = new UserInfoView(context);
					userInfoView.setId(10000128);
					convertView.addView(userInfoView);
				}
			}

		}
		return convertView;
	}
	/**
	 * The first call for a row builds the holder, doing the findViewById lookups once, and stores
	 * it in the tag; later calls on a recycled row return the cached holder.
	 */
	public final ViewHolder getViewHolder(View convertView) {
		Object tag = convertView.getTag();
		ViewHolder viewHolder  = null;
		if (null != tag && tag instanceof ViewHolder) {
			viewHolder = (ViewHolder) tag;
		} else {
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		return viewHolder;
	}

	@Override
	public final void bindItemView(final int offset, View view, Bitmap bitmap, Object item) {
		ViewHolder holder = getViewHolder(view);
		LogUtil2.debug("SocialModule.", TAG,
				"showItem offset = " + offset);

		// Recycled rows keep their old image, so a missing bitmap must reset the avatar to the
		// default drawable.
		if (null != bitmap) {
			holder.views.avatar.setImageBitmap(bitmap);
		} else {
			DrawableLoader.getInstance(activity);
			holder.views.avatar.setImageDrawable(DrawableLoader.getDrawable(1073741840));
		}

		if (item instanceof FriendInfo) {
			FriendInfo info = (FriendInfo) item;
			holder.info = info;
			holder.views.nameView.setTextOptimized(info.name);
			// For a score of 1200 this renders as the prefix followed by 1200 in orange;
			// String.format uses %s, so any score type is formatted with its toString.
			String f = "最高:<font color=\"#ff9833\">%s</font>";
			String formatStr = String.format(f, info.score);
			holder.views.scoreView.setTextOptimized(Html.fromHtml(formatStr));
			holder.views.updateRankNumber(holder.info.rank, this.qid, holder.info.qid);
		}
		
		
		// Compared against the qid last set by setSelfId, not against the own qid from prefs.
		if (!TextUtils.isEmpty(currentUid) && currentUid.equals(holder.info.qid)) {// 自己
			holder.views.userInfo.setVisibility(View.VISIBLE);
			holder.views.userInfo.showUserInfo(intent, holder.info.qid, holder.info.name,itemListener);
			
			// Cleared before posting, so later rebinds of the same row do not scroll again.
			if(pendingScroll){
				pendingScroll = false;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Converts the adapter position into a child index; for example, offset 12
						// with first visible position 9 gives child 3.
						int offsetItem = offset - listView.getFirstVisiblePosition();
						View v = listView.getChildAt(offsetItem);
						
						// If the row is no longer on screen the child is null and no scroll
						// happens, even though the flag is already cleared.
						if(v!=null){
							// For example, a child bottom of 900 in an 800px-high list scrolls the
							// list by 100px over 100ms; a zero or negative result means the row is
							// already fully visible.
							int offset = v.getBottom() - listView.getHeight();
							if ( offset > 0 ) {
								listView.smoothScrollBy(offset, 100);
							}
						}
					}
				});
			}
		}else {
			// A recycled row may still hold another friend's panel, so it is hidden and cleared.
			holder.views.userInfo.setVisibility(View.GONE);
			holder.views.userInfo.clearUserInfo();
		}
		 
	}

	/**
	 * Stays null until onImageLoaded is called, and is passed to showUserInfo as is.
	 */
	FriendListCallbacks.ItemActionCallback itemListener = null;
	public final void onImageLoaded(
			FriendListCallbacks.ItemActionCallback itemListener) {
		this.itemListener = itemListener;
	}
	
	/**
	 * The scroll is armed only for a non-empty id that differs from the current one; an empty or
	 * null id collapses the panel without scrolling, and the change shows on the next bind.
	 */
	public final void setSelfId(String uid){
		if(!TextUtils.isEmpty(uid)){
			if(!uid.equals(this.currentUid)){
				pendingScroll = true;
			}
		}
		
		this.currentUid = uid;
	}

	@Override
	public final String getTag() {
		return FriendListConfig.RANK_LIST_TAG;
	}
	
	/**
	 * Returns the qid of the expanded row, or null if none has been set.
	 */
	public final String updateCount(){
		return this.currentUid;
	}
	
	
	/**
	 * Stored as the row's tag; info keeps the FriendInfo from the last bind.
	 */
	public final class ViewHolder {
		public ItemViews views;
		public FriendInfo info;
		public ViewHolder(View convertView) {
			views = new ItemViews(convertView);
		}
		
		/**
		 * Holds the views found by the numeric ids that createItemView assigns.
		 */
		final class ItemViews {
			public View root;
			public ImageView frame;
			public ImageView avatar;
			public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView nameView;
			public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView scoreView;
			public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView rankNumber;
			public ImageView rankIcon1;
			public ImageView rankIcon2;
			public ImageView rankIcon3;
			public UserInfoView userInfo;
			public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView tagView;
			public boolean initialized;
			public ItemViews(View convertView) {
				this.root = convertView;
				this.frame = (ImageView) root.findViewById(10000013);
				this.avatar = (ImageView) root.findViewById(10000012);
				this.nameView = (com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView) root.findViewById(10000014);
				this.scoreView = (com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView) root.findViewById(10000015);
				this.tagView = (com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView) root.findViewById(10000070);
				rankNumber = (com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView) root.findViewById(10000010);
				rankIcon1 = (ImageView) root.findViewById(10000007);
				rankIcon2 = (ImageView) root.findViewById(10000008);
				rankIcon3 = (ImageView) root.findViewById(10000009);
				userInfo = (UserInfoView)root.findViewById(10000128);
				initialized = false;
				
			}
			
			// Ranks 1-3 show a medal icon, others show the number; the "me" tag marks the own entry
			void updateRankNumber(int rank, String selfQid, String uid) {
				// A rank of zero or below leaves every indicator and the label as the previous
				// bind left them.
				if (rank > 0 && rankNumber != null) {
					// Everything is hidden first because a recycled row may still show the
					// previous friend's medal, number or label.
					tagView.setVisibility(View.GONE);
					rankNumber.setVisibility(View.GONE);
					rankIcon1.setVisibility(View.GONE);
					rankIcon2.setVisibility(View.GONE);
					rankIcon3.setVisibility(View.GONE);
					if (rank == 1) {
						rankIcon1.setVisibility(View.VISIBLE);
					} else if (rank == 2) {
						rankIcon2.setVisibility(View.VISIBLE);
					} else if (rank == 3) {
						rankIcon3.setVisibility(View.VISIBLE);
					} else {
						// Ranks from 4 upward show as text; for example, rank 7 displays "7".
						rankNumber.setText(String.valueOf(rank));
						rankNumber.setVisibility(View.VISIBLE);
					}
					// Both qids must be non-empty and equal, so the label never shows when the own
					// qid could not be read from prefs.
					if (!TextUtils.isEmpty(selfQid) && !TextUtils.isEmpty(uid)
							&& selfQid.equals(uid)) {
						tagView.setVisibility(View.VISIBLE);
					}
				}
			}
			
		}
	}
	
	
	
	
}
