/*
 * Sends requests with preset headers and turns the response body into callbacks that subclasses
 * override. The constructor builds a header list through initHeader, lets initRequestOpt choose
 * the request type, then copies the headers into the request options. On completion,
 * onFinishCallBack routes the body to onEmptyResponse, onFailed or onSuccess. onSuccess parses the
 * body with parseResult and then picks onStatusSuccess or onStatusFailed by the status field.
 */
package com.zalroro.qyxh.task;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalroro.netclient.BasicResponseHandler;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.utils.DeviceUtil;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.LoginPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ResponseHandler extends BasicResponseHandler {
	private static final String TAG = ResponseHandler.class.getSimpleName();

	/**
	 * Filled by initHeader and addHeader during construction; only what it holds when the
	 * constructor copies it reaches the request options.
	 */
	private List<Header> headers;
	private Object tag;
	private Context mContext;

	public ResponseHandler(Context context, String url, RequestOpt opt) {
		super(context, url, opt);
		this.mContext = context;

		// The list must exist before initHeader runs. These overridable methods are called from
		// the constructor, so a subclass's own field initializers have not run yet when its
		// overrides execute.
		headers = new ArrayList<Header>();
		initHeader();
		initRequestOpt();

		if (headers.size() > 0) {
			Header[] headerArray = new Header[headers.size()];
			headers.toArray(headerArray);
			getOpt().setHeaders(headerArray);
		}
	}

	/**
	 * 是否不使用缓存，默认为true
	 */
	protected boolean isNoCache() {
		return true;
	}

	/**
	 * 是否在请求头中设置Cookie，默认为true
	 */
	protected boolean isSetCookie() {
		return true;
	};

	/**
	 * 设置请求头
	 */
	protected void initHeader() {
		if (isNoCache()) {
			Header noCacheHeader = new BasicHeader("cache-control", "no-cache");
			headers.add(noCacheHeader);
		}

		// The value is a single leading space followed by the device info.
		Header useragent = new BasicHeader("user-agent", " "
				+ DeviceUtil.getDeviceInfo(mContext));
		headers.add(useragent);

		// Example: cookie "a" and session "b" give "_qyc=a;JSESSIONID=b". If both are empty, a
		// Cookie header with an empty value is still added.
		if (isSetCookie()) {
			if(LoginPreferenceUtil.getInstance().isLogin()){
				String cookie = "";
				String coo = LoginPreferenceUtil.getInstance().getLoginCookie();
				if(!TextUtils.isEmpty(coo))
					cookie = "_qyc=" + coo + ";";
				
				String session = LoginPreferenceUtil.getInstance().getLoginSession();
				if(!TextUtils.isEmpty(session))
					cookie += "JSESSIONID=" + session;
				
				LogUtil.debug(TAG, "header cookie set");
				
				addHeader(new BasicHeader("Cookie", cookie));
			}
		}
	}

	protected void addHeader(Header header) {
		headers.add(header);
	}

	protected void initRequestOpt() {
		setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_GET);
		LogUtil.debug(TAG, getOpt().getCacheTime() + "");
	}

	protected void setHttpRequestType(int httpRequestType) {
		getOpt().setHttpRequestType(httpRequestType);
	}

	@Override
	public void onFinishCallBack(boolean success, byte[] content) {
		// Any failure to dismiss the dialog, including a context that is not a BaseActivity, is
		// swallowed so the response is still dispatched.
		try {
			((BaseActivity) mContext).dismissProgressDialog();
		} catch (Exception e) {
		}
		
		String result = null;
		
		// Decoded with the platform default charset, which is UTF-8 on Android.
		if (content != null)
			result = new String(content);
		
		// A null or empty body goes to onEmptyResponse whatever success says. Trimming comes after
		// this check, so a whitespace-only successful body reaches onSuccess as "". It then fails
		// to parse and ends in onStatusFailed(null), which does nothing.
		if (TextUtils.isEmpty(result)) {
			onEmptyResponse();
		} else {
			if (success) {
				result = result.trim();

				onSuccess(result);
			} else {
				onFailed(result);
			}
		}
	}

	/**
	 * 请求成功时调用此方法
	 * 
	 * @param content
	 */
	protected void onSuccess(String content) {
		LogUtil.debug(TAG, content);
		Result resultObj = parseResult(content);

		if (resultObj != null && resultObj.getStatus().equals("0")) {
			onStatusSuccess(resultObj);
		} else {
			onStatusFailed(resultObj);
		}
	}

	/**
	 * 返回为空字符串时调用
	 */
	protected void onEmptyResponse() {

	}

	/**
	 * 请求成功并且Status==0时调用此方法
	 * 
	 * @param result
	 */
	protected void onStatusSuccess(Result result) {

	}

	/**
	 * 请求成功，Status不为0或解析失败时调用此方法
	 * 
	 * @param result
	 */
	protected void onStatusFailed(Result result) {
		if (result != null) {
			LogUtil.debug(TAG,
					"errorCode : " + result.getErrorcode()
							+ "\n errorDescription : "
							+ result.getErrordescription());
			Toast.makeText(mContext, result.getErrordescription(),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 请求失败且返回数据不为空字符串时调用
	 * 
	 * @param content
	 */
	protected void onFailed(String content) {
		Toast.makeText(mContext, "请检查网络连接！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将返回的http请求内容进行解析,如果Status==-1，则包含errorCode和errorDescription
	 * 
	 * @param source
	 *            result内容
	 */
	public static Result parseResult(String source) {
		Result result = null;
		try {
			JSONObject jsonObject = new JSONObject(source);
			String status = jsonObject.getString("status");
			String errorCode = null;
			String errorDescription = null;
			String data = jsonObject.getString("data");
			// Only status "-1" reads the error fields, and they must then be present. A missing
			// status, data or error field throws JSONException, which is caught, so the method
			// returns null.
			if (status.equals("-1")) {
				errorCode = jsonObject.getString("errorcode");
				errorDescription = jsonObject.getString("errordescription");
			}
			result = new Result(status, errorCode, errorDescription, data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Object getTag() {
		return tag;
	}
}
