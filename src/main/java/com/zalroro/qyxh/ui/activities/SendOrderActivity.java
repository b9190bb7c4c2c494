package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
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
import com.zalroro.qyxh.ui.dialogs.QYDatePickerDialog;
import com.zalroro.qyxh.ui.dialogs.QYTimePickerDialog;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.LogUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements LocationDeal so the application-wide location client can hand its fixes back to
 * location(), where the order request is actually sent.
 */
public class SendOrderActivity extends BaseActionBarActivity<QY_ActionBar>
        implements LocationDeal {

    /**
     * Extra key under which the server's response data is returned to the caller with RESULT_OK.
     */
    public static final String INTENT_DATA_ORDER = "intent_data_order";
    public static final String DATE_FORMAT = "yyyy-MM-dd hh:mm";

    private static final String TAG = SendOrderActivity.class.getSimpleName();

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
    private EditText etStartDate;
    private EditText etStartTime;
    private EditText etEndDate;
    private EditText etEndTime;
    private Button btnSend;
    private Button btnCancel;

    /**
     * One dialog serves both date fields. Its tag holds the EditText that was touched last, and
     * onDateSet writes into that field.
     */
    private QYDatePickerDialog datePickerDialog;
    /**
     * One dialog serves both time fields, and the tag is used the same way as for the date dialog.
     */
    private QYTimePickerDialog timePickerDialog;

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        actionBar.showActions(false, true, false, false);
        actionBar.setBarViews(0, R.string.title_send_order, 0, 0);
        setActionBar(actionBar);
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_send_order);
    }

    @Override
    protected void initViews() {
        etTheme = (EditText) findViewById(R.id.et_order_value_theme);
        etContent = (EditText) findViewById(R.id.et_order_value_content);
        etStartDate = (EditText) findViewById(R.id.et_order_start_date);
        etStartTime = (EditText) findViewById(R.id.et_order_start_time);
        etEndDate = (EditText) findViewById(R.id.et_order_end_date);
        etEndTime = (EditText) findViewById(R.id.et_order_end_time);

        // Prefills the start with the current date and 24-hour time, and the end with one hour
        // later.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        long millisSecond = calendar.getTimeInMillis();
        SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        String date = formatterDate.format(millisSecond);
        etStartDate.setText(date);
        SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
        String time = formatterTime.format(millisSecond);
        etStartTime.setText(time);
        // The hour is added to the whole calendar, so the date rolls over. For example, a start at
        // 23:30 gives an end of 00:30 on the next day's date.
        calendar.add(Calendar.HOUR_OF_DAY, 1);
        millisSecond = calendar.getTimeInMillis();
        date = formatterDate.format(millisSecond);
        etEndDate.setText(date);
        time = formatterTime.format(millisSecond);
        etEndTime.setText(time);

        btnSend = (Button) findViewById(R.id.btn_order_send);
        btnCancel = (Button) findViewById(R.id.btn_order_cancel);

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
            } catch (Exception e2) {
                try {
                    MyMeetBean meetBean = (MyMeetBean) obj;
                    morechatinfo = meetBean.morechatinfo;
                } catch (Exception e3) {
                    try {
                        MyClubBean clubBean = (MyClubBean) obj;
                        morechatinfo = clubBean.morechatinfo;
                    } catch (Exception e4) {
                        // ignore
                    }
                }
            }
        }

        QYDatePickerDialog.Builder builder = new QYDatePickerDialog.Builder(mContext);
        builder.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                .setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // The target field is taken from the tag at the moment the user confirms, so
                    // it is whichever date field opened the dialog.
                    EditText tag = (EditText) datePickerDialog.getTag();
                    tag.setText(CommonUtils.date2Str(year, monthOfYear, dayOfMonth));
                }
            });
        // The dialogs are created once here, after the views exist, and reused on every touch.
        datePickerDialog = builder.create();

        QYTimePickerDialog.Builder builder2 = new QYTimePickerDialog.Builder(mContext);
        builder2.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
                .setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // Writes the chosen hour and minute, with seconds given as 0, into the time
                    // field stored in the tag.
                    EditText tag = (EditText) timePickerDialog.getTag();
                    tag.setText(CommonUtils.time2Str(hourOfDay, minute, 0));
                }
            });
        timePickerDialog = builder2.create();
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

        // Only ACTION_DOWN opens the picker, so one tap shows it once. The keyboard is hidden
        // first so it does not cover the dialog.
        etStartDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftKeyboard();
                    datePickerDialog.show();
                    // The tag is set right after show() but before the user can confirm, so
                    // onDateSet sees this field.
                    datePickerDialog.setTag(etStartDate);
                }
                // Returning false leaves the event to the EditText's own handling instead of
                // consuming it.
                return false;
            }
        });
        // Same as the start date, but the tag points the shared date dialog at the end date field.
        etEndDate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftKeyboard();
                    datePickerDialog.show();
                    datePickerDialog.setTag(etEndDate);
                }
                return false;
            }
        });
        // Opens the shared time dialog aimed at the start time field.
        etStartTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftKeyboard();
                    timePickerDialog.show();
                    timePickerDialog.setTag(etStartTime);
                }
                return false;
            }
        });
        // Opens the shared time dialog aimed at the end time field.
        etEndTime.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftKeyboard();
                    timePickerDialog.show();
                    timePickerDialog.setTag(etEndTime);
                }
                return false;
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View v) {
                // The six checks run in field order, and the first empty or blank field stops the
                // send with its own toast.
                if (TextUtils.isEmpty(etTheme.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etStartDate.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_start_date_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etStartTime.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_start_time_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etEndDate.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_end_date_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(etEndTime.getText().toString().trim())) {
                    Toast.makeText(mContext, R.string.error_end_time_not_be_null, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Joined as date, space, time. This matches the parse pattern below and the
                // strings later sent in the plan.
                String startDateTime = etStartDate.getText().toString().trim()
                        + " " + etStartTime.getText().toString().trim();
                String endDateTime = etEndDate.getText().toString().trim()
                        + " " + etEndTime.getText().toString().trim();
                // the time fields hold 24-hour values
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                try {
                    Date startDate = dateFormat.parse(startDateTime);
                    Date endDate = dateFormat.parse(endDateTime);
                    // The end must be strictly later than the start. For example, start and end
                    // both at 10:00 give compareTo 0 and are rejected.
                    if (endDate.compareTo(startDate) <= 0) {
                        Toast.makeText(mContext, R.string.error_start_end_time_not_be_correct, Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    // If either string fails to parse, the trace is printed and the send goes
                    // ahead without the order check.
                    e.printStackTrace();
                }

                QY_Application.getInstance().getLocationClient().start();
                // Nothing is sent here. The location client started just above delivers a fix to
                // location(), which builds and posts the request and dismisses this dialog.
                showProgressDialog(getString(R.string.progress_send_order));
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
        // progress dialog is closed and a failure toast is shown.
        if (TextUtils.isEmpty(bbsuserid)) {
            dismissProgressDialog();
            Toast.makeText(mContext, R.string.falied_send_order, Toast.LENGTH_SHORT).show();
            return;
        }

        PlanObj obj = new PlanObj();
        obj.setBbsuserid(bbsuserid);
        obj.setCallCon(etContent.getText().toString().trim());
        // The fields are read again at fix time, so edits made while waiting for the fix are the
        // ones sent. The strings go into the plan as typed, not as parsed dates.
        String startDateTime = etStartDate.getText().toString().trim()
                + " " + etStartTime.getText().toString().trim();
        String endDateTime = etEndDate.getText().toString().trim()
                + " " + etEndTime.getText().toString().trim();
        obj.setStartDate(startDateTime);
        obj.setEndDate(endDateTime);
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
        // Sends "2" here, where the notification screen sends "1" to the same endpoint. The rest
        // of the request has the same form.
        requestParams.put("pertype", "2");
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
                        intentData.putExtra(INTENT_DATA_ORDER, data);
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
