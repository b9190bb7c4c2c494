/*
 * Generic envelope of Status, ErrorCode and ErrorDescription strings plus a typed Data payload;
 * JSON keys must match the capitalised field names.
 */
package com.zalroro.common.model;

public class MdtData<T> {
    public String Status;
    public String ErrorCode;
    public String ErrorDescription;
    public T Data;

    public MdtData() {

    }

    public MdtData(String status, String errorCode, String errorDescription, T data){
        this.Status = status;
        this.ErrorCode = errorCode;
        this.ErrorDescription = errorDescription;
        this.Data = data;
    }
}
