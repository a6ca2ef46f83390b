package com.lanriren.band.common.thread;

/**
 * 线程执行结果的回调: success 为 false 时 result 是异常或出错信息
 */
public abstract class Callback<T> {

    private Object mTag;

    public Callback() {
    }

    public Callback(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public abstract void notify(Object result, boolean success);
}
