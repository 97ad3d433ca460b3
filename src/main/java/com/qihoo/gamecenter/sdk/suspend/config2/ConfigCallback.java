/*
 * Callback receiving a config request's error code and parsed entry list.
 */
package com.qihoo.gamecenter.sdk.suspend.config2;

import java.util.ArrayList;

public interface ConfigCallback {
    void onConfigLoaded(int errorCode, ArrayList list);
}
