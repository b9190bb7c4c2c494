/*
 * File-download response handler that also carries the requesting context and the request options
 * for NetClient.
 */
package com.zalroro.netclient;

import android.content.Context;

import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

/**
 * Download handler for NetClient.executeDownload: the response body is written to the given file,
 * which onSuccess/onFailure receive.
 */
public abstract class DownloadResponseHandler extends FileAsyncHttpResponseHandler {

    private Context context;

    private RequestOpt opt;

    public DownloadResponseHandler(Context context, String relativeUrl, RequestOpt opt, File file) {
        // The parent handler writes the response body into this file.
        super(file);
        this.context = context;
        this.opt = opt;
        // This changes the passed RequestOpt itself, so the caller's object now holds the URL
        // given here.
        this.opt.setAbsoluteUrl(relativeUrl);
    }

    /** The screen whose requests this is: NetClient ties the request to it for cancelling. */
    public Context getContext() {
        return context;
    }

    public RequestOpt getOpt() {
        return opt;
    }
}
