/*
 * Adapts GetRecommendUserTask.fetchRecommendUsers to LoginRetryHelper.StringSupplier: get()
 * returns the recommended-user JSON, or null, for the intent captured at construction.
 */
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

  RecommendUsersSupplier(GetRecommendUserTask task, Context context, Intent intent)
  {
    this.task = task;
    this.context = context;
    this.intent = intent;
  }

  @Override
  public final String get() {
    return this.task.fetchRecommendUsers(this.intent);
  }
}
