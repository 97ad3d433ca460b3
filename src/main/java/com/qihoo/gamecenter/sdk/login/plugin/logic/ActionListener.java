/*
 * Declares two no-argument hooks, prepare and check, with no results.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public interface ActionListener {
    void prepare();

	void check();
}
