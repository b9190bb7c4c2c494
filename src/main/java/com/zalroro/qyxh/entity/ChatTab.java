/*
 * Tab with title, description, icon and url, whose toString renders the object as Gson JSON.
 */
package com.zalroro.qyxh.entity;

import com.google.gson.Gson;

public class ChatTab {
    public String title;//显示的标题
    public String desc;//描述
    public String img;//图标
    public String url;

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
