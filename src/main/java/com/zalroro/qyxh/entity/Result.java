/*
 * Immutable reply holder: the constructor fixes all four fields, which are only read afterwards.
 * data stays unparsed text for the caller to decode.
 */
package com.zalroro.qyxh.entity;

/**
 * The portal's reply envelope: status, data (kept as raw JSON text), errorcode, errordescription.
 */
public class Result {
    private String status;
    private String errorcode;
    private String errordescription;
    private String data;

    /**
     * Any argument may be null; nothing here checks them.
     */
    public Result(String status, String errorCode, String errorDescription, String data) {
        this.status = status;
        this.errorcode = errorCode;
        this.errordescription = errorDescription;
        this.data = data;
    }

    public String getStatus() {
        return status;
    }

    public String getErrorcode() {
        return errorcode;
    }

    public String getErrordescription() {
        return errordescription;
    }

    public String getData() {
        return data;
    }
}
