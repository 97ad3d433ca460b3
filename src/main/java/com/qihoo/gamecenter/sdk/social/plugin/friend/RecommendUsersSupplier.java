package com.qihoo.gamecenter.sdk.social.plugin.friend;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.social.plugin.util.LoginRetryHelper;

final class RecommendUsersSupplier
  implements LoginRetryHelper.StringSupplier
{
  final GetRecommendUserTask task;
  final Context context;
  final Intent intent;

  RecommendUsersSupplier(GetRecommendUserTask paramGetRecommendUserTask, Context paramContext, Intent paramIntent)
  {
    this.task = paramGetRecommendUserTask;
    this.context = paramContext;
    this.intent = paramIntent;
  }

  @Override
  public final String get() {
    GetRecommendUserTask localGetRecommendUserTask = this.task;
    Context localContext = this.context;
    return localGetRecommendUserTask.fetchRecommendUsers(this.intent);
  }
}
