/*
 * Sends the request described by a handler's RequestOpt through one of two loopj clients. Before
 * anything is sent, execute fills the shared ServiceParams singleton with the client, URL, content
 * type, entity, cache time and handler, and offers it to each registered service in turn. The
 * first service that returns false stops the request from being sent here. Otherwise the request
 * type picks the HTTP method, and the handler receives the response.
 */
package com.zalroro.netclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;
import com.zalroro.common.IService;
import com.zalroro.common.ServiceParams;
import com.zalroro.common.application.ServiceManager;
import com.zalroro.common.util.LogUtil;

import java.util.Iterator;

/**
 * Wraps an AsyncHttpClient, and a SyncHttpClient for executeSync. Requests pass through the
 * registered services before they reach the network.
 */
public class NetClient {

	private static final String LOG_TAG = "NetClient";

	private Context context;
	private AsyncHttpClient httpClient;
	private SyncHttpClient syncHttpClient;

	public NetClient(Context context) {
		super();
		this.context = context;
		httpClient = new AsyncHttpClient();
		syncHttpClient = new SyncHttpClient();
	}

	/**
	 * Only the async client is told to cancel, with interruption allowed, for requests sent with
	 * this context, which is the handler's getContext().
	 */
	public void cancelRequest(Context context) {
		httpClient.cancelRequests(context, true);
	}

	public void executeAsync(final BasicResponseHandler handler) {
		execute(handler, true);
	}

	public void executeSync(final BasicResponseHandler handler) {
		execute(handler, false);
	}

	/**
	 * Downloads skip the services and the request type, and always go out as a GET on the async
	 * client.
	 */
	public void executeDownload(DownloadResponseHandler handler) {
		httpClient.get(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
				handler.getOpt().getHeaders(), handler.getOpt().getParams(),
				handler);
	}

	private void execute(final BasicResponseHandler handler, boolean isAsync) {
		// executeSync sends on the calling thread and returns after the handler has run.
		AsyncHttpClient httpClient = isAsync ? this.httpClient : syncHttpClient;
		// With no services registered, ServiceParams is left untouched and the request goes
		// straight to the network.
		if (ServiceManager.services.size() > 0) {
			ServiceParams params = ServiceParams.getInstance();
			params.httpClient = httpClient;
			params.url = handler.getOpt().getAbsoluteUrl();
			params.contentType = handler.getOpt().getContentType();
			params.httpEntity = handler.getOpt().getHttpEntity();
			params.millisSeconds = handler.getOpt().getCacheTime();
			params.callBack = handler;

			// A service returning false has taken over the request
			Iterator<IService> iterator = ServiceManager.services.iterator();
			while (iterator.hasNext()) {
				if (!iterator.next().process(params))
					return;
			}
		}

		LogUtil.i(LOG_TAG, "来自网络："+handler.getOpt().getAbsoluteUrl());

		// A request type outside the four constants matches no case, so nothing is sent and the
		// handler is never called.
		switch (handler.getOpt().getHttpRequestType()) {
		case RequestOpt.HTTP_REQUEST_TYPE_GET:
			httpClient.get(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
					handler.getOpt().getHeaders(), handler.getOpt().getParams(),
					handler);
			break;
		case RequestOpt.HTTP_REQUEST_TYPE_POST:
			// POST sends httpEntity when one is set, like PUT; otherwise the params.
			if (handler.getOpt().getHttpEntity() != null) {
				httpClient.post(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
						handler.getOpt().getHeaders(), handler.getOpt().getHttpEntity(),
						handler.getOpt().getContentType(), handler);
				break;
			}
			// Without an entity the params are sent together with the content type, which is JSON
			// unless changed.
			httpClient.post(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
					handler.getOpt().getHeaders(), handler.getOpt().getParams(),
					handler.getOpt().getContentType(), handler);
			break;
		case RequestOpt.HTTP_REQUEST_TYPE_PUT:
			// PUT sends httpEntity. GET and DELETE send params.
			httpClient.put(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
					handler.getOpt().getHeaders(), handler.getOpt().getHttpEntity(), 
					handler.getOpt().getContentType(), handler);
			break;
		case RequestOpt.HTTP_REQUEST_TYPE_DELETE:
			httpClient.delete(handler.getContext(), handler.getOpt().getAbsoluteUrl(),
					handler.getOpt().getHeaders(), handler.getOpt().getParams(),
					handler);
			break;
		}
	}

}
