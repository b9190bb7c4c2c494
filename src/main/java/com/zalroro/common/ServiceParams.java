/*
 * Keeps one process-wide, mutable request/response record. Callers fill the request fields, and
 * response and isSuccess are written later. Every service reads that same object.
 */
package com.zalroro.common;

import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpEntity;

/**
 * The one request/response record shared with the services.
 */
public class ServiceParams {

    private static ServiceParams instance;

    public AsyncHttpClient httpClient;
    public String url;
    public String contentType;
    public HttpEntity httpEntity;
    public long millisSeconds;
    public IAPIFinishCallBack callBack;

    public byte[] response;
    public boolean isSuccess;

    private ServiceParams() {
    }

    /**
     * The lock makes creation lazy, so concurrent first calls still share one instance.
     */
    public static synchronized ServiceParams getInstance() {
        if (instance == null) {
            instance = new ServiceParams();
        }
        return instance;
    }
}
