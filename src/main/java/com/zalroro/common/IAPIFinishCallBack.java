/*
 * Callback a request's caller gets once it ends: a success flag plus the raw response body.
 */
package com.zalroro.common;

public interface IAPIFinishCallBack {

    void onFinishCallBack(boolean success, byte[] content);
}
