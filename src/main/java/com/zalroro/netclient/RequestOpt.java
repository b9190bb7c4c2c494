/*
 * Holds one request's settings, changed through setters that return this so they can be chained,
 * plus base-URL state shared by every instance. A new instance is POST, JSON content type and
 * cache time 0. setAbsoluteUrl joins the current static URL with a relative path. setUrl replaces
 * that static URL, falling back to the pad or default base when given null or empty.
 */
package com.zalroro.netclient;

import com.loopj.android.http.RequestParams;
import com.zalroro.common.application.ZalroroApplication;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class RequestOpt {

    private String absoluteUrl;
    private Header[] headers;
    private int httpRequestType = HTTP_REQUEST_TYPE_POST;
    private RequestParams params;
    private HttpEntity httpEntity;
    private String contentType = CONTENT_TYPE_JSON;
    private long cacheTime = 0;//设置请求缓存时间
    
    /**
     * sec_url starts equal to BASE_URL and changes only through setSec_url; building URLs here
     * reads URL, not sec_url.
     */
    public static String getSec_url() {
        return sec_url;
    }

    public static void setSec_url(String secUrl) {
        sec_url = secUrl;
    }

    public static final int HTTP_REQUEST_TYPE_GET = 1;
    public static final int HTTP_REQUEST_TYPE_POST = 2;
    public static final int HTTP_REQUEST_TYPE_PUT = 3;
    public static final int HTTP_REQUEST_TYPE_DELETE = 4;

    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";
    public static final String CONTENT_TYPE_TEXT = "text/plain; charset=UTF-8";
    /**
     * These static fields read string resources when the class first loads, so ZalroroApplication
     * must already be able to resolve them.
     */
    private static String BASE_URL = ZalroroApplication.getStringResource("BASE_URL");
    private static final String PAD_URL = ZalroroApplication.getStringResource("PAD_URL");
    /**
     * These must stay below BASE_URL: static fields initialise in text order, so moved above it
     * they would copy null.
     */
    private static String sec_url = BASE_URL;
    private static String URL = BASE_URL;

    public String getAbsoluteUrl() {
        return absoluteUrl;
    }

    public static void setUrl(boolean isPad, String url) {
        // Examples: setUrl(true, "") picks PAD_URL, setUrl(false, null) picks BASE_URL, and any
        // non-empty url is used as given whatever isPad is.
        if (url == null || url.length() == 0)
            URL = (isPad ? PAD_URL : BASE_URL);
        else
            URL = url;
    }

    public RequestOpt setAbsoluteUrl(String relativeUrl) {
        // Plain concatenation: no slash is added or removed, and a null relativeUrl appends the
        // text "null".
        this.absoluteUrl = URL + relativeUrl;
        return this;
    }
    
    public Header[] getHeaders() {
        return headers;
    }

    public RequestOpt setHeaders(Header[] headers) {
        this.headers = headers;
        return this;
    }

    public int getHttpRequestType() {
        return httpRequestType;
    }

    public RequestOpt setHttpRequestType(int httpRequestType) {
        this.httpRequestType = httpRequestType;
        return this;
    }

    public RequestParams getParams() {
        return params;
    }

    public RequestOpt setParams(RequestParams params) {
        this.params = params;
        return this;
    }

    public String getContentType() {
        return contentType;
    }

    public RequestOpt setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

    /**
     * @return the cacheTime
     */
    public long getCacheTime() {
        return cacheTime;
    }

    /**
     * @param cacheTime the cacheTime to set
     */
    public RequestOpt setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return this;
    }

    public HttpEntity getHttpEntity() {
        return httpEntity;
    }

    public RequestOpt setHttpEntity(HttpEntity httpEntity) {
        this.httpEntity = httpEntity;
        return this;
    }
}
