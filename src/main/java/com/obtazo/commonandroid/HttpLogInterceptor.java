package com.obtazo.commonandroid;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request line and the response status with its duration. Bodies are not read, so
 * they stream through untouched.
 */
public class HttpLogInterceptor implements Interceptor {

    private static final String TAG = HttpLogInterceptor.class.getSimpleName();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "--> " + request.method() + " " + request.url()
                + (request.body() != null ? " (" + request.body().contentType() + ")" : ""));

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e.getMessage());
            throw e;
        }
        long tookMs = (System.nanoTime() - startNs) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + tookMs + "ms)");

        return response;
    }
}
