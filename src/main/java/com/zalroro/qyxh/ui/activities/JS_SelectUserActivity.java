/*
 * Hosts a web page for picking users and acts on the picked users according to the intent action
 * read in initData. The actions are creating a group or subject chat, or sending shared text to
 * each chosen user and opening a one-to-one chat with them. The page reaches the activity through
 * the AndroidJs bridge registered as android_js, whose sendSelectedUsers takes the picked users as
 * comma-separated ids. Group creation runs through createGroup and then createChat, which posts to
 * the server and opens the chat screen on success. Camera, upload and location results are pushed
 * back into the page as escaped, single-quoted JavaScript string arguments.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.zalroro.common.util.StringUtils;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.base.BaseAndroidJS;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.JSLocation;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.entity.User;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class JS_SelectUserActivity extends BaseActionBarActivity<QY_ActionBar> {

    /**
     * Created in onLoadContent; the bridge, the listeners and the result callbacks all load URLs
     * or JavaScript into this one view.
     */
    private ProgressWebView webView;
    public static final String ACTION_CREATE_GROUP = "action_create_group";
    public static final String ACTION_CREATE_SUBJECT = "action_create_subject";
    public static final String ACTION_SHARE_FRIENDS = "action_share_friends";
    public static final String ACTION_CHAT_FILES = "action_chat_files";

    /**
     * Intent action captured in initData; sendSelectedUsers reads it later to choose what happens
     * to the selection, so it must be set before the page can call back.
     */
    private String action;
    /**
     * Text sent to each chosen user; only filled for the share action and null otherwise.
     */
    private String shareToContent;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);
        actionBar.showActions(true, true, false, false);
        actionBar.setBarViews(R.drawable.icon_back, R.string.title_camera, 0, 0);
        // Cleared here because initData sets an action-specific title and the page title replaces
        // it later.
        actionBar.setTitle("");
    }

    @Override
    protected void onLoadContent() {
        webView = new ProgressWebView(mContext);
        setContentView(webView.getView());
    }

    @Override
    protected void initViews() {
        // Exposes AndroidJs to the page's scripts under the name android_js; the bridge
        // constructor reads the webView field, so webView must already be set here.
        webView.getWebView().addJavascriptInterface(new AndroidJs(mContext), "android_js");
    }

    @Override
    protected void initData() {
        action = getIntent().getAction();
        final QY_ActionBar actionBar = getQYActionBar();
        // The select-user URL is used as a format string and filled with a one-letter mode: "A"
        // for sharing and group creation, "T" for subjects.
        String url = UrlConstants.getSelectUserUrl(mContext);
        if (StringUtils.isEquals(ACTION_SHARE_FRIENDS, action)) {
            actionBar.setTitle("发送给朋友");
            actionBar.setRightBtn(getString(R.string.send));
            url = String.format(url, "A");
            shareToContent = getIntent().getStringExtra("intent_share_content");
        } else if (StringUtils.isEquals(action, ACTION_CREATE_GROUP)) {
            actionBar.setTitle("创建群聊");
            url = String.format(url, "A");
        } else if (StringUtils.isEquals(action, ACTION_CREATE_SUBJECT)) {
            actionBar.setTitle("创建主题讨论");
            url = String.format(url, "T");
        } else if (StringUtils.isEquals(action, ACTION_CHAT_FILES)) {
            actionBar.setTitle("聊天文件");
            String topicid = getIntent().getStringExtra("intent_bbsuserid");
            url = UrlConstants.getChatFilesUrl(mContext, topicid);
        }
        webView.getWebView().loadUrl(url);
    }

    @Override
    protected void setListener() {
        final QY_ActionBar actionBar = getQYActionBar();
        actionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        actionBar.setOnRightMenuClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Runs the page's getSelectedUsers function; the actual sending starts when the
                // selection comes back through the bridge.
                webView.getWebView().loadUrl("javascript:getSelectedUsers()");
            }
        });

        webView.setOnLoadUrlListener(new ProgressWebView.OnLoadUrlListener() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The bar title follows each page title, so it replaces the action-specific title
                // from initData once the page reports one.
                actionBar.setTitle(title);
            }

            @Override
            public void onJsAlert(WebView view, String url, String message,
                                  JsResult result) {
                super.onJsAlert(view, url, message, result);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

    }

    @Override
    protected ProgressWebView getProgressWebview() {
        return webView;
    }

    /**
     * Builds a name from at most the first four ids, using the contact's nick or the raw id when
     * the contact is unknown. Example: "u1,,u2" splits to [u1, u2]; with u1's nick "Li" and u2 not
     * in the contacts, the name is "Li u2".
     */
    private void createGroup(final String users) {
        // Named as GroupChatAddActivity names its group: the first four chosen nicks.
        String[] userids = users.split("[,]+");
        String groupName = "";
        for (int i = 0; i < userids.length && i < 4; i++) {
            User user = QY_Application.getInstance().getContactList().get(userids[i]);
            groupName += " " + (user != null ? user.getNick() : userids[i]);
        }
        // Each part is appended with a leading space, so trim removes the one before the first
        // name.
        final String chatname = groupName.trim();
        // Posted to the UI thread because bridge calls arrive off it and the progress dialog is a
        // UI change.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getString(R.string.progress_state_creating_group));
                createChat(chatname, users, UrlConstants.TYPE_GROUP);
            }
        });
    }

    /**
     * Delegates unchanged to createGroup, so a subject gets the same naming rule and the group
     * chat type.
     */
    private void createSubject(String users) {
        createGroup(users);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the page's own history and only leaves the activity when there is none.
        if (webView.getWebView().canGoBack()) {
            webView.getWebView().goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Bridge object the page calls as android_js; its methods run on a WebView bridge thread, not
     * the UI thread.
     */
    class AndroidJs extends BaseAndroidJS {

        public AndroidJs(Activity activity) {
            super(activity, webView);
        }

        public void sendToChat(String chat) {

        }

        //选择好用户之后调用,
        //传入users:以逗号分割的userid
        public void sendSelectedUsers(String users) {
            // Bridge calls run off the UI thread, so every UI change here is posted; an empty or
            // null selection only shows a prompt.
            if (TextUtils.isEmpty(users)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "请选择朋友", Toast.LENGTH_SHORT).show();
                    }
                });

            } else if (StringUtils.isEquals(action, ACTION_CREATE_GROUP)) {
                createGroup(users);
            } else if (StringUtils.isEquals(action, ACTION_CREATE_SUBJECT)) {
                createSubject(users);
            } else {
                // Every action other than the two create actions takes this send path, sharing
                // included.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressDialog("正在发送，请稍后···");
                    }
                });

                // Sending runs on its own thread so the bridge call returns at once; users are
                // handled in the order their ids were given.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String[] userids = users.split("[,]+");
                        for (String bbsuserid : userids) {
                            // sendText creates nothing when the content is empty, but the
                            // createChat call below still runs for each user.
                            sendText(shareToContent, bbsuserid);
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Registers a one-to-one chat named "0" with each user;
                                    // createChat's success handling only acts on group chats, so
                                    // nothing opens for these.
                                    createChat("0", bbsuserid, UrlConstants.TYPE_SINGLE);
                                }
                            });
                        }
                        // Posted after every per-user runnable, so the UI queue starts all
                        // createChat calls before finish; their responses may arrive after the
                        // activity has closed.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dismissProgressDialog();
                                finish();
                                Toast.makeText(mContext, "发送成功！", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        }

    }

    private void sendText(String content, String bbsuserid) {
        // The chat receipt is the lower-cased id, e.g. "AB12" becomes "ab12".
        String touserid = bbsuserid.toLowerCase();
        // With empty or no content, no message is created for this user.
        if (!TextUtils.isEmpty(content)) {
            EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
            TextMessageBody txtBody = new TextMessageBody(content);
            // 设置消息body
            message.addBody(txtBody);
            // 设置要发给谁
            message.setReceipt(touserid);
            // 发送消息，消息也加到conversation中
            EMChatManager.getInstance().sendMessage(message, null);
        }
    }

    public void createChat(final String chatname, String bbsuserids, final int chatType) {
        // The chat name is URI-encoded so spaces in group names survive in the URL; the id list is
        // passed unchanged.
        String url = UrlConstants.getCreateChatUrl(Uri.encode(chatname), bbsuserids, chatType);
        RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, url, new RequestOpt()) {
            @Override
            protected void onFailed(String content) {

            }

            @Override
            protected void onStatusSuccess(Result result) {
                super.onStatusSuccess(result);
                // A created group chat (type 1) opens as GroupChatAddActivity opens it, and the
                // picker closes.
                if (chatType == UrlConstants.TYPE_GROUP) {
                    try {
                        // The result data must be a JSON object with DialogGrpId and topicid; bad
                        // JSON or a missing key throws JSONException, which is only printed, and
                        // the picker stays open.
                        JSONObject jObj = new JSONObject(result.getData());
                        openActivity(ChatActivity.getGroupChatIntent(mContext, chatname,
                                jObj.getString("DialogGrpId"), jObj.getString("topicid")));
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            protected void initRequestOpt() {
                super.initRequestOpt();
                // Chat creation is sent as a POST.
                setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
            }
        });
    }


    @Override
    public void onReceiveCameraResult(String result_camera) {
        super.onReceiveCameraResult(result_camera);
        webView.getWebView().loadUrl("javascript:receiveCamera('" + escapeJs(result_camera) + "')");
    }

    @Override
    public void onReceiveUploadFileResult(String result_upload) {
        super.onReceiveUploadFileResult(result_upload);
        webView.getWebView().loadUrl("javascript:receiveUpload('" + escapeJs(result_upload) + "')");
    }

    @Override
    public void location(BDLocation location) {
        super.location(location);
        // Latitude and longitude are turned into strings by concatenating them with an empty
        // string.
        JSLocation jsLocation = new JSLocation(mContext, "" + location.getLatitude(),
                "" + location.getLongitude(), location.getAddrStr());
        //同步调用js的函数，需要约定好js对象
        String loc = new Gson().toJson(jsLocation);
        // The Gson JSON is passed as one string argument, so the page has to parse it itself.
        webView.getWebView().loadUrl("javascript:receiveLocation('" + escapeJs(loc) + "')");
    }

    // 转义后放进js单引号字符串
    static String escapeJs(String value) {
        // Null returns null, and concatenation then writes the four letters null inside the
        // quotes. Backslashes are doubled first so the backslashes added for quotes and line
        // breaks are not doubled again; e.g. it's becomes it\'s.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

}
