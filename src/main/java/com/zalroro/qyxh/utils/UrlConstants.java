/*
 * Collects the server paths and page addresses the app uses, along with a few screen helpers.
 * Relative "rest/..." paths are returned without a host. Page addresses are built from fixed
 * hosts, from the BASE_URL string resource, or from RequestOpt's secondary URL. Several builders
 * read the device class through isPad or the signed-in user id through QY_Application. createChat
 * ties these together: it builds a chat path with getCreateChatUrl and sends it as an asynchronous
 * POST through the network client held by RequestManager.
 */
package com.zalroro.qyxh.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.zalroro.common.R;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.task.ResponseHandler;

public class UrlConstants {
    public static final String HTTP_REST_CONTACT = "rest/mail";

    /**
     * The timestamp is taken once, when the class is initialized, so every use within one process
     * sees the same query value.
     */
    public static final String HTTP_REST_MENU = "rest/menu?time=" + System.currentTimeMillis();

    public static final String HTTP_REST_ENTLIST = "rest/enterprice";

    public static final String HTTP_REST_PLAN = "rest/missionPlan";

    /**
     * 新建群聊
     */
    public static final String HTTP_GROUP_CREATE = "rest/groupchat";

    /**
     * 退出群聊
     */

    public static final String HTTP_GROUP_NEWER = "rest/groupmember";


    /** ImgHost + File ID 即图像地址 **/
    public static final String IMAGE_PATH = "http://img.corp.example/thumbnail/";



    // 本地首页路径
    public static final String sPadLocalUrlAddr = "file:///android_asset/pad/home.html";
    public static final String sPhoneLocalUrlAddr = "file:///android_asset/phone/home.html";

    /**
     * 启动首页地址
     *
     * @param context
     * @return
     */
    public static String getIndexUrl(Context context) {
        // The preference file and the key share the same name, and the stored value is a single
        // host label rather than a full host.
        SharedPreferences sharedPreferences = context.getSharedPreferences("secdomain", Context.MODE_PRIVATE);
        String sec_domain = sharedPreferences.getString("secdomain", null);
        return sec_domain == null || sec_domain.length() <= 0 ? "http://" + "phone.corp.example" : "http://" + sec_domain + ".corp.example";
    }

    /**
     * 本地首页地址，即assets目录下home.html
     *
     * @param context
     * @return
     */
    public static String getLocalIndexUrl(Context context) {
        // Chooses the pad or phone asset page from isPad, which reads the configured screen-size
        // class rather than measuring inches.
        return isPad(context) ? sPadLocalUrlAddr : sPhoneLocalUrlAddr;
    }

    /**
     * 登录页面地址
     *
     * @return
     */
    public static String getLoginUrl(Context context) {
        // Ignores the context and always returns the same HTTPS login page, whose oldUrl query
        // names the page to go to after login.
        return "https://phone.corp.example/mobile/login_page.action?oldUrl=https://phone.corp.example/page/mobile/phone/interface/interfaceLogin.jsp";
    }

    /**
     * 通知地址
     *
     * @param context
     * @return
     */
    public static String getNotificationUrl(Context context) {
        // Both branches build the same address. The user id is read from the application singleton
        // at call time, and a null id is appended as the text "null".
        return isPad(context) ? "http://phone.corp.example/mobile/MyZone_myzone?home=&type1=A&kjuserid=" + QY_Application.getInstance().getBbsuserid() : "http://phone.corp.example/mobile/MyZone_myzone?home=&type1=A&kjuserid=" + QY_Application.getInstance().getBbsuserid();
    }

    /**
     * 通讯地址
     *
     * @param context
     * @return
     */
    public static String getContactUrl(Context context) {
        return "http://phone.corp.example/mobile/wechat_pfriend";
    }

    /**
     * 办公地址
     *
     * @param context
     * @return
     */
    public static String getOfficeUrl(Context context) {
        return "http://phone.corp.example/mobile/my_office.action?home=&type1=A";
    }

