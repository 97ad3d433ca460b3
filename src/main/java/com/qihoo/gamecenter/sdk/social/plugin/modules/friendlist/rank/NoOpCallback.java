/*
 * Dispatcher callback that ignores its result; InviteResultCallback passes it to the OK dialog it
 * shows when the friend limit is reached.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

final class NoOpCallback
  implements IDispatcherCallback
{
  final GlobalFriendRankListAdapter owner ;
  NoOpCallback(GlobalFriendRankListAdapter owner) {
   this.owner = owner;
  }

  @Override
  public final void onFinished(String result)
  {
  }
}
