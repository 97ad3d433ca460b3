/*
 * A monitor-based gate: block() closes it and awaitUnblocked() waits while it is closed. unblock()
 * or release() reopens it and wakes every waiter. All methods synchronize on the instance.
 */
package com.qihoo.gamecenter.sdk.login.plugin.h;

public final class SyncGate {

    private boolean blocked = false;
    private boolean released;

    public synchronized boolean isBlocked() {
        return this.blocked;
    }

    public synchronized void block() {
        this.blocked = true;
    }

    public synchronized void unblock() {
        this.blocked = false;
        notifyAll();
    }

    public synchronized void awaitUnblocked() {
        while (this.blocked)
            try {
                wait();
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, possibly with the gate still blocked, and the
                // interrupt flag is restored for the caller.
                ErrorReporter.errorWithThrowable("ThreadSync", "", e);
                Thread.currentThread().interrupt();
                return;
            }
    }

    public synchronized void release() {
        this.blocked = false;
        this.released = true;
        notifyAll();
    }
}
