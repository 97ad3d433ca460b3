/*
 * Builds and fills the rows of a ranking list of players and starts friend invitations from those
 * rows. createItemView makes each row's view tree in code, getHolder caches the child views in the
 * row's tag, and bindItemView shows the avatar, the name, the best score, a medal or rank number,
 * and one of three right-side states: a self label, a friend label or an invite button. A click on
 * the invite button checks the network, may first show FriendTipDialog, and then sends a request
 * through SocialDispatcher; InviteResultCallback handles the reply. setHighlightQid picks one row
 * whose UserInfoView is expanded, and the next bind of that row scrolls it into view once.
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
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.h.PluginPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.PaymentStrings;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListCallbacks;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendListConfig;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.UserInfoView;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter.ImageListAdapter;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.dialog.FriendTipDialog;
import com.qihoo.gamecenter.sdk.social.plugin.style.DrawableLoader;
import com.qihoo.gamecenter.sdk.social.plugin.util.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.util.SdkPrefs;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialLoginBase;

public final class GlobalFriendRankListAdapter extends ImageListAdapter
{
  private final String logTag = "GlobalFriendRankListAdapter";
  /**
   * Rank of the row whose qid equals selfQid, recorded when that row is bound. It stays -1 until
   * then, and also if that row has no positive rank.
   */
  public int myRank = -1;
  private String selfQid;
  /**
   * Qid of the row whose UserInfoView is expanded; null or empty means no row is expanded.
   */
  private String highlightQid = null;
  /**
   * Set by setHighlightQid when the highlight moves to a new qid and cleared by the next bind of
   * that row, so the scroll runs once per change.
   */
  private boolean needScroll = false;

  /**
   * Created on the thread that builds the adapter; bindItemView posts the scroll through it.
   */
  private Handler handler = new Handler();
  /**
   * Set through onImageLoaded and handed to UserInfoView.bind for the highlighted row; it may
   * still be null at that point.
   */
  private FriendListCallbacks.ItemActionCallback rankListener = null;
  /**
   * Launch intent. Its screen_orientation extra is copied into invite requests, and the intent is
   * passed to UserInfoView and to the dialog that InviteResultCallback opens.
   */
  Intent intent;

  public GlobalFriendRankListAdapter(Activity activity, ListView listView, Intent intent)
  {
    super(activity, listView, (byte)0);
    this.intent = intent;
    // The player's own qid, compared with each row's qid to mark the self row. It is read only
    // once, so a later change in prefs is not seen here.
    this.selfQid = PluginPrefs.readPluginString(activity, "gamecenter_sdk_plugin_key_qid");
  }

  // Scrolls the list so that the row at the given position is fully visible.
  private void scrollToShow(int position)
  {
    // Converts the adapter position to a child index. getChildAt returns null when the row is not
    // attached, and then nothing scrolls.
    int childIndex = position - this.listView.getFirstVisiblePosition();
    View child = this.listView.getChildAt(childIndex);
    if (child != null)
    {
      // Only a row that sticks out below the list moves it. For example, a child bottom of 900 px
      // in an 800 px list scrolls by 100 px over 100 ms. A row that is already inside the list, or
      // above its top, gives overflow <= 0 and no scroll.
      int overflow = child.getBottom() - this.listView.getHeight();
      if (overflow > 0)
        this.listView.smoothScrollBy(overflow, 100);
    }
  }

  /**
   * Sends an invite for the friend through SocialDispatcher; the reply goes to
   * InviteResultCallback, which updates the given button. The phone extra is added only when the
   * friend has one.
   */
  private void inviteFriend(FriendInfo friend, Button inviteButton)
  {
    Intent request = new Intent();
    request.putExtra("function_code", 517);
    if (friend.phone != null)
      request.putExtra("phone", friend.phone);
    request.putExtra("qid", friend.qid);
    // Defaults to false here when the launch intent lacks the extra.
    request.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", false));
    request.putExtra("function_code", 517);
    request.putExtra("from", "globalrank");
    new SocialDispatcher().execute(this.activity, 517, request, new InviteResultCallback(this, friend, inviteButton));
  }

  @Override
  public final View createItemView(Context context)
  {
    DrawableLoader.getInstance(context);
    // Each item is a vertical layout: a 64dp row, then a UserInfoView that bindItemView shows only
    // for the highlighted qid. RowViews looks up the ids set here, so the two lists of ids must
    // match.
    LinearLayout itemLayout = new LinearLayout(context);
    itemLayout.setId(20000100);
    itemLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    itemLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout rowLayout = new LinearLayout(context);
    rowLayout.setId(20000005);
    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.scaleByDensity(context, 64.0F)));
    rowLayout.setBackgroundColor(-1);
    // The three medal icons and the rank text are stacked in one 40dp frame; bindItemView hides
    // all four and then shows one.
    FrameLayout rankFrame = new FrameLayout(context);
    rankFrame.setId(20000006);
    rowLayout.addView(rankFrame, new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40.0F), ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView rank1Icon = new ImageView(context);
    rank1Icon.setId(20000007);
    rank1Icon.setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40.0F), ViewGroup.LayoutParams.MATCH_PARENT));
    DrawableLoader.setImageViewDrawable(rank1Icon, 1073741873);
    rankFrame.addView(rank1Icon);
    ImageView rank2Icon = new ImageView(context);
    rank2Icon.setId(20000008);
    rank2Icon.setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40.0F), ViewGroup.LayoutParams.MATCH_PARENT));
    DrawableLoader.setImageViewDrawable(rank2Icon, 1073741874);
    rankFrame.addView(rank2Icon);
    ImageView rank3Icon = new ImageView(context);
    rank3Icon.setId(20000009);
    rank3Icon.setLayoutParams(new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40.0F), ViewGroup.LayoutParams.MATCH_PARENT));
    DrawableLoader.setImageViewDrawable(rank3Icon, 1073741875);
    rankFrame.addView(rank3Icon);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView rankText = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
    rankText.setId(20000010);
    FrameLayout.LayoutParams rankTextParams = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(context, 40.0F), ViewGroup.LayoutParams.MATCH_PARENT);
    rankTextParams.gravity = Gravity.CENTER;
    rankText.setLayoutParams(rankTextParams);
    rankText.setTextColor(Color.parseColor("#FF7E00"));
    rankText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.RANK_TEXT_SIZE);
    rankText.setGravity(Gravity.CENTER);
    rankText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    rankText.setBackgroundColor(-1);
    rankFrame.addView(rankText);
    RelativeLayout infoLayout = new RelativeLayout(context);
    rowLayout.addView(infoLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    ImageView avatar = new ImageView(context);
    avatar.setId(20000012);
    RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 54.0F), CommonUtils.scaleByDensity(context, 64.0F));
    avatarParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
    avatarParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    avatarParams.topMargin = CommonUtils.scaleByDensity(context, 5.0F);
    avatarParams.bottomMargin = CommonUtils.scaleByDensity(context, 5.0F);
    avatar.setLayoutParams(avatarParams);
    avatar.setScaleType(ImageView.ScaleType.FIT_XY);
    DrawableLoader.setImageViewDrawable(avatar, 1073741838);
    infoLayout.addView(avatar);
    // Added after the avatar and aligned to all four of its edges, so it is drawn over the avatar
    // at the same size.
    ImageView avatarFrame = new ImageView(context);
    avatarFrame.setId(20000013);
    RelativeLayout.LayoutParams avatarFrameParams = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 54.0F), CommonUtils.scaleByDensity(context, 64.0F));
    avatarFrameParams.addRule(RelativeLayout.ALIGN_BOTTOM, 20000012);
    avatarFrameParams.addRule(RelativeLayout.ALIGN_LEFT, 20000012);
    avatarFrameParams.addRule(RelativeLayout.ALIGN_RIGHT, 20000012);
    avatarFrameParams.addRule(RelativeLayout.ALIGN_TOP, 20000012);
    avatarFrameParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    avatarFrame.setLayoutParams(avatarFrameParams);
    avatarFrame.setScaleType(ImageView.ScaleType.FIT_XY);
    DrawableLoader.setImageViewDrawable(avatarFrame, 1073741839);
    infoLayout.addView(avatarFrame);
    LinearLayout textColumn = new LinearLayout(context);
    RelativeLayout.LayoutParams textColumnParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    textColumnParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    // Places the name and score column to the right of the avatar (id 20000012).
    textColumnParams.addRule(RelativeLayout.RIGHT_OF, 20000012);
    textColumnParams.leftMargin = CommonUtils.scaleByDensity(context, 6.0F);
    textColumn.setLayoutParams(textColumnParams);
    textColumn.setOrientation(LinearLayout.VERTICAL);
    infoLayout.addView(textColumn);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView nameText = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
    nameText.setId(20000014);
    nameText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.NAME_TEXT_SIZE);
    nameText.setIncludeFontPadding(false);
    nameText.setTextColor(Color.parseColor("#333333"));
    textColumn.addView(nameText);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView signText = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
    signText.setId(20000015);
    LinearLayout.LayoutParams signTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    signTextParams.topMargin = CommonUtils.scaleByDensity(context, 10.0F);
    signText.setLayoutParams(signTextParams);
    signText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.SUB_TEXT_SIZE);
    signText.setTextColor(Color.parseColor("#777777"));
    signText.setIncludeFontPadding(false);
    textColumn.addView(signText);
    // The invite button, the self label and the friend label all sit at the right of the row;
    // bindItemView makes at most one of them visible.
    Button inviteButton = new Button(context);
    inviteButton.setId(20000064);
    RelativeLayout.LayoutParams inviteButtonParams = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(context, 71.0F), CommonUtils.scaleByDensity(context, 26.7F));
    inviteButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    inviteButtonParams.rightMargin = CommonUtils.scaleByDensity(context, 12.0F);
    inviteButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    inviteButton.setLayoutParams(inviteButtonParams);
    inviteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.SUB_TEXT_SIZE);
    inviteButton.setIncludeFontPadding(false);
    inviteButton.setTextColor(-1);
    inviteButton.setGravity(Gravity.CENTER);
    DrawableLoader.setViewDrawableSelector(inviteButton, -1073741821, -1073741820, -1073741805);
    inviteButton.setText("加好友");
    // This line and FOCUS_BLOCK_DESCENDANTS below keep the row's children from taking focus. In a
    // ListView, a focusable child would stop row clicks from reaching the list.
    inviteButton.setFocusable(false);
    infoLayout.addView(inviteButton);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView selfLabel = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
    selfLabel.setId(20000057);
    RelativeLayout.LayoutParams selfLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    selfLabelParams.addRule(RelativeLayout.RIGHT_OF, 20000014);
    selfLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    selfLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
    selfLabelParams.rightMargin = CommonUtils.scaleByDensity(context, 15.0F);
    selfLabelParams.topMargin = CommonUtils.scaleByDensity(context, 15.0F);
    selfLabel.setLayoutParams(selfLabelParams);
    selfLabel.setTextColor(Color.parseColor("#ff666666"));
    selfLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.SUB_TEXT_SIZE);
    selfLabel.setGravity(Gravity.RIGHT);
    selfLabel.setText("我自己");
    infoLayout.addView(selfLabel);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView friendLabel = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(context);
    friendLabel.setId(20000063);
    RelativeLayout.LayoutParams friendLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    friendLabelParams.addRule(RelativeLayout.RIGHT_OF, 20000014);
    friendLabelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    friendLabelParams.addRule(RelativeLayout.CENTER_VERTICAL);
    friendLabelParams.rightMargin = CommonUtils.scaleByDensity(context, 15.0F);
    friendLabelParams.topMargin = CommonUtils.scaleByDensity(context, 15.0F);
    friendLabel.setLayoutParams(friendLabelParams);
    friendLabel.setTextColor(Color.parseColor("#ff666666"));
    friendLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, SocialLoginBase.SUB_TEXT_SIZE);
    friendLabel.setGravity(Gravity.RIGHT);
    friendLabel.setText("我的好友");
    infoLayout.addView(friendLabel);
    itemLayout.addView(rowLayout);
    rowLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
    UserInfoView userInfo = new UserInfoView(context);
    userInfo.setId(20000126);
    itemLayout.addView(userInfo);
    return itemLayout;
  }

  /**
   * Returns the ViewHolder stored in the view's tag. It creates and stores a new one when the tag
   * is empty or of another type, so the findViewById lookups run once per view.
   */
  public final GlobalFriendRankListAdapter.ViewHolder getHolder(View view)
  {
    Object tag = view.getTag();
    if ((tag == null) || (!(tag instanceof GlobalFriendRankListAdapter.ViewHolder)))
    {
      tag = new GlobalFriendRankListAdapter.ViewHolder(view);
      view.setTag(tag);
    }
    return (GlobalFriendRankListAdapter.ViewHolder)tag;
  }

  @Override
  public final void bindItemView(final int position, View view, Bitmap avatar, Object item)
  {
    final GlobalFriendRankListAdapter.ViewHolder holder = getHolder(view);
    LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "showItem offset = " + position);
    // A null bitmap falls back to a fixed placeholder drawable.
    if (avatar != null)
    {
      holder.views.avatar.setImageBitmap(avatar);
    }
    else
    {
      DrawableLoader.getInstance(this.activity);
      holder.views.avatar.setImageDrawable(DrawableLoader.getDrawable(1073741840));
    }
    // Items that are not FriendInfo get only the avatar set.
    if (!(item instanceof FriendInfo))
      return;
    FriendInfo friend = (FriendInfo)item;
    // Stored on the holder so that the click listener below reads the friend this row was last
    // bound to, not the friend it had when the listener was made.
    holder.info = friend;
    // Shortens the name on the FriendInfo itself. A 12-character name becomes its first 7
    // characters plus "xxx", 10 in all; since 10 is not over the limit, a later rebind leaves it
    // alone.
    if (friend.nickname.length() > 10)
    {
      String shortName = friend.nickname.substring(0, 7);
      friend.nickname = (shortName + "xxx");
    }
    holder.views.nameText.setTextOptimized(friend.nickname);
    // The score goes through %s into an HTML fragment, so only the value after the 最高: prefix is
    // shown in orange.
    Spanned scoreText = Html.fromHtml(String.format("最高:<font color=\"#ff9833\">%s</font>", friend.score));
    holder.views.signText.setTextOptimized(scoreText);
    String inviteFlag = friend.inviteFlag;
    final GlobalFriendRankListAdapter.ViewHolder.RowViews rowViews = holder.views;
    int rank = holder.info.rank;
    // Rows without a positive rank skip all of the rank and right-side setup below. Inside the
    // block everything is hidden first because views are recycled and may still show another
    // friend's state.
    if ((rank > 0) && (rowViews.rankText != null))
    {
      rowViews.selfLabel.setVisibility(View.GONE);
      rowViews.rankText.setVisibility(View.GONE);
      rowViews.friendLabel.setVisibility(View.GONE);
      rowViews.inviteButton.setVisibility(View.GONE);
      rowViews.rank1Icon.setVisibility(View.GONE);
      rowViews.rank2Icon.setVisibility(View.GONE);
      rowViews.rank3Icon.setVisibility(View.GONE);
      // The first three places show a medal icon, the others their number
      if (rank == 1)
      {
        rowViews.rank1Icon.setVisibility(View.VISIBLE);
      }
      else if (rank == 2)
      {
        rowViews.rank2Icon.setVisibility(View.VISIBLE);
      }
      else if (rank == 3)
      {
        rowViews.rank3Icon.setVisibility(View.VISIBLE);
      }
      else
      {
        rowViews.rankText.setText(String.valueOf(rank));
        rowViews.rankText.setVisibility(View.VISIBLE);
      }
      // The self row is matched by qid equality with both sides non-empty; binding that row also
      // records myRank.
      if ((!TextUtils.isEmpty(this.selfQid)) && (!TextUtils.isEmpty(holder.info.qid)) && (this.selfQid.equals(holder.info.qid)))
      {
        rowViews.selfLabel.setVisibility(View.VISIBLE);
        this.myRank = rank;
      }
      else if ((inviteFlag != null) && (!inviteFlag.equals("")) && (!inviteFlag.equals("0")))
      {
        rowViews.friendLabel.setVisibility(View.VISIBLE);
      }
      else
      {
        rowViews.inviteButton.setVisibility(View.VISIBLE);
        // A new listener is set on each bind and replaces the one from the view's previous use.
        rowViews.inviteButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View clickedView)
          {
            LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "doInviteFriend qid = ", holder.info.qid);
            if (!CommonUtils.checkNetworkConnected(GlobalFriendRankListAdapter.this.activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected)))
            {
              LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "net work inavailable return");
              return;
            }
            // the tip on invite messages comes first, until the user turns it off
            if (!SdkPrefs.getSmsSendCheck(GlobalFriendRankListAdapter.this.activity))
            {
              GlobalFriendRankListAdapter.this.inviteFriend(holder.info, rowViews.inviteButton);
              return;
            }
            new FriendTipDialog(GlobalFriendRankListAdapter.this.activity, new FriendTipDialog.ResultCallback()
            {
              @Override
              public final void onResult(boolean isChecked)
              {
                // The stored flag is the inverse of the checkbox. Checking it stores false, so the
                // next click skips the dialog and invites at once; leaving it unchecked keeps the
                // dialog.
                SdkPrefs.putSmsSendCheck(GlobalFriendRankListAdapter.this.activity, !isChecked);
                GlobalFriendRankListAdapter.this.inviteFriend(holder.info, rowViews.inviteButton);
              }
            }).show();
          }
        });
        // InviteResultCallback sets invited after a successful reply, so a rebound row keeps the
        // disabled state. Otherwise the button is reset, because a recycled button may still be
        // disabled.
        if (holder.info.invited)
        {
          rowViews.inviteButton.setText("已邀请");
          rowViews.inviteButton.setEnabled(false);
          rowViews.inviteButton.setTextColor(Color.parseColor("#FF999999"));
        }
        else
        {
          rowViews.inviteButton.setText("加好友");
          rowViews.inviteButton.setEnabled(true);
          rowViews.inviteButton.setTextColor(-1);
        }
      }
    }
    // Only the row that matches highlightQid shows the UserInfoView. Every other row hides and
    // resets it, since a recycled view may have been the highlighted row before.
    if ((!TextUtils.isEmpty(this.highlightQid)) && (this.highlightQid.equals(friend.qid)))
    {
      holder.views.userInfo.setVisibility(View.VISIBLE);
      holder.views.userInfo.bind(this.intent, friend.qid, friend.nickname, this.rankListener);
      if (this.needScroll)
      {
        // Cleared before posting so that later binds of the same row do not scroll again. The post
        // makes scrollToShow run after this bind returns, not during it.
        this.needScroll = false;
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            GlobalFriendRankListAdapter.this.scrollToShow(position);
          }
        });
      }
    }
    else
    {
      holder.views.userInfo.setVisibility(View.GONE);
      holder.views.userInfo.reset();
    }
  }

  /**
   * Stores the callback that is handed to the highlighted row's UserInfoView; it takes effect on
   * the next bind of that row.
   */
  public final void onImageLoaded(FriendListCallbacks.ItemActionCallback callback)
  {
    this.rankListener = callback;
  }

  /**
   * Asks for a scroll only when the new qid is non-empty and differs from the current one. Setting
   * the same qid again, or null, only updates the field. The change shows on the next bind of the
   * rows.
   */
  public final void setHighlightQid(String qid)
  {
    if ((!TextUtils.isEmpty(qid)) && (!qid.equals(this.highlightQid)))
      this.needScroll = true;
    this.highlightQid = qid;
  }

  @Override
  public final String getTag()
  {
    return FriendListConfig.TAG;
  }

  /**
   * Returns the current highlight qid, which is null until setHighlightQid sets one.
   */
  public final String updateCount()
  {
    return this.highlightQid;
  }

  /**
   * Per-row cache: info is the friend last bound to the row, and views holds the child views found
   * once by id.
   */
  public final class ViewHolder
  {
    public FriendInfo info;
    public GlobalFriendRankListAdapter.ViewHolder.RowViews views;

    public ViewHolder(View itemView)
    {
      this.views = new GlobalFriendRankListAdapter.ViewHolder.RowViews(itemView);
    }

    final class RowViews
    {
      public View root;
      public ImageView frame;
      public ImageView avatar;
      public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView nameText;
      public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView signText;
      public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView selfLabel;
      public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView rankText;
      public ImageView rank1Icon;
      public ImageView rank2Icon;
      public ImageView rank3Icon;
      public UserInfoView userInfo;
      public com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView friendLabel;
      public Button inviteButton;
      public boolean initialized;

      /**
       * Looks up each child by the ids set in createItemView; a view tree without those ids gives
       * null fields.
       */
      public RowViews(View itemView)
      {
        this.root = itemView;
        this.frame = ((ImageView)this.root.findViewById(20000013));
        this.avatar = ((ImageView)this.root.findViewById(20000012));
        this.nameText = ((com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView)this.root.findViewById(20000014));
        this.signText = ((com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView)this.root.findViewById(20000015));
        this.selfLabel = ((com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView)this.root.findViewById(20000057));
        this.rankText = ((com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView)this.root.findViewById(20000010));
        this.rank1Icon = ((ImageView)this.root.findViewById(20000007));
        this.rank2Icon = ((ImageView)this.root.findViewById(20000008));
        this.rank3Icon = ((ImageView)this.root.findViewById(20000009));
        this.userInfo = ((UserInfoView)this.root.findViewById(20000126));
        this.friendLabel = ((com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView)this.root.findViewById(20000063));
        this.inviteButton = ((Button)this.root.findViewById(20000064));
        this.initialized = false;
      }
    }
  }
}
