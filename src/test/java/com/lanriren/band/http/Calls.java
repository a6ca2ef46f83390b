/*
 * Turns OkHttp's asynchronous callbacks into a blocking wait for a test. Either callback stores
 * its outcome in a volatile field, then opens a one-count latch. await blocks on that latch for up
 * to 20 seconds before the test reads the fields.
 */
package com.lanriren.band.http;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Test helper: an OkHttp callback that the test waits on. */
public class Calls implements Callback {

    private final CountDownLatch mLatch = new CountDownLatch(1);
    /**
     * Stays -1 after a network failure, where only failure is set.
     */
    public volatile int code = -1;
    public volatile String body;
    public volatile IOException failure;

    @Override
    public void onFailure(Request request, IOException e) {
        failure = e;
        mLatch.countDown();
    }

    @Override
    public void onResponse(Response response) throws IOException {
        code = response.code();
        // Read on OkHttp's thread before the latch opens, so the waiting test sees the whole body.
        body = response.body().string();
        mLatch.countDown();
    }

    public Calls await() throws InterruptedException {
        if (!mLatch.await(20, TimeUnit.SECONDS)) throw new AssertionError("no answer");
        return this;
    }

    /** Waits for a latch counted down by an app listener. */
    public static void await(CountDownLatch latch) throws InterruptedException {
        if (!latch.await(20, TimeUnit.SECONDS)) throw new AssertionError("listener not called");
    }
}
