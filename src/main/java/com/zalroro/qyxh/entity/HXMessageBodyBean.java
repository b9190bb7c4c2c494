/*
 * Flat holder whose public fields cover file size and name, secrets, url, text, type, coordinates,
 * address, length and thumbnail.
 */
package com.zalroro.qyxh.entity;

/**
 * 消息体详情
 */
public class HXMessageBodyBean {
    public long file_length;
    public String filename;
    public String secret;
    public String url;
    public String msg;
    public String type;
    public String lat;
    public String lng;
    public String addr;
    public long length;
    public String thumb;
    public String thumb_secret;
}
