/*
 * Holds app-wide constants, all implicitly public static final: keys for intent extras, broadcast
 * action names, a JavaScript interface name, contact-related keys, a numeric message code, a wait
 * delay and a fixed JSON menu.
 */
package com.zalroro.qyxh.utils;

public interface IConstants {
    /**
     * Intent extra keys; the numbered variants (INT2, LONG2, OBJECT2, OBJECT3) give distinct keys
     * when one intent carries more than one value of the same kind.
     */
    String INTENT_STRING = "intent_string";
    String INTENT_SHARE_CONTENT = "intent_share_content";
    String INTENT_INVITE_GROUPID = "intent_invite_groupid";
    int WHAT_QY_NEW_MESSAGE = 5210;
    /**
     * 等待时间
     */
    long DELAY_MILLIS_WAIT = 3000;
    String INTENT_INT = "intent_int";
    String INTENT_BBSUSERID = "intent_bbsuserid";
    String INTENT_LONG = "intent_long";
    String INTENT_LONG2 = "intent_long2";
    String INTENT_INT2 = "intent_int2";
    String INTENT_ARRAY = "intent_array";
    String INTENT_OBJECT = "intent_object";
    String INTENT_OBJECT2 = "intent_object2";
    String INTENT_OBJECT3 = "intent_object3";
    //广播
    String ACTION_SHARE = "com.zalroro.qyxh.ACTION_SHARE";
    String ACTION_ADD_CONTACT = "com.zalroro.qyxh.ACTION_ADD_CONTACT";
    /**
     * JS接口
     */
    String ANDROID_JS = "android_js";
    String EM_APNS_EXT = "em_apns_ext";
    String CONTACT_NEW_GROUP = "contact_new_group";
    String CONTACT_CHECKIN_PHONEBOOK = "contact_checkin_phonebook";
    String CONTACT_GROUPS = "contact_groups";
    /**
     * JSON with one menuBar entry whose menu array lists items, each with url, icon, title and
     * mark. The item titled 逛世界 has plain text rather than an address in url and an empty mark. It
     * nests its targets under childs instead, and those entries have url, title and mark but no
     * icon. Several urls end in empty query parameters such as home= and bbsuserid=, and the last
     * item, marked login, opens a login page.
     */
    String LEFT_MENU_NO_LOGIN = "{\"menuBar\":[{\"menu\":[{\"url\":\"http://portal.example:80/page/mobile/phone/home.jsp?mid=&hasOffice=N\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_shouye.png\",\"title\":\"首页\",\"mark\":\"homePage\"},{\"url\":\"http://portal.example:80/mobile/portal_intoClouds?home=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_luntan.png\",\"title\":\"论坛\",\"mark\":\"forum\"},{\"url\":\"http://portal.example:80/mobile/weibolu_skinTonewWeibo?home=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_duihua.png\",\"title\":\"聊吧\",\"mark\":\"liaoba\"},{\"url\":\"http://portal.example:80/page/mobile/phone/SMMSBS.jsp?flag=1&home=&bbsuserid=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_meitu.png\",\"title\":\"美图\",\"mark\":\"BeautifulPicture\"},{\"url\":\"http://portal.example:80/mobile/firm_cloudKnowledge?home=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_zhishiku.png\",\"title\":\"云知识库\",\"mark\":\"knowledge\"},{\"url\":\"http://portal.example:80/page/mobile/phone/myclubs.jsp?home=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_julebu.png\",\"title\":\"俱乐部\",\"mark\":\"club\"},{\"url\":\"二级菜单\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_kuangshijie.png\",\"title\":\"逛世界\",\"mark\":\"\",\"childs\":[{\"url\":\"http://portal.example:80/page/mobile/phone/goodsIndex.jsp?home=\",\"title\":\"商城\",\"mark\":\"mall\"},{\"url\":\"http://portal.example:80/page/mobile/phone/Mycloudfirm.jsp?home=\",\"title\":\"企业黄页\",\"mark\":\"enterprise\"},{\"url\":\"http://portal.example:80/mobile/txsq_mysq?mid=&home=\",\"title\":\"服务社区\",\"mark\":\"community\"},{\"url\":\"http://portal.example:80/page/mobile/phone/domain.jsp?home=\",\"title\":\"二级域名预览\",\"mark\":\"SLD\"},{\"url\":\"http://portal.example:80/page/mobile/phone/allEntPubDocs.jsp?home=\",\"title\":\"订阅号大全\",\"mark\":\"dingyuehao\"}]},{\"url\":\"http://portal.example:80/mobile/wb_redirect_wanba?home=\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_wa\",\"title\":\"玩吧\",\"mark\":\"wanba\"},{\"url\":\"http://portal.example:80/mobile/login_page.action?oldUrl=http://portal.example:80/page/mobile/phone/interface/interfaceLogin.jsp\",\"icon\":\"http://portal.example:80/page/mobile/images/icon_zhuxiao.png\",\"title\":\"登录\",\"mark\":\"login\"}]}]}";
}
