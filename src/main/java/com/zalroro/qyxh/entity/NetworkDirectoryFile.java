package com.zalroro.qyxh.entity;

/**
 * 网络硬盘目录以及文件
 */
public class NetworkDirectoryFile {
    public static final int TYPE_ROOT = 0;
    public static final int TYPE_DIRECTORY = 1;
    public static final int TYPE_FILE = 2;

    /**
     * Holds one of TYPE_ROOT, TYPE_DIRECTORY or TYPE_FILE; nothing in this class enforces that
     * range.
     */
    public int type;
    public String matid;//存储目录id
    public String matname;//存储目录名称
    public String matfileid;//文件id
    public String parentid;//父级目录id
    public String ab;//知识等级
    public String attachid;//附件id
    public String filename;//文件名称
    public String listid;//判断是否为我的专区状态
    public String listname;//专栏名称
    public String imgprop;//图标控制
}
