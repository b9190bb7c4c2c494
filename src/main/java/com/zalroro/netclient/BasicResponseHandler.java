/*
 * Response handler that writes each raw body and its outcome into the shared ServiceParams
 * singleton. It passes that object to every registered service's finish, then gives the same bytes
 * to the subclass through onFinishCallBack. The constructor builds the request's absolute URL into
 * the given RequestOpt, so opt must not be null.
 */
package com.zalroro.netclient;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.zalroro.common.IAPIFinishCallBack;
import com.zalroro.common.ServiceParams;
import com.zalroro.common.application.ServiceManager;
import com.zalroro.common.util.LogUtil;

import org.apache.http.Header;

public abstract class BasicResponseHandler extends AsyncHttpResponseHandler
		implements IAPIFinishCallBack {

	private static final String LOG_TAG = "BasicResponseHandler";

	private Context context;

    private RequestOpt opt;

    public BasicResponseHandler(Context context, String relativeUrl,
            RequestOpt opt) {
        super();
        this.context = context;
        this.opt = opt;
        // The static base URL is read once, here, so a later RequestOpt.setUrl does not change
        // this handler's URL.
        this.opt.setAbsoluteUrl(relativeUrl);
    }

    /** The screen whose requests this is: NetClient ties the request to it for cancelling. */
    public Context getContext() {
        return context;
    }

    public RequestOpt getOpt() {
        return opt;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] res) {

        LogUtil.d(LOG_TAG, "success: " + (res == null ? null : new String(res)));

        ServiceParams params = ServiceParams.getInstance();
        // The singleton is shared, so these writes overwrite whatever an earlier response left
        // there.
        params.response = res;
        params.isSuccess = true;

        int size = ServiceManager.services.size();
        // Services are walked from last to first, the reverse of the order NetClient.execute uses
        // to call process.
        for (int i = size - 1; i >= 0; i--) {
            ServiceManager.services.get(i).finish(params);
        }
        
        // The subclass callback runs only after every service's finish has returned, with true
        // here and false on failure.
        onFinishCallBack(true, res);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] res, Throwable error) {
        String result = null;
        if (res != null) {
            result = new String(res);
        }
        LogUtil.d(LOG_TAG, "failure: " + error.getMessage() + "/n" + result);

        ServiceParams params = ServiceParams.getInstance();
        params.response = res;
        params.isSuccess = false;

        int size = ServiceManager.services.size();
        for (int i = size - 1; i >= 0; i--) {
            ServiceManager.services.get(i).finish(params);
        }
        
        onFinishCallBack(false, res);
    }
}
