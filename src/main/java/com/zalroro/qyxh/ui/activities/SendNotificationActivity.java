/*
 * Collects a theme and content from the user, gets one location fix and posts both to
 * "rest/missionPlan" as a notification plan. Recipients come from the launching intent: the intent
 * action is the single recipient when chatType is 1, and otherwise the member list read from the
 * serialized extra is used. Pressing send only validates the fields, starts the shared application
 * location client and shows a progress dialog. The request is built and sent in location(), which
 * this activity receives because initLocationClient registers it with the application. On success
 * the server's data string is returned to the caller and the activity finishes.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.LocationDeal;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.MorechatinfoBean;
import com.zalroro.qyxh.entity.MyClubBean;
import com.zalroro.qyxh.entity.MyMeetBean;
import com.zalroro.qyxh.entity.MyThemeBean;
import com.zalroro.qyxh.entity.PlanObj;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.LogUtil;

import java.io.Serializable;
import java.util.List;

/**
 * Implements LocationDeal so the application-wide location client can hand its fixes back to
 * location(), where the request is actually sent.
 */
public class SendNotificationActivity extends BaseActionBarActivity<QY_ActionBar>
        implements LocationDeal {

    /**
     * Extra key under which the server's response data is returned to the caller with RESULT_OK.
     */
    public static final String INTENT_DATA_NOTIFICATION = "intent_data_notification";

    private static final String TAG = SendNotificationActivity.class.getSimpleName();

    /**
     * Read from the intent action, not from an extra; used as the whole recipient string when
     * chatType is 1.
     */
    private String toChatUsername;
    private int chatType;
    /**
     * Stays null when the intent object is none of the four bean types read in initData, which
     * location() treats as no recipients.
     */
    private List<MorechatinfoBean> morechatinfo;

    private EditText etTheme;
    private EditText etContent;
    private Button btnSend;
    private Button btnCancel;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        actionBar.showActions(false, true, false, false);
        actionBar.setBarViews(0, R.string.title_send_notification, 0, 0);
        setActionBar(actionBar);
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_send_notification);
    }

    @Override
    protected void initViews() {
        btnSend = (Button) findViewById(R.id.btn_notification_send);
        btnCancel = (Button) findViewById(R.id.btn_notification_cancel);

        etTheme = (EditText) findViewById(R.id.et_notification_value_theme);
        etContent = (EditText) findViewById(R.id.et_notification_value_content);

        initLocationClient();
    }

    @Override
    protected void initData() {
        // A missing extra means 1, so the single-recipient path from the intent action is the
        // default.
        chatType = getIntent().getIntExtra("chatType", 1);
        toChatUsername = getIntent().getAction();
        Serializable obj = getIntent().getSerializableExtra("intent_object");
        // Each cast is tried in turn, and a ClassCastException moves on to the next type. A null
        // extra casts without error but throws NullPointerException on the field read, so every
        // branch fails and morechatinfo keeps its previous value, null on first use.
        try {
            ChatBean chatBean = (ChatBean) obj;
            morechatinfo = chatBean.morechatinfo;
        } catch (Exception e) {
            try {
                MyThemeBean themeBean = (MyThemeBean) obj;
                morechatinfo = themeBean.morechatinfo;
            } catch (Exception e1) {
                try {
                    MyMeetBean meetBean = (MyMeetBean) obj;
                    morechatinfo = meetBean.morechatinfo;
                } catch (Exception e2) {
                    try {
                        MyClubBean clubBean = (MyClubBean) obj;
                        morechatinfo = clubBean.morechatinfo;
                    } catch (Exception e3) {
                        // ignore
                    }
                }
            }
        }
    }

    @Override
    protected void setListener() {
        QY_ActionBar actionBar = getQYActionBar();
        actionBar.setOnLeftMenuClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // Both fields are trimmed before the check, so input made only of spaces is
                // rejected like empty input.
                if (TextUtils.isEmpty(etTheme.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // 将通知内容和地址、用户信息等一起传递给服务器

                QY_Application.getInstance().getLocationClient().start();
                // Nothing is sent here. The location client started just above delivers a fix to
                // location(), which builds and posts the request and dismisses this dialog.
                showProgressDialog(getString(R.string.progress_send_notification));
            }
        });
    }

    @Override
    protected void onStop() {
        // Stops the shared client so no fix, and so no send, is triggered after the activity
        // leaves the screen.
        QY_Application.getInstance().getLocationClient().stop();
        super.onStop();

    }

    @Override
    public void location(BDLocation location) {
        // One fix per send: the client is stopped here (BaseActivity) and send starts it again.
        super.location(location);
        // For a group the ids are joined with commas. For example, members "a" and "b" give "a,b,"
        // and then "a,b" once the trailing comma is cut.
        String bbsuserid = "";
        if (chatType == 1) {
            bbsuserid = toChatUsername;
        } else {
            if (!ListUtil.isEmpty(morechatinfo)) {
                for (MorechatinfoBean member : morechatinfo) {
                    bbsuserid += (member.bbsuserid + ",");
                }
                if (TextUtils.isEmpty(bbsuserid)) {
                    bbsuserid = "";
                } else {
                    bbsuserid = bbsuserid.substring(0, bbsuserid.length() - 1);
                }
            }
        }

        // An empty result, from a null or empty action or from no members, ends the send here. The
        // progress dialog started by the send button is closed and a failure toast is shown.
        if (TextUtils.isEmpty(bbsuserid)) {
            dismissProgressDialog();
            Toast.makeText(mContext, R.string.falied_send_notification, Toast.LENGTH_SHORT).show();
            return;
        }

        PlanObj obj = new PlanObj();
        obj.setBbsuserid(bbsuserid);
        obj.setCallCon(etContent.getText().toString().trim());
        Gson gson = new Gson();
        String plan = gson.toJson(obj);

        String title = etTheme.getText().toString().trim();
        // Longitude comes first. For example, a fix at longitude 116.4 and latitude 39.9 is sent
        // as "116.4,39.9".
        String position = location.getLongitude() + "," + location.getLatitude();

        RequestOpt requestOpt = new RequestOpt();
        requestOpt.setContentType("application/x-www-form-urlencoded");
        RequestParams requestParams = new RequestParams();
        requestParams.put("title", title);
        requestParams.put("pertype", "1");
        requestParams.put("position", position);
        // The single plan object is wrapped in brackets so the field carries a JSON array of one
        // element.
        requestParams.put("txcontent", "[" + plan + "]");
        requestOpt.setParams(requestParams);
        RequestManager.getInstance(mContext).getNetClient().executeAsync(
                new ResponseHandler(mContext, "rest/missionPlan", requestOpt) {
                    @Override
                    protected void initRequestOpt() {
                        super.initRequestOpt();
                        // Forces POST on top of the base handler's defaults, so the form-encoded
                        // params go in the request body.
                        setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
                    }

                    @Override
                    protected void onStatusSuccess(Result result) {
                        String data = result.getData();
                        LogUtil.debug(TAG, "" + data);
                        Intent intentData = new Intent();
                        // The server's data string is passed back unchanged and the activity
                        // closes.
                        intentData.putExtra(INTENT_DATA_NOTIFICATION, data);
                        setResult(RESULT_OK, intentData);
                        finish();
                    }

                    @Override
                    public void onFinishCallBack(boolean success, byte[] content) {
                        // Runs after the base handling on completion, so the progress dialog is
                        // also closed when the request fails.
                        super.onFinishCallBack(success, content);
                        dismissProgressDialog();
                    }
                }
        );
    }

    @Override
    public void initLocationClient() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        // 5 * 10000 is 50000, the scan span given to the client. Each send still stops and
        // restarts it.
        int span = 5 * 10000;
        option.setScanSpan(span);
        option.setIsNeedAddress(true);
        QY_Application.getInstance().getLocationClient().setLocOption(option);
        // Options go to the one client held by the application. Registering this activity routes
        // that client's fixes to location() here.
        QY_Application.getInstance().setLocationDeal(this);
    }

    @Override
    public LocationClient getLocationClient() {
        return QY_Application.getInstance().getLocationClient();
    }
}
