/*
 * Abstract base class that keeps a task's context, name, uri, listener and status for subclasses,
 * which supply the work in doTask. The status starts at STATUS_READY, and this class never calls
 * the listener itself.
 */
package com.nortetec.bazaar.engine;

import android.content.Context;

/**
 * Super class for all Tasks
 *
 */
public abstract class Task {
    public static final int STATUS_READY = 0; //准备
    public static final int STATUS_RUNNING = 1; //执行中
    public static final int STATUS_PAUSED = 2; //暂停

    protected Context mContext = null; //应用上下文
    protected String mName = null;
    protected String mUri = null;
    protected TaskListener mListener = null;
    private int mStatus = STATUS_READY;

    public Task(Context context, String name, String uri, TaskListener listener) {
        mContext = context;
        mName = name;
        mUri = uri;
        mListener = listener;
     }



    public String getName() {
        return mName;
    }

    /**
     * Any int is accepted; nothing checks it against the three STATUS constants.
     */
    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    /***
     * 执行任务
     */
    public abstract void doTask();

}