    /**
     * 个人空间地址
     *
     * @param context
     * @param bbsuserid
     * @return
     */
    public static String getPersonalSpaceUrl(Context context, String bbsuserid) {
        // bbsuserid is appended without encoding, so it must already be URL-safe.
        return "http://phone.corp.example/mobile/CloudMember_otherszone?userId=" + bbsuserid;
    }

    /**
     * 关于地址
     *
     * @param context
     * @return
     */
    public static String getAboutUrl(Context context) {
        // Pads get a fixed host. Phones resolve the page against RequestOpt's secondary URL, which
        // needs a trailing slash because the appended path has no leading one.
        return isPad(context) ? "http://phone.corp.example/page/mobile/phone/newplayer.jsp" : RequestOpt.getSec_url() + "page/mobile/phone/newplayer.jsp";
    }

    /**
     * 获取用户网盘目录列表
     */
    public static String getNetworkDiskDirectoryUrl() {
        return "rest/myyunpan";
    }

    /**
     * 获取网盘目录文件列表
     * 参数：
     * 云盘资料主库ID（matid）
     * 目录ID（listid）
     */
    public static String getChildNetworkDiskDirectoryUrl(String matid, String listid, int flag) {
        // Builds rest/yunpan/{matid}/{listid}/{flag}. For example, matid "m1", listid "7" and flag
        // 0 give rest/yunpan/m1/7/0. No segment is encoded.
        return "rest/yunpan/" + matid + "/" + listid + "/" + flag;
    }

    /**
     * 获取用户的会议列表
     */
    public static String getMeetListUrl() {
        return "rest/mymeet";
    }

    /**
     * 获取用户俱乐部列表
     */
    public static String getClubListUrl() {
        return "rest/myclub";
    }

    /**
     * 退出群聊
     */
    public static String getExitGroupUrl(String bbsuserid, String id) {
        // The user id comes before the group id in the path, so swapping the arguments addresses a
        // different member path.
        return "rest/groupmember/" + bbsuserid + "/" + id;
    }

    /**
     * 删除对话
     * 参数：
     * 主题标识（msgid）
     */
    public static String getDeleteConversationUrl(String msgid) {
        return "rest/deldh/" + msgid;
    }

    /**
     * 获取用户聊天对话列表
     */
    public static String getConversationListUrl() {
        return "rest/mynotice";
    }

    /**
     * 地图显示
     *
     * @param lat
     * @param lng
     * @param addr
     * @return
     */
    public static String getLocationShowUrl(Context context, double lng, double lat, String addr) {
        // Coordinates are appended as Java's default double text, so 116.4 becomes "116.4". Only
        // addr is percent-encoded through Uri.encode, so spaces or ampersands in it cannot break
        // the query.
        return context.getString(R.string.BASE_URL) + "page/mobile/phone/interface/locationMap.jsp?lng=" + lng + "&lat=" + lat + "&addr=" + Uri.encode(addr);
    }

    /**
     * 清除小红点
     */
    public static String getDeleteChatRedPointUrl(String topicId) {
        // Shares the rest/notice prefix with getQYNewMessageUrl. This form has one segment after
        // the prefix; the new-message form has two.
        return "rest/notice/" + topicId;
    }

    /**
     * 新建群聊或将单聊加入群聊
     * chatType 0：单聊，1：群聊
     */
    public static String getCreateChatUrl(String chatname, String bbsuserids, int chatType) {
        // chatType is appended as a number, TYPE_SINGLE 0 or TYPE_GROUP 1. For example, ("team",
        // "u1", 1) gives rest/groupchat/team/u1/1. chatname is not encoded, so a slash in it would
        // add a path segment.
        return HTTP_GROUP_CREATE + "/" + chatname + "/" + bbsuserids + "/" + chatType;
    }

    /**
     * 获取热门点击主题列表
     *
     * @return
     */
    public static String getSubjectsFromQYUrl() {
        return "rest/mytheme";
    }


    /**
     * 新建俱乐部群聊
     *
     * @param clubid
     * @return
     */
    public static String getCreateClubChatUrl(String clubid) {
        return "rest/createclub/" + clubid;
    }


