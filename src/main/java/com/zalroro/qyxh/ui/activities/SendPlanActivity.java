/*
 * Lets the user compose a timed plan with a theme, content, start and end date-time and a reminder
 * mode, and posts it to the server for one chat partner or for every member of a group. Picker
 * dialogs fill the date and time fields. The send button checks the form and then starts the
 * shared location client instead of sending at once. The request is built only when a fix reaches
 * location(), which this activity receives because initLocationClient registers it with the
 * application, and the position is sent with the plan. On success the server's data goes back to
 * the caller as the activity result.
 */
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.zalroro.qyxh.entity.Position;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.dialogs.QYDatePickerDialog;
import com.zalroro.qyxh.ui.dialogs.QYTimePickerDialog;
import com.zalroro.qyxh.utils.AndroidUtil;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.LogUtil;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SendPlanActivity extends BaseActionBarActivity<QY_ActionBar> implements LocationDeal {

	private EditText etTheme, etContent, etStartDate, etStartTime, etEndDate, etEndTime;
	private RadioGroup rgStopType;
	private Button btnSend, btnCancel;
	/**
	 * Reminder mode sent as callType, either STOP_TYPE_UNTIL_END_TIME or
	 * STOP_TYPE_UNTIL_FIRST_KNOW, kept in step with the checked radio button.
	 */
	private int stopType;

	// 对话类型
	private int chatType;
	/**
	 * Read from the intent's action string; used as the sole recipient id when chatType is 1.
	 */
	private String toChatUsername;
	/**
	 * Group members taken from whichever bean arrived in the intent; their ids become the
	 * recipient list when chatType is not 1.
	 */
	private List<MorechatinfoBean> morechatinfo;

	/**
	 * One date dialog and one time dialog serve both the start and the end fields; each dialog's
	 * tag names the field its result is written into.
	 */
	private QYDatePickerDialog datePickerDialog;
	private QYTimePickerDialog timePickerDialog;

	public static final String INTENT_DATA_PLAN = "intent_data_plan";
	public static final String DATE_FORMAT = "yyyy-MM-dd hh:mm";

	// 提醒至结束时间
	public static final int STOP_TYPE_UNTIL_END_TIME = 0;
	// 提醒至首次知晓
	public static final int STOP_TYPE_UNTIL_FIRST_KNOW = 1;

	private static final String TAG = SendPlanActivity.class.getSimpleName();

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		actionBar.showActions(false, true, false, false);
		actionBar.setBarViews(0, R.string.title_send_plan, 0, 0);
		setActionBar(actionBar);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_send_plan);
	}

	@Override
	protected void initViews() {
		etTheme = (EditText) findViewById(R.id.et_plan_value_theme);
		etContent = (EditText) findViewById(R.id.et_plan_value_content);
		etStartDate = (EditText) findViewById(R.id.et_plan_start_date);
		etStartTime = (EditText) findViewById(R.id.et_plan_start_time);
		etEndDate = (EditText) findViewById(R.id.et_plan_end_date);
		etEndTime = (EditText) findViewById(R.id.et_plan_end_time);

		// Defaults put the start at now and the end one hour later, so the form passes the
		// end-after-start check as soon as it opens.
		Calendar calendar = Calendar.getInstance(Locale.CHINA);
		long millisSecond = calendar.getTimeInMillis();
		SimpleDateFormat formatterDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date = formatterDate.format(millisSecond);
		etStartDate.setText(date);
		SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm", Locale.CHINA);
		String time = formatterTime.format(millisSecond);
		etStartTime.setText(time);

		// Adding to the Calendar carries over into the date, so at 23:30 the end fields read the
		// next day at 00:30.
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		millisSecond = calendar.getTimeInMillis();
		date = formatterDate.format(millisSecond);
		etEndDate.setText(date);
		time = formatterTime.format(millisSecond);
		etEndTime.setText(time);

		rgStopType = (RadioGroup) findViewById(R.id.rg_plan_nitification_method);
		btnSend = (Button) findViewById(R.id.btn_plan_send);
		btnCancel = (Button) findViewById(R.id.btn_plan_cancel);
		
		// Sets the location options and registers this activity as receiver before any send can
		// start the client.
		initLocationClient();
	}

	@Override
	protected void initData() {
		// A missing extra defaults to 1, the single-recipient case used in location().
		chatType = getIntent().getIntExtra("chatType", 1);
		toChatUsername = getIntent().getAction();

		Serializable obj = getIntent().getSerializableExtra("intent_object");

		// Tries each bean type in turn: a wrong type throws ClassCastException and falls to the
		// next cast. A null extra casts but throws on the field access in every branch, so
		// morechatinfo stays null.
		try {
			ChatBean chatBean = (ChatBean) obj;
			morechatinfo = chatBean.morechatinfo;
		} catch (Exception e1) {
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
					}
				}
			}
		}

		// 设置默认提醒方式
		((RadioButton) rgStopType.getChildAt(1)).setChecked(true);
		// stopType is set directly so it matches the checked button even if the change listener
		// has not fired.
		stopType = STOP_TYPE_UNTIL_FIRST_KNOW;

		// 日期对话框
		QYDatePickerDialog.Builder builder = new QYDatePickerDialog.Builder(mContext);
		builder.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
				.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// The tag was set by the touch listener that opened the dialog, so the
						// chosen date lands in the field that was tapped.
						EditText tag = (EditText) datePickerDialog.getTag();
						tag.setText(CommonUtils.date2Str(year, monthOfYear, dayOfMonth));
					}
				});
		datePickerDialog = builder.create();

		// 时间对话框
		QYTimePickerDialog.Builder builder2 = new QYTimePickerDialog.Builder(mContext);
		builder2.setTheme(android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
				.setOnTimeSetListener(new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						EditText tag = (EditText) timePickerDialog.getTag();
						tag.setText(CommonUtils.time2Str(hourOfDay, minute, 0));
					}
				});
		timePickerDialog = builder2.create();
	}

	@Override
	protected void setListener() {
		// Maps the checked button to stopType: the first child means until end time, the second
		// until first known.
		rgStopType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			private int endTimeButtonId, firstKnowButtonId;

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Child ids are read on the first change and cached; 0 means not yet read.
				if (endTimeButtonId == 0)
					endTimeButtonId = group.getChildAt(0).getId();
				if (firstKnowButtonId == 0)
					firstKnowButtonId = group.getChildAt(1).getId();
				if (checkedId == endTimeButtonId)
					stopType = STOP_TYPE_UNTIL_END_TIME;
				if (checkedId == firstKnowButtonId)
					stopType = STOP_TYPE_UNTIL_FIRST_KNOW;
			}
		});

		final QY_ActionBar actionBar = getQYActionBar();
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

		// On ACTION_DOWN the keyboard is hidden and the picker opens for this field; returning
		// false lets the EditText still handle the touch.
		etStartDate.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideSoftKeyboard();
					datePickerDialog.show();
					datePickerDialog.setTag(etStartDate);
				}
				return false;
			}
		});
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

		// Checks theme, content, start date, start time, end date and end time in that order,
		// showing a toast for the first empty one. It then requires the end to be strictly after
		// the start. Passing every check starts the location client; the plan itself is sent from
		// location().
		btnSend.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(etTheme.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
						Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
					} else {
						if (TextUtils.isEmpty(etStartDate.getText().toString().trim())) {
							Toast.makeText(mContext, R.string.error_start_date_not_be_null, Toast.LENGTH_SHORT).show();
						} else {
							if (TextUtils.isEmpty(etStartTime.getText().toString().trim())) {
								Toast.makeText(mContext, R.string.error_start_time_not_be_null, Toast.LENGTH_SHORT)
										.show();
							} else {
								if (TextUtils.isEmpty(etEndDate.getText().toString().trim())) {
									Toast.makeText(mContext, R.string.error_end_date_not_be_null, Toast.LENGTH_SHORT)
											.show();
								} else {
									if (TextUtils.isEmpty(etEndTime.getText().toString().trim())) {
										Toast.makeText(mContext, R.string.error_end_time_not_be_null,
												Toast.LENGTH_SHORT).show();
									} else {
										String startDateTime = etStartDate.getText().toString().trim()
												+ " " + etStartTime.getText().toString().trim();
										String endDateTime = etEndDate.getText().toString().trim() + " "
												+ etEndTime.getText().toString().trim();

										// 输入框中的时间为24小时制
										SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
										try {
											Date startDate = dateFormat.parse(startDateTime);
											Date endDate = dateFormat.parse(endDateTime);
											// Equal start and end is rejected as well: 10:00 to
											// 10:00 gives compareTo 0.
											if (endDate.compareTo(startDate) <= 0) {
												Toast.makeText(mContext,
														R.string.error_start_end_time_not_be_correct,
														Toast.LENGTH_SHORT).show();
												return;
											}
										} catch (ParseException e) {
											e.printStackTrace();
										}
										
										// 定位
										QY_Application.getInstance().getLocationClient().start();

										// The dialog stays up until location() finds no recipients
										// or the request finishes.
										showProgressDialog(getString(R.string.progress_send_plan));
									}
								}
							}
						}
					}
				}
			}
		});
	}

	@Override
	protected void onStop() {
		// Stops the application-wide location client so no fix arrives here once the screen is no
		// longer visible.
		QY_Application.getInstance().getLocationClient().stop();
		super.onStop();
	}

	@Override
	public void initLocationClient() {
		// Asks for high-accuracy fixes in bd09ll coordinates with a street address, which
		// location() puts into the position; the scan span is 50000 ms.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span = 50000;
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		QY_Application.getInstance().getLocationClient().setLocOption(option);
		// Makes the application deliver location fixes to this activity's location().
		QY_Application.getInstance().setLocationDeal(this);
	}

	@Override
	public void location(BDLocation location) {
		// One fix per send: the client is stopped here (BaseActivity) and send starts it again.
		super.location(location);
		// Builds the comma-separated recipient list: the single chat user when chatType is 1,
		// otherwise every member id; members a and b give "a,b," which is trimmed to "a,b".
		String bbsuserid = "";

		if (chatType == 1) {
			bbsuserid = toChatUsername;
		} else {
			if (morechatinfo != null) {
				for (MorechatinfoBean member : morechatinfo) {
					bbsuserid += member.bbsuserid + ",";
				}
				if (TextUtils.isEmpty(bbsuserid)) {
					bbsuserid = "";
				} else {
					bbsuserid = bbsuserid.substring(0, bbsuserid.length() - 1);
				}
			}
		}

		// With no recipients no request is sent; the progress dialog is closed and a failure toast
		// shown.
		if (TextUtils.isEmpty(bbsuserid)) {
			dismissProgressDialog();
			Toast.makeText(mContext, R.string.falied_send_plan, Toast.LENGTH_SHORT).show();
		} else {
			// 设置谁和谁的计划
			PlanObj obj = new PlanObj();
			obj.setBbsuserid(bbsuserid);

			// 设置计划内容
			obj.setCallCon(etContent.getText().toString().trim());

			// 设置计划的执行时间
			String startDateTime = etStartDate.getText().toString().trim() + " "
					+ etStartTime.getText().toString().trim();
			String endDateTime = etEndDate.getText().toString().trim() + " " + etEndTime.getText().toString().trim();
			obj.setStartDate(startDateTime);
			obj.setEndDate(endDateTime);

			// The reminder mode goes out as the string "0" or "1".
			obj.setCallType("" + stopType);
			String plan = new Gson().toJson(obj);
			String title = etTheme.getText().toString().trim();

			// Latitude and longitude are sent as strings, together with the address from the fix
			// and the device IP.
			Position position = new Position();
			position.setLat(location.getLatitude() + "");
			position.setLng(location.getLongitude() + "");
			position.setAddr(location.getAddrStr());
			position.setIp(AndroidUtil.getIpAddress_String(SendPlanActivity.this));
			
			// 百度坐标
			String baiduCoor = location.getLongitude() + "," + location.getLatitude();

			RequestOpt requestOpt = new RequestOpt();
			requestOpt.setContentType("application/x-www-form-urlencoded");
			RequestParams params = new RequestParams();
			params.put("title", title);
			params.put("pertype", "0");
			params.put("position", position);
			// The plan JSON is wrapped in brackets so the server receives a one-element JSON
			// array.
			params.put("txcontent", "[" + plan + "]");
			requestOpt.setParams(params);

			RequestManager.getInstance(mContext).getNetClient()
					.executeAsync(new ResponseHandler(mContext, "rest/missionPlan", requestOpt) {

						@Override
						protected void initRequestOpt() {
							super.initRequestOpt();
							// Sends as POST, with the form-encoded content type set on requestOpt.
							setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
						}

						@Override
						protected void onStatusSuccess(Result result) {
							String data = result.getData();
							LogUtil.debug(TAG, data + "");
							Intent intentData = new Intent();
							intentData.putExtra(INTENT_DATA_PLAN, data);
							SendPlanActivity.this.setResult(RESULT_OK, intentData);
							SendPlanActivity.this.finish();
						}

						@Override
						public void onFinishCallBack(boolean isReqSuccess, byte[] result) {
							super.onFinishCallBack(isReqSuccess, result);
							SendPlanActivity.this.dismissProgressDialog();
						}
					});
		}
	}

	@Override
	public LocationClient getLocationClient() {
		return QY_Application.getInstance().getLocationClient();
	}
}
