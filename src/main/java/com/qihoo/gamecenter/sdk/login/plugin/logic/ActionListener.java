/*
 * Hears the outcome of binding the account service: onBindFinished once a connection, or none, is
 * known, and onDisconnected when a bound service goes away.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public interface ActionListener {
    void onBindFinished();

	void onDisconnected();
}
