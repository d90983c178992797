/*
 * Base for sync loopers; each holds the connection given at construction, and subclasses supply
 * waking, interval, stop and release.
 */
package com.selmetix.imlib.connect.comm;

/**
 * @descrption: 消息同步轮询
 * @fileName: ILooper
 */
public abstract class ILooper {

    protected IWindConnection connection;

    public ILooper(IWindConnection connection) {
        this.connection = connection;
    }

    public abstract void awakeLoop();

    public abstract int getLoopInterval();

    public abstract void release();

    public abstract void stopLoop();
}
