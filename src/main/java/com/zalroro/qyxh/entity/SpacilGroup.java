/*
 * Serializable group entry with int topicid, cont and typenews plus an rftype string.
 */
package com.zalroro.qyxh.entity;

import java.io.Serializable;

public class SpacilGroup implements Serializable {
    private static final long serialVersionUID = 5863385253060233392L;
    public int topicid;
    public int cont;
    public String rftype;
    public int typenews;
}
