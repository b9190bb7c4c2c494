/*
 * Picks the server domain the app talks to, then hands off to MainActivity. onCreate tries three
 * sources in turn: a built-in domain resource, the domain saved in the "secdomain" preferences,
 * and a default resource. The first one found is saved where needed, expanded into the base
 * address given to RequestOpt.setSec_url and passed as the "url" extra, and then the screen
 * finishes. When none exists, an entry form is shown: one button checks a typed code with the
 * server before saving it, and the other continues without a code. Both buttons also record
 * whether the device is a pad or a phone under "ispad".
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.UrlConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {
    private static final int DISMISS_WELCOME = 0x1;
    private static final int WELCOME_TIME=2000;
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });
    Button button = null;
    /**
     * Receives the raw issecurl value of each parsed check response; the decision to proceed reads
     * the JSON again rather than this field.
     */
    String isresult;
    /**
     * Looked up again on every click of the check button rather than once when the form is built.
     */
    EditText text = null;

    @Override
    protected void initWindow() {
        super.initWindow();
        // 无信息栏的窗口
        int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Passing FLAG_FULLSCREEN as both value and mask turns on that one flag and leaves the
        // window's other flags as they were.
        Window window = getWindow();
        window.setFlags(flag, flag);
    }

    @Override
    protected void initLayout() {
        // The fallback branch of onCreate sets this same layout again before it looks up its
        // buttons.
        setContentView(R.layout.activity_securl);
    }

    /**
     * Left empty so the back key does nothing on this screen. The screen finishes once it has
     * started MainActivity, so back there leaves the app.
     */
    @Override
    public void onBackPressed() {
        //屏蔽退出键
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {


    }
    private static final TelephonyManager TelephonyManager = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built-in domain from the common R class; when it is non-blank it takes precedence over
        // anything saved, and it is written to preferences on every launch.
        String self_secdomain = getResources().getString(
                com.zalroro.common.R.string.SECDOMAIN_URL);
        // trim() only guards the check: a whitespace-only value counts as missing, but a value
        // with surrounding spaces is stored and expanded untrimmed.
        if (null != self_secdomain && self_secdomain.trim().length() > 0) {
            // Mode 0 is Context.MODE_PRIVATE. Every path here uses this one "secdomain" file, with
            // the key "secdomain" for the domain or code and "ispad" for the device type.
            SharedPreferences settings = getSharedPreferences("secdomain", 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("secdomain", self_secdomain);
            // commit() writes synchronously, so the value is persisted before MainActivity starts
            // and this activity finishes.
            editor.commit();
            Intent intent = new Intent();
            // The value becomes the first label of the host name, between an http prefix and a
            // fixed suffix; unlike the later branches, this expanded form is also what goes into
            // the "url" extra.
            self_secdomain = "http://"+self_secdomain + ".portal.example/";
            RequestOpt.setSec_url(self_secdomain);
            intent.putExtra("url", self_secdomain);
            intent.setClass(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {

            SharedPreferences settings = getSharedPreferences("secdomain", 0);
            // Null when nothing has been saved yet; an empty saved string still counts as found
            // and is expanded as it is.
            String domain = settings.getString("secdomain", null);
            // The stored value goes to the extra unchanged; setSec_url gets the expanded address,
            // as in the other branches.
            if (domain != null) {

                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, MainActivity.class);
                intent.putExtra("url", domain);
                RequestOpt.setSec_url("http://" + domain + ".portal.example/");
                startActivity(intent);
                finish();
            } else {
                // Reached only when there is no built-in domain and nothing saved; a non-blank
                // default is saved here, so later launches take the stored-domain branch.
                String default_url = getResources().getString(
                        com.zalroro.common.R.string.DEFAULT_URL);
                if (domain == null && null != default_url && default_url.trim().length() > 0) {
                    settings = getSharedPreferences("secdomain", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("secdomain", default_url);
                    editor.commit();
                    Intent intent = new Intent();
                    intent.setClass(WelcomeActivity.this, MainActivity.class);
                    intent.putExtra("url", default_url);
                    RequestOpt.setSec_url("http://"+default_url + ".portal.example/");
                    startActivity(intent);
                    finish();
                }
                else {
                    // None of the three sources produced a domain, so the entry form is shown and
                    // the screen stays until a button starts MainActivity.
                    setContentView(R.layout.activity_securl);
                    button = (Button) findViewById(R.id.button1);
                    button.setOnClickListener(new Button.OnClickListener() {
                        // These two fields are created once with the listener, so every click
                        // reuses one Editor; values put during a click that ends without a commit
                        // stay pending until a later commit.
                        SharedPreferences settings = getSharedPreferences("secdomain", 0);
                        SharedPreferences.Editor editor = settings.edit();
                        public void onClick(View v) {
                            // The device type is put on each click but is only written out when a
                            // later commit runs, which for this button is the success path of the
                            // check request.
                            boolean isPad = UrlConstants
                                    .isPad(mContext);
                            if (isPad) {
                                editor.putString("ispad", "pad");
                            } else {
                                editor.putString("ispad", "phone");
                            }
                            text = (EditText) findViewById(R.id.editText2);
                            final String code = text.getText().toString();
                            final Intent intent = new Intent();
                            final String data = getResources().getString(com.zalroro.common.R.string.BASE_URL);
                            // Only an empty field skips the request and shows the toast below; the
                            // code is not trimmed, so spaces alone count as a code.
                            if (null != code
                                    && code.length() != 0) {
                                // The code is appended as typed, e.g. abc gives the path
                                // rest/secdomain/abc.
                                final String checkPath = "rest/secdomain/" + code;
                                // Same Editor object as the listener field, so the ispad value put
                                // above is saved together with the code by the commit in the
                                // success callback.
                                final SharedPreferences.Editor listenerEditor = editor;
                                // onClick returns right away; the outcome arrives later through
                                // the ResponseHandler overrides below while the form stays on
                                // screen.
                                RequestManager.getInstance(mContext)
                                        .getNetClient()
                                        .executeAsync(
                                                new ResponseHandler(mContext,
                                                        checkPath, new RequestOpt()) {

                                                    @Override
                                                    protected void initRequestOpt() {
                                                        super.initRequestOpt();
                                                        // The check is sent as an HTTP PUT; it is set after
                                                        // super.initRequestOpt(), so it replaces any type
                                                        // the base setup assigns.
                                                        setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_PUT);
                                                    }

                                                    @Override
                                                    protected void onStatusSuccess(
                                                            Result result) {
                                                        super.onStatusSuccess(result);
                                                        String responseData = result
                                                                .getData();
                                                        JSONObject json = null;
                                                        try {
                                                            // getData() must hold a JSON object with an issecurl
                                                            // entry; anything else throws JSONException and
                                                            // lands in the catch below.
                                                            json = new JSONObject(
                                                                    responseData);
                                                            isresult = json
                                                                    .getString("issecurl");
                                                            // Only the exact string "false" rejects the code:
                                                            // "true", "False" or any other value is accepted and
                                                            // the app moves on.
                                                            if ("false"
                                                                    .equals(json.getString("issecurl"))) {
                                                                Toast.makeText(
                                                                        WelcomeActivity.this.mContext,
                                                                        "邀约码输入有误",
                                                                        Toast.LENGTH_SHORT)
                                                                        .show();
                                                            } else {
                                                                // The bare code is stored; on the next launch the
                                                                // stored-domain branch expands it again.
                                                                listenerEditor.putString("secdomain",code);

                                                                // Same expansion as the startup branches, so the
                                                                // next launch, which expands the saved code again,
                                                                // reaches the same address.
                                                                String secUrl = "http://"+code+".portal.example/";
                                                                RequestOpt.setSec_url(secUrl);
                                                                // This single commit writes both the code and the
                                                                // ispad value put at click time.
                                                                listenerEditor
                                                                        .commit();
                                                                // The extra carries the bare code, as in the
                                                                // stored-domain and default branches.
                                                                intent.putExtra(
                                                                        "url",
                                                                        code);
                                                                String
                                                                        .format(data,
                                                                                code);
                                                                SharedPreferences settings = getSharedPreferences(
                                                                        "secdomain",
                                                                        0);
                                                                System.out.println(settings.getString("secdomain", null)+"-------------------------------------------_______");
                                                                intent.setClass(
                                                                        WelcomeActivity.this,
                                                                        MainActivity.class);
                                                                startActivity(intent);
                                                                finish();

                                                            }
                                                        } catch (JSONException e) {
                                                            // A parse failure shows no toast and saves nothing,
                                                            // which leaves the form open for another try.
                                                            e.printStackTrace();
                                                        }
                                                    }


                                                });
                            }
                            else {
                                // No request is sent and nothing is committed; the ispad value
                                // stays pending in the shared Editor.
                                Toast.makeText(mContext,"邀约码不能为空",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The field now points at the second button; the first button keeps the
                    // listener already attached to it.
                    button = (Button) findViewById(R.id.button2);
                    button.setOnClickListener(new Button.OnClickListener() {
                        public void onClick(View v) {
                            // Unlike the check button, this listener takes a fresh Editor on each
                            // click and commits at once.
                            SharedPreferences settings = getSharedPreferences("secdomain", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            // The literal "phone" is saved as the domain, so the next launch takes
                            // the stored-domain branch and expands it like any saved code.
                            editor.putString("secdomain", "phone");
                            boolean isPad = UrlConstants
                                    .isPad(mContext);
                            if (isPad) {
                                editor.putString("ispad", "pad");
                            } else {
                                editor.putString("ispad", "phone");
                            }
                            editor.commit();
                            // This path sets no "url" extra and does not call
                            // RequestOpt.setSec_url.
                            Intent intent = new Intent();
                            intent.setClass(WelcomeActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                }
            }

        }
    }
}