    /**
     * 新建会议群聊
     *
     * @param columnid
     * @return
     */
    public static String getCreateMeetChatUrl(String columnid) {
        return "rest/createmeet/" + columnid;
    }


    /**
     * 获取新消息
     *
     * @param lastMsgId
     * @param topicId
     * @return
     */
    public static String getQYNewMessageUrl(String lastMsgId, String topicId) {
        return "rest/notice/" + lastMsgId + "/" + topicId;
    }

    /**
     * 加载更多历史记录
     *
     * @param topicId
     * @param lastMsgId
     * @return
     */
    public static String getLoadMoreUrl(String lastMsgId, String topicId) {
        // The arguments are taken in the same order they appear in the path: lastMsgId first, then
        // topicId.
        return "rest/syncmsg/" + lastMsgId + "/" + topicId;
    }

    /**
     * 删除聊天
     *
     * @param topicid
     * @return
     */
    public static String getDeleteChatUrl(String topicid) {
        return "rest/delmymp/" + topicid;
    }

    /**
     * 选择用户页面地址
     */
    public static String getSelectUserUrl(Context context) {
        // The %s placeholder is left in the returned string, so callers must fill in the flag with
        // String.format before loading it.
        return  context.getString(R.string.BASE_URL)+"mobile/wechat_myfriendslist?flag=%s&theme=&topicid=&signid=0&type=&app=app";
    }

    /**
     * 成员信息
     *
     * @param id
     * @return
     */
    public static String getMembersInfoUrl(String id) {
        return "rest/viewmb/" + id;
    }

    /**
     * 分享列表
     *
     * @param context
     * @return
     */
    public static String getShareListUrl(Context context) {
        return context.getString(R.string.BASE_URL)+"mobile/wechat_sharelist";
    }

    /**
     * 文件上传
     *
     * @param context
     * @return
     */
    public static String getFileUploadUrl(Context context) {
        return context.getString(R.string.BASE_URL)+"upload.do";
    }

    /**
     * 文件
     *
     * @param context
     * @param topicid
     * @return
     */
    public static String getChatFilesUrl(Context context,String topicid) {
        // groupid is fixed at 0; only topicid varies.
        return context.getString(R.string.BASE_URL)+"mobile/wechat_topicfile?groupid=0&topicid="+topicid;
    }

    /**
     * Returns the pixel width of the default display in its current orientation, so the value
     * swaps with getScreenHeight when the device rotates.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return display.getHeight();
    }

    /**
     * Estimates the physical diagonal from pixels and dpi. For example, 1080x1920 at 480 dpi on
     * both axes gives sqrt(2.25² + 4²) ≈ 4.59 inches, which is below 6.0, so the result is false.
     * Unlike isPad, this measures the panel instead of reading the configuration.
     */
    public static boolean isPadOld(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float screenWidth = display.getWidth();
        float screenHeight = display.getHeight();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
        double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
        double screenInches = Math.sqrt(x + y);
        return screenInches >= 6.0 ? true : false;
    }

    public static boolean isPad(Context context) {
        // Masks the size bits of screenLayout. The size constants rise in order, so >= LARGE
        // counts both LARGE and XLARGE screens as pads.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Values for the chatType argument of getCreateChatUrl and createChat.
     */
    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_GROUP = 1;

    public static String headUrl = null;

    /**
     * 新建聊天
     *
     * @param chatname
     * @param bbsuserids
     * @param chatType
     * @param context
     */
    public static void createChat(String chatname, String bbsuserids, int chatType, final Context context) {
        // The path is relative and carries no host; the client obtained from RequestManager sends
        // it.
        String url = getCreateChatUrl(chatname, bbsuserids, chatType);
        // The caller receives no result or callback from this request, and the onFailed override
        // does nothing.
        RequestManager.getInstance(context).getNetClient().executeAsync(new ResponseHandler(context, url, new RequestOpt()) {
            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                // Set after super so the POST type overrides whatever the base setup chose.
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }

            @Override
            protected void onFailed(String msg) {

            }
        });

    }


}
