/*
 * Bridges a WebView page and its host Activity. Its methods start activities, show toasts and
 * dialogs, or store settings, and they answer the page by loading javascript: URLs that call page
 * functions such as _setdomainurl or _appcallback_selectdate with a single-quoted string argument.
 * Activities started for a result report back to the host Activity under the REQUEST_CODE_* values
 * defined here, so that Activity has to handle them. One Gson instance is shared for JSON parsing,
 * and labelBean caches share content sent by the page.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.DatePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalroro.common.R;
import com.zalroro.common.util.StringUtils;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.entity.BigImageBean;
import com.zalroro.qyxh.entity.ChatBean;
import com.zalroro.qyxh.entity.ShareLabelBean;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.ChatActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.ui.activities.ShowBigImage;
import com.zalroro.qyxh.ui.dialogs.QYDatePickerDialog;
import com.zalroro.qyxh.utils.AndroidUtil;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function：android与web端交互基础类，
 * 1、主要定义的是对外暴露的js方法
 * 2、逻辑，继承类处理
 */
public class BaseAndroidJS {
    private Activity activity;
    private Gson gson;
    private ProgressWebView webView;

    public ProgressWebView getWebView() {
        return webView;
    }

    /**
     * Field initializers run before the constructor body, so the labelBean built here from the
     * inner WebView replaces the default one and holds until setLabel runs.
     */
    public BaseAndroidJS(Activity activity, ProgressWebView webView) {
        this.activity = activity;
        gson = new Gson();
        this.webView = webView;
        labelBean = new ShareLabelBean(webView.getWebView());
    }

    public void close() {
        activity.finish();
    }


