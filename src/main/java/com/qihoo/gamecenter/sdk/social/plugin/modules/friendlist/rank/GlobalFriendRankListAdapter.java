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
import android.view.View;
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
  public int myRank = -1;
  private String selfQid;
  private String highlightQid = null;
  private boolean needScroll = false;

  private Handler handler = new Handler();
  private FriendListCallbacks.ItemActionCallback rankListener = null;
  Intent intent;

  public GlobalFriendRankListAdapter(Activity paramActivity, ListView paramListView, Intent paramIntent)
  {
    super(paramActivity, paramListView, (byte)0);
    this.intent = paramIntent;
    this.selfQid = PluginPrefs.readPluginString(paramActivity, "gamecenter_sdk_plugin_key_qid");
  }

  // Scrolls the list so that the row at the given position is fully visible.
  private void scrollToShow(int paramInt)
  {
    int i = paramInt - this.listView.getFirstVisiblePosition();
    View localView = this.listView.getChildAt(i);
    if (localView != null)
    {
      int j = localView.getBottom() - this.listView.getHeight();
      if (j > 0)
        this.listView.smoothScrollBy(j, 100);
    }
  }

  private void inviteFriend(FriendInfo paramFriendInfo, Button paramButton)
  {
    Intent localIntent = new Intent();
    localIntent.putExtra("function_code", 517);
    if (paramFriendInfo.phone != null)
      localIntent.putExtra("phone", paramFriendInfo.phone);
    localIntent.putExtra("qid", paramFriendInfo.qid);
    localIntent.putExtra("screen_orientation", this.intent.getBooleanExtra("screen_orientation", false));
    localIntent.putExtra("function_code", 517);
    localIntent.putExtra("from", "globalrank");
    new SocialDispatcher().execute(this.activity, 517, localIntent, new InviteResultCallback(this, paramFriendInfo, paramButton));
  }

  @Override
  public final View createItemView(Context paramContext)
  {
    DrawableLoader.getInstance(paramContext);
    LinearLayout localLinearLayout1 = new LinearLayout(paramContext);
    localLinearLayout1.setId(20000100);
    AbsListView.LayoutParams localLayoutParams1 = new AbsListView.LayoutParams(-1, -2);
    localLinearLayout1.setLayoutParams(localLayoutParams1);
    localLinearLayout1.setOrientation(1);
    LinearLayout localLinearLayout2 = new LinearLayout(paramContext);
    localLinearLayout2.setId(20000005);
    LinearLayout.LayoutParams localLayoutParams2 = new LinearLayout.LayoutParams(-1, CommonUtils.scaleByDensity(paramContext, 64.0F));
    localLinearLayout2.setLayoutParams(localLayoutParams2);
    localLinearLayout2.setBackgroundColor(-1);
    FrameLayout localFrameLayout = new FrameLayout(paramContext);
    localFrameLayout.setId(20000006);
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 40.0F), -1);
    localLinearLayout2.addView(localFrameLayout, localLayoutParams3);
    ImageView localImageView1 = new ImageView(paramContext);
    localImageView1.setId(20000007);
    FrameLayout.LayoutParams localLayoutParams4 = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 40.0F), -1);
    localImageView1.setLayoutParams(localLayoutParams4);
    DrawableLoader.setImageViewDrawable(localImageView1, 1073741873);
    localFrameLayout.addView(localImageView1);
    ImageView localImageView2 = new ImageView(paramContext);
    localImageView2.setId(20000008);
    FrameLayout.LayoutParams localLayoutParams5 = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 40.0F), -1);
    localImageView2.setLayoutParams(localLayoutParams5);
    DrawableLoader.setImageViewDrawable(localImageView2, 1073741874);
    localFrameLayout.addView(localImageView2);
    ImageView localImageView3 = new ImageView(paramContext);
    localImageView3.setId(20000009);
    FrameLayout.LayoutParams localLayoutParams6 = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 40.0F), -1);
    localImageView3.setLayoutParams(localLayoutParams6);
    DrawableLoader.setImageViewDrawable(localImageView3, 1073741875);
    localFrameLayout.addView(localImageView3);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView localTextView1 = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(paramContext);
    localTextView1.setId(20000010);
    FrameLayout.LayoutParams localLayoutParams7 = new FrameLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 40.0F), -1);
    localLayoutParams7.gravity = 17;
    localTextView1.setLayoutParams(localLayoutParams7);
    localTextView1.setTextColor(Color.parseColor("#FF7E00"));
    localTextView1.setTextSize(1, SocialLoginBase.RANK_TEXT_SIZE);
    localTextView1.setGravity(17);
    localTextView1.setTypeface(Typeface.defaultFromStyle(1));
    localTextView1.setBackgroundColor(-1);
    localFrameLayout.addView(localTextView1);
    RelativeLayout localRelativeLayout = new RelativeLayout(paramContext);
    LinearLayout.LayoutParams localLayoutParams8 = new LinearLayout.LayoutParams(-1, -1);
    localLinearLayout2.addView(localRelativeLayout, localLayoutParams8);
    ImageView localImageView4 = new ImageView(paramContext);
    localImageView4.setId(20000012);
    RelativeLayout.LayoutParams localLayoutParams9 = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 54.0F), CommonUtils.scaleByDensity(paramContext, 64.0F));
    localLayoutParams9.addRule(9, -1);
    localLayoutParams9.addRule(15, -1);
    localLayoutParams9.topMargin = CommonUtils.scaleByDensity(paramContext, 5.0F);
    localLayoutParams9.bottomMargin = CommonUtils.scaleByDensity(paramContext, 5.0F);
    localImageView4.setLayoutParams(localLayoutParams9);
    localImageView4.setScaleType(ImageView.ScaleType.FIT_XY);
    DrawableLoader.setImageViewDrawable(localImageView4, 1073741838);
    localRelativeLayout.addView(localImageView4);
    ImageView localImageView5 = new ImageView(paramContext);
    localImageView5.setId(20000013);
    RelativeLayout.LayoutParams localLayoutParams10 = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 54.0F), CommonUtils.scaleByDensity(paramContext, 64.0F));
    localLayoutParams10.addRule(8, 20000012);
    localLayoutParams10.addRule(5, 20000012);
    localLayoutParams10.addRule(7, 20000012);
    localLayoutParams10.addRule(6, 20000012);
    localLayoutParams10.addRule(15, -1);
    localImageView5.setLayoutParams(localLayoutParams10);
    localImageView5.setScaleType(ImageView.ScaleType.FIT_XY);
    DrawableLoader.setImageViewDrawable(localImageView5, 1073741839);
    localRelativeLayout.addView(localImageView5);
    LinearLayout localLinearLayout3 = new LinearLayout(paramContext);
    RelativeLayout.LayoutParams localLayoutParams11 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams11.addRule(15, -1);
    localLayoutParams11.addRule(1, 20000012);
    localLayoutParams11.leftMargin = CommonUtils.scaleByDensity(paramContext, 6.0F);
    localLinearLayout3.setLayoutParams(localLayoutParams11);
    localLinearLayout3.setOrientation(1);
    localRelativeLayout.addView(localLinearLayout3);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView localTextView2 = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(paramContext);
    localTextView2.setId(20000014);
    LinearLayout.LayoutParams localLayoutParams12 = new LinearLayout.LayoutParams(-2, -2);
    localTextView2.setLayoutParams(localLayoutParams12);
    localTextView2.setTextSize(1, SocialLoginBase.NAME_TEXT_SIZE);
    localTextView2.setIncludeFontPadding(false);
    localTextView2.setTextColor(Color.parseColor("#333333"));
    localLinearLayout3.addView(localTextView2);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView localTextView3 = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(paramContext);
    localTextView3.setId(20000015);
    LinearLayout.LayoutParams localLayoutParams13 = new LinearLayout.LayoutParams(-2, -2);
    localLayoutParams13.topMargin = CommonUtils.scaleByDensity(paramContext, 10.0F);
    localTextView3.setLayoutParams(localLayoutParams13);
    localTextView3.setTextSize(1, SocialLoginBase.SUB_TEXT_SIZE);
    localTextView3.setTextColor(Color.parseColor("#777777"));
    localTextView3.setIncludeFontPadding(false);
    localLinearLayout3.addView(localTextView3);
    Button localButton1 = new Button(paramContext);
    localButton1.setId(20000064);
    RelativeLayout.LayoutParams localLayoutParams14 = new RelativeLayout.LayoutParams(CommonUtils.scaleByDensity(paramContext, 71.0F), CommonUtils.scaleByDensity(paramContext, 26.7F));
    localLayoutParams14.addRule(11, -1);
    localLayoutParams14.rightMargin = CommonUtils.scaleByDensity(paramContext, 12.0F);
    localLayoutParams14.addRule(15, -1);
    localButton1.setLayoutParams(localLayoutParams14);
    localButton1.setTextSize(1, SocialLoginBase.SUB_TEXT_SIZE);
    localButton1.setIncludeFontPadding(false);
    localButton1.setTextColor(-1);
    localButton1.setGravity(17);
    DrawableLoader.setViewDrawableSelector(localButton1, -1073741821, -1073741820, -1073741805);
    localButton1.setText("加好友");
    localButton1.setFocusable(false);
    localRelativeLayout.addView(localButton1);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView localTextView4 = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(paramContext);
    localTextView4.setId(20000057);
    RelativeLayout.LayoutParams localLayoutParams15 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams15.addRule(1, 20000014);
    localLayoutParams15.addRule(11);
    localLayoutParams15.addRule(15);
    localLayoutParams15.rightMargin = CommonUtils.scaleByDensity(paramContext, 15.0F);
    localLayoutParams15.topMargin = CommonUtils.scaleByDensity(paramContext, 15.0F);
    localTextView4.setLayoutParams(localLayoutParams15);
    localTextView4.setTextColor(Color.parseColor("#ff666666"));
    localTextView4.setTextSize(1, SocialLoginBase.SUB_TEXT_SIZE);
    localTextView4.setGravity(5);
    localTextView4.setText("我自己");
    localRelativeLayout.addView(localTextView4);
    com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView localTextView5 = new com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.TextView(paramContext);
    localTextView5.setId(20000063);
    RelativeLayout.LayoutParams localLayoutParams16 = new RelativeLayout.LayoutParams(-2, -2);
    localLayoutParams16.addRule(1, 20000014);
    localLayoutParams16.addRule(11);
    localLayoutParams16.addRule(15);
    localLayoutParams16.rightMargin = CommonUtils.scaleByDensity(paramContext, 15.0F);
    localLayoutParams16.topMargin = CommonUtils.scaleByDensity(paramContext, 15.0F);
    localTextView5.setLayoutParams(localLayoutParams16);
    localTextView5.setTextColor(Color.parseColor("#ff666666"));
    localTextView5.setTextSize(1, SocialLoginBase.SUB_TEXT_SIZE);
    localTextView5.setGravity(5);
    localTextView5.setText("我的好友");
    localRelativeLayout.addView(localTextView5);
    localLinearLayout1.addView(localLinearLayout2);
    localLinearLayout2.setDescendantFocusability(393216);
    UserInfoView localUserInfoView = new UserInfoView(paramContext);
    localUserInfoView.setId(20000126);
    localLinearLayout1.addView(localUserInfoView);
    return localLinearLayout1;
  }

  public final GlobalFriendRankListAdapter.ViewHolder getHolder(View paramView)
  {
    Object localObject = paramView.getTag();
    if ((localObject == null) || (!(localObject instanceof GlobalFriendRankListAdapter.ViewHolder)))
    {
      localObject = new GlobalFriendRankListAdapter.ViewHolder(paramView);
      paramView.setTag(localObject);
    }
    return (GlobalFriendRankListAdapter.ViewHolder)localObject;
  }

  @Override
  public final void bindItemView(final int paramInt, View paramView, Bitmap paramBitmap, Object paramObject)
  {
    final GlobalFriendRankListAdapter.ViewHolder localViewHolder = getHolder(paramView);
    LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "showItem offset = " + paramInt);
    if (paramBitmap != null)
    {
      localViewHolder.views.avatar.setImageBitmap(paramBitmap);
    }
    else
    {
      ImageView localImageView = localViewHolder.views.avatar;
      DrawableLoader.getInstance(this.activity);
      localImageView.setImageDrawable(DrawableLoader.getDrawable(1073741840));
    }
    if (!(paramObject instanceof FriendInfo))
      return;
    FriendInfo localFriendInfo1 = (FriendInfo)paramObject;
    localViewHolder.info = localFriendInfo1;
    if (localFriendInfo1.nickname.length() > 10)
    {
      String str = localFriendInfo1.nickname.substring(0, 7);
      localFriendInfo1.nickname = (str + "xxx");
    }
    localViewHolder.views.nameText.setTextOptimized(localFriendInfo1.nickname);
    Object[] arrayOfObject = new Object[1];
    arrayOfObject[0] = localFriendInfo1.score;
    Spanned localSpanned = Html.fromHtml(String.format("最高:<font color=\"#ff9833\">%s</font>", arrayOfObject));
    localViewHolder.views.signText.setTextOptimized(localSpanned);
    String str1 = localFriendInfo1.inviteFlag;
    final GlobalFriendRankListAdapter.ViewHolder.RowViews localRowViews = localViewHolder.views;
    int rank = localViewHolder.info.rank;
    if ((rank > 0) && (localRowViews.rankText != null))
    {
      localRowViews.selfLabel.setVisibility(8);
      localRowViews.rankText.setVisibility(8);
      localRowViews.friendLabel.setVisibility(8);
      localRowViews.inviteButton.setVisibility(8);
      localRowViews.rank1Icon.setVisibility(8);
      localRowViews.rank2Icon.setVisibility(8);
      localRowViews.rank3Icon.setVisibility(8);
      // The first three places show a medal icon, the others their number
      if (rank == 1)
      {
        localRowViews.rank1Icon.setVisibility(0);
      }
      else if (rank == 2)
      {
        localRowViews.rank2Icon.setVisibility(0);
      }
      else if (rank == 3)
      {
        localRowViews.rank3Icon.setVisibility(0);
      }
      else
      {
        localRowViews.rankText.setText(String.valueOf(rank));
        localRowViews.rankText.setVisibility(0);
      }
      if ((!TextUtils.isEmpty(this.selfQid)) && (!TextUtils.isEmpty(localViewHolder.info.qid)) && (this.selfQid.equals(localViewHolder.info.qid)))
      {
        localRowViews.selfLabel.setVisibility(0);
        this.myRank = rank;
      }
      else if ((str1 != null) && (!str1.equals("")) && (!str1.equals("0")))
      {
        localRowViews.friendLabel.setVisibility(0);
      }
      else
      {
        localRowViews.inviteButton.setVisibility(0);
        localRowViews.inviteButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public final void onClick(View paramAnonymousView)
          {
            LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "doInviteFriend qid = ", localViewHolder.info.qid);
            if (!CommonUtils.checkNetworkConnected(GlobalFriendRankListAdapter.this.activity, PaymentStrings.getString(PaymentStrings.StringKey.network_not_connected)))
            {
              LogUtil2.debug("SocialModule.", "GlobalFriendRankListAdapter", "net work inavailable return");
              return;
            }
            // the tip on invite messages comes first, until the user turns it off
            if (!SdkPrefs.getSmsSendCheck(GlobalFriendRankListAdapter.this.activity))
            {
              GlobalFriendRankListAdapter.this.inviteFriend(localViewHolder.info, localRowViews.inviteButton);
              return;
            }
            new FriendTipDialog(GlobalFriendRankListAdapter.this.activity, new FriendTipDialog.ResultCallback()
            {
              @Override
              public final void onResult(boolean isChecked)
              {
                SdkPrefs.putSmsSendCheck(GlobalFriendRankListAdapter.this.activity, !isChecked);
                GlobalFriendRankListAdapter.this.inviteFriend(localViewHolder.info, localRowViews.inviteButton);
              }
            }).show();
          }
        });
        if (localViewHolder.info.invited)
        {
          localRowViews.inviteButton.setText("已邀请");
          localRowViews.inviteButton.setEnabled(false);
          localRowViews.inviteButton.setTextColor(Color.parseColor("#FF999999"));
        }
        else
        {
          localRowViews.inviteButton.setText("加好友");
          localRowViews.inviteButton.setEnabled(true);
          localRowViews.inviteButton.setTextColor(-1);
        }
      }
    }
    if ((!TextUtils.isEmpty(this.highlightQid)) && (this.highlightQid.equals(localFriendInfo1.qid)))
    {
      localViewHolder.views.userInfo.setVisibility(0);
      localViewHolder.views.userInfo.bind(this.intent, localFriendInfo1.qid, localFriendInfo1.nickname, this.rankListener);
      if (this.needScroll)
      {
        this.needScroll = false;
        this.handler.post(new Runnable()
        {
          @Override
          public final void run()
          {
            GlobalFriendRankListAdapter.this.scrollToShow(paramInt);
          }
        });
      }
    }
    else
    {
      localViewHolder.views.userInfo.setVisibility(8);
      localViewHolder.views.userInfo.reset();
    }
  }

  public final void onImageLoaded(FriendListCallbacks.ItemActionCallback paramItemActionCallback)
  {
    this.rankListener = paramItemActionCallback;
  }

  public final void setHighlightQid(String paramString)
  {
    if ((!TextUtils.isEmpty(paramString)) && (!paramString.equals(this.highlightQid)))
      this.needScroll = true;
    this.highlightQid = paramString;
  }

  @Override
  public final String getTag()
  {
    return FriendListConfig.TAG;
  }

  public final String updateCount()
  {
    return this.highlightQid;
  }

  public final class ViewHolder
  {
    public FriendInfo info;
    public GlobalFriendRankListAdapter.ViewHolder.RowViews views;

    public ViewHolder(View paramView)
    {
      this.views = new GlobalFriendRankListAdapter.ViewHolder.RowViews(paramView);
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

      public RowViews(View paramView)
      {
        this.root = paramView;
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
