/*
 * A bind listener that hears one outcome: finished(true) once the account service is bound, or
 * known to be missing, and finished(false) when a bound service goes away.
 */
package com.qihoo.gamecenter.sdk.login.plugin.logic;

public abstract class ServiceHandler implements ActionListener {
    public abstract void finished(boolean result);

    @Override
    public final void onBindFinished() {
        finished(true);
    }

    @Override
    public final void onDisconnected() {
        finished(false);
    }
}