    public void androidAlert(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Distinct codes let the host Activity tell camera, single-picture and multi-picture results
     * apart.
     */
    public static final int REQUEST_CODE_CAMERA = 1124;

    public void startCamera() {
        Intent intent = new Intent(CameraActivity.ACTION_CAMERA_JS_INTERFACE);
        intent.setClass(activity, CameraActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public static final int REQUEST_CODE_PICTURE = 1125;

    public void startPicture() {
        AndroidUtil.camera(activity, REQUEST_CODE_PICTURE);
    }

    public static final int REQUEST_CODE_MULIT_PIC = 1126;

    public void uploadMulitPictures() {
        // Opens the selector in multi mode with a camera entry and a limit of 30 images.
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        // whether show camera 显示拍摄图片
        intent.putExtra("show_camera", true);
        // max select image amount 设置最大同时选取图片数量
        intent.putExtra("max_select_count", 30);
        // select mode 选择多图模式
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        activity.startActivityForResult(intent, REQUEST_CODE_MULIT_PIC);
    }

    //openIndex-打开的当前下标图片
    public void showImages(String imageUrls, String index) {
        // imageUrls must be a JSON array of strings. With ["a.jpg","b.jpg"] and index "1", the
        // second bean is marked current. index is compared as text, so "01" matches nothing and no
        // image is marked.
        Type type = new TypeToken<List<String>>() {
        }.getType();
        ArrayList<BigImageBean> list = new ArrayList<>();
        List<String> images = gson.fromJson(imageUrls, type);
        for (int i = 0; i < images.size(); i++) {
            BigImageBean bean = new BigImageBean();
            bean.remotepath = images.get(i);
            if (StringUtils.isEquals(index, i + "")) {
                bean.isCurrent = 1;
            }
            list.add(bean);
        }
        Intent intent = new Intent(activity, ShowBigImage.class);
        intent.putParcelableArrayListExtra("intent_array", list);
        activity.startActivity(intent);
    }

    /**
     * Replies through _setdomainurl with a JSON string in single quotes. A non-blank SECDOMAIN_URL
     * resource blocks the change and replies status -1, code 304. Otherwise the URL is saved under
     * key secdomain in the secdomain preferences and status 0 is sent.
     */
    public void setdomainurl(String url) throws Exception {
        JSONObject jobj = new JSONObject();
        try {

            // 已配置二级域名时拒绝修改
            String self_secdomain = activity.getResources().getString(R.string.SECDOMAIN_URL);
            if (self_secdomain != null && self_secdomain.trim().length() != 0) {
                jobj.put("status", -1);
                jobj.put("description", "拒绝修改");
                jobj.put("code", 304);
                webView.getWebView().loadUrl("javascript:" + "_setdomainurl(" + "'" + jobj + "'" + ")");

                return;

            }

            SharedPreferences settings = activity.getSharedPreferences("secdomain",
                    Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Save your conf
            editor.putString("secdomain", url);
            // commit writes synchronously, so the value is stored before the page is told the
            // switch succeeded.
            editor.commit();
            jobj.put("status", 0);
            jobj.put("data", "切换成功");

            webView.getWebView().loadUrl("javascript:" + "_setdomainurl(" + "'" + jobj + "'" + ")");

        } catch (Exception e) {
            // Any exception in the try block is reported as status -1, code 500; these puts can
            // still throw JSONException, which is what leaves the method.
            jobj.put("status", -1);
            jobj.put("description", "程序异常");
            jobj.put("code", 500);
            webView.getWebView().loadUrl("javascript:" + "_setdomainurl(" + "'" + jobj + "'" + ")");
            return;
        }
    }

    /**
     * Strict yyyy-MM-dd parsing: with lenient off, 2007-02-29 fails instead of rolling over to
     * March 1. parse(String) need not consume the whole text, so a valid date followed by extra
     * characters still passes.
     */
    public static boolean isValidDate(String str) {
        boolean convertSuccess = true;
        // 指定日期格式为四位年-两位月份-两位日期，注意区分大小写；
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // 设置lenient为false.否则SimpleDateFormat会比较宽松地验证日期，比如2007-02-29会被接受，并转换成2007-03-01
            format.setLenient(false);
            format.parse(str);
        } catch (ParseException e) {
            // 如果throw java.text.ParseException，就说明格式不对
            convertSuccess = false;
        }
        return convertSuccess;
    }

    /**
     * A non-null date that fails isValidDate returns today's date to the page at once, without a
     * picker. A null or valid date opens the picker at that date, or at today for null.
     */
    public void selectDate(String date) throws Exception {

        int years;
        int months;
        int days;

        if (date != null && !isValidDate(date)) {
            Calendar cal = Calendar.getInstance();
            int thisyear = cal.get(Calendar.YEAR);
            int thismonth = cal.get(Calendar.MONTH);
            int thisdate = cal.get(Calendar.DATE);
            SimpleDateFormat sdateformat = new SimpleDateFormat();
            sdateformat.format(cal.getTime());
            // Calendar.MONTH is zero-based, the same as the picker's monthOfYear, so both paths
            // give date2Str months in 0–11.
            webView.getWebView().loadUrl("javascript:" + "_appcallback_selectdate(" + "'" + CommonUtils.date2Str(thisyear, thismonth, thisdate) + "'" + ")");
        } else {
            Calendar c = Calendar.getInstance();
            //设置日期
            if (date != null) {
                Date d = CommonUtils.str2Date(date);
                c.setTime(d);
            }
            years = c.get(Calendar.YEAR);
            months = c.get(Calendar.MONTH);
            days = c.get(Calendar.DATE);


            DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Runs when the user confirms a date; the choice returns through the same
                    // callback used for invalid input.
                    webView.getWebView().loadUrl("javascript:" + "_appcallback_selectdate(" + "'" + CommonUtils.date2Str(year, monthOfYear, dayOfMonth) + "'" + ")");
                }
            };
            QYDatePickerDialog datePickerDialog = new QYDatePickerDialog(activity, dateSetListener, years, months, days);
            datePickerDialog.show();
        }

    }


    public void startLocation() {
        QY_Application.getInstance().getLocationClient().start();
    }

    /**
     * params is JSON mapped to ChatBean. A chatType of 0 or below is a one-to-one chat: it is
     * created first and then opened with chatType extra 1. Any positive value, such as 3, opens
     * with extra 2.
     */
    public void startChat(String params) {
        if (!TextUtils.isEmpty(params)) {
            ChatBean chatBean = new Gson().fromJson(params, ChatBean.class);
            if (chatBean != null) {

                //chatType<=0表示个人
                if (0 >= chatBean.chatType) {
                    UrlConstants.createChat("0", chatBean.bbsuserid, UrlConstants.TYPE_SINGLE, activity);
                }
                //跳转到聊天界面
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra("chatType", chatBean.chatType > 0 ? 2 : 1);
                intent.putExtra("intent_object", chatBean);
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Finishes every Activity except MainActivity, then switches it to controller page 1 and
     * bottom-bar item 2. Any exception, including a missing MainActivity, is swallowed.
     */
    public void goToMessageList() {
        try {
            QY_Application.getInstance().finishAllActivityButThis(MainActivity.class.getSimpleName());
            MainActivity mainActivity = (MainActivity) QY_Application.getInstance().findActivity(MainActivity.class.getSimpleName());
            mainActivity.setCheckedShow(true);
            mainActivity.getController().show(1);
            mainActivity.setBottombarChecked(2);
        } catch (Exception e) {

        }
    }

    /**-----------------------分享内容bean ---------------------------------*/
    //分享转发内容缓存
    public ShareLabelBean labelBean = new ShareLabelBean();
    /**-----------------------分享内容bean ---------------------------------*/
    public void setLabel(String label_json) {
        try {
            labelBean = gson.fromJson(label_json, ShareLabelBean.class);
            if (!labelBean.share_image.startsWith("http")) {
                //图片地址缺少http前缀时补全
                labelBean.share_image = "http://" + labelBean.share_image;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //微信支付
    @JavascriptInterface
    public void wxpay(String payValue) throws JSONException {
        Log.v("qmlog", "wxpay request received");
        // payValue must be a JSON object with appId, partnerId, prepayId, nonceStr, timestamp,
        // package and paySign; a missing key throws JSONException before any request is built.
        JSONObject jsonObject = new JSONObject(payValue);

        String appId = "YOUR_WECHAT_APP_ID";
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId);
        // Payment is attempted only when the installed client's supported API level reaches this
        // threshold; otherwise the page receives '-5' through _appcallback_wxpay.
        boolean isPaySupported = wxApi.getWXAppSupportAPI() >= 570425345;
        if (isPaySupported) {
            PayReq req = new PayReq();
            req.appId = jsonObject.getString("appId");
            req.partnerId = jsonObject.getString("partnerId");
            req.prepayId = jsonObject.getString("prepayId");
            req.nonceStr = jsonObject.getString("nonceStr");
            req.timeStamp = jsonObject.getString("timestamp"); // 此处一定要是timestamp
            req.packageValue = jsonObject.getString("package");
            req.sign = jsonObject.getString("paySign");
            // extData is a fixed marker sent with the request so the payment response can carry it
            // back.
            req.extData = "qyxh";

            wxApi.sendReq(req);
        } else {
            Log.v("qmlog", "wei xin pay can not supported");

            webView.getWebView().loadUrl("javascript:_appcallback_wxpay('-5')"); //微信不支持
        }
    }

    //获取微信的appid
    @JavascriptInterface
    public void getwxappid() {
        Log.v("qmlog", "getwxappid");
        // Answers through a page callback rather than a return value, like the other bridge
        // methods.
        webView.getWebView().loadUrl("javascript:_appcallback_getwxappid('YOUR_WECHAT_APP_ID')");
    }
}
