/*
 * Runs subclass work on one cached thread pool that every instance shares, with a tag fixed at
 * construction that identifies the caller.
 */
package com.lanriren.band.common.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 在线程池中执行的任务, tag 标识发起者
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ExecutorService sPool = Executors.newCachedThreadPool();

    private final Object mTag;

    public AsyncTask(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    protected abstract Result doInBackground(Params... params);

    protected void onCancelled() {
    }

    /**
     * Submits doInBackground with the given params to the shared pool and returns this at once,
     * before the work has started or finished.
     */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        sPool.execute(new Runnable() {
            @Override
            public void run() {
                doInBackground(params);
            }
        });
        return this;
    }
}
