/*
 * Wraps two NetworkDirectoryFile lists, filecontent and ycontent, with a getter and setter each;
 * setters store the given list itself, so later edits show through the getters.
 */
package com.zalroro.qyxh.entity;

import java.util.List;

public class NetworkDisk {
    private List<NetworkDirectoryFile> filecontent;
    private List<NetworkDirectoryFile> ycontent;

    public List<NetworkDirectoryFile> getYcontent() {
        return ycontent;
    }

    public void setYcontent(List<NetworkDirectoryFile> ycontent) {
        this.ycontent = ycontent;
    }

    public List<NetworkDirectoryFile> getFilecontent() {
        return filecontent;
    }

    public void setFilecontent(List<NetworkDirectoryFile> filecontent) {
        this.filecontent = filecontent;
    }
}
