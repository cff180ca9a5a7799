package com.valtalia.enews.util;

/**
 * A Runnable that can be cancelled after it was posted: once killed, a later run does nothing.
 * Subclasses put their work in doWork.
 */
public abstract class KillableRunable implements Runnable {
    private volatile boolean isKilled = false;

    public void setIsKilled(boolean killed) {
        isKilled = killed;
    }

    @Override
    public final void run() {
        if (!isKilled) {
            doWork();
        }
    }

    public abstract void doWork();
}
