/*
 * Fetches the FAQ document with a plain GET to a fixed address. The request ignores its arguments,
 * and the response string is the task's result.
 */
package com.qihoo.gamecenter.sdk.support.cservice.feedback;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.task.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;

/**
 * Fetches the FAQ list.
 */
public final class FaqTask extends BaseTask {

    private HttpExecutor fetcher;

    public FaqTask(Context context) {
        super(context, null);
        fetcher = HttpExecutor.create(context);
    }

    @Override
    protected String request(String... params) {
        String url = "http://api.gamecenter.example/feedback/faq.json";
        return fetcher.get(url);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Needs the params array to be a String[] at runtime, because the array is cast as a whole
        // and its elements are not converted.
        return request((String[]) params);
    }
}
