/*
 * Share payload; the WebView constructor takes the page title and url, uses the url as both link
 * and content, and leaves the image null.
 */
package com.zalroro.qyxh.entity;

import android.webkit.WebView;

/**
 * 分享
 */
public class ShareLabelBean {
    /**
     * 分享标题
     */
    public String share_title;
    /**
     * 分享头像
     */
    public String share_image;
    /**
     * 分享内容
     */
    public String share_content;
    /**
     * 分享链接
     */
    public String share_url;

    public ShareLabelBean() {
    }

    public ShareLabelBean(WebView wv) {
        this.share_title = wv.getTitle();
        this.share_url = wv.getUrl();
        this.share_content = wv.getUrl();
    }

}
