/*
 * Runs an Executable inside an AsyncTask and reports the outcome to a Callback from within
 * doInBackground. An exception thrown by execute, or returned by it as the result, reaches the
 * listener with false. Any other result, including null, reaches it with true. If that notify call
 * itself throws, the listener then gets the string "操作失败" with false. The task always returns
 * null, so the outcome travels only through the listener.
 */
package com.lanriren.band.common.thread;

/**
 * 线程处理的帮助类
 * 
 */
@SuppressWarnings("all")
public class ThreadHelper {

    public static AsyncTask<Void, Object, Object> executeInQThreadPool(final Executable<?> executable, final Callback<?> listener) {
        // The listener's tag, or null when there is no listener, goes to the task constructor.
        AsyncTask<Void, Object, Object> task = new AsyncTask<Void, Object, Object>(listener != null ? listener.getTag() : null) {
            @Override
            protected Object doInBackground(Void... voids) {
                Object result = null;
                try {
                    result = executable.execute();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = e;
                }
                if (listener != null) {
                    if (result != null && result instanceof Exception) {
                        listener.notify(result, false);
                    } else {
                        try {
                            listener.notify(result, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            listener.notify("操作失败", false);
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
            }
        };

        try {
            // If starting the task throws, the listener still hears about it with "操作失败" and
            // false, and the unstarted task is returned.
            task.execute();
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.notify("操作失败", false);
            }
        }
        return task;
    }
}
