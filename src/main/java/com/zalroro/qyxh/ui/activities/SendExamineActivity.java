/*
 * Collects a theme and content for an approval request, then gets a location fix and posts the
 * request with it. Pressing send first checks that the chat is one-to-one and both fields are
 * filled, then starts the application-wide Baidu LocationClient. The fix arrives in location(),
 * which posts a form to rest/missionPlan carrying the title, the position and a JSON plan for the
 * recipient. On success the server's data string is returned as the activity result under
 * INTENT_DATA_EXAMINE and the screen closes.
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
import com.zalroro.qyxh.entity.PlanObj;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.utils.LogUtil;

/**
 * @desc 发起审批界面
 */

public class SendExamineActivity extends BaseActionBarActivity<QY_ActionBar> implements LocationDeal {
	
	private static final String TAG = SendNotificationActivity.class.getSimpleName();
	/**
	 * Extra key under which the server's response data is handed back to the caller.
	 */
	public static final String INTENT_DATA_EXAMINE = "intent_data_examine";
	
	private Button btnCancel, btnSend;
	private EditText etTheme, etContent;
	
	/**
	 * Defaults to 1 (one-to-one) when the extra is absent; 2 is treated as a group chat.
	 */
	private int chatType;
	private String toChatUsername;
	
	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		actionBar.showActions(false, true, false, false);
		actionBar.setBarViews(0, R.string.title_send_examine, 0, 0);
		setActionBar(actionBar);
	}
	
	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_send_examine);
	}
	
	@Override
	protected void initViews() {
		btnSend = (Button) findViewById(R.id.btn_examine_send);
		btnCancel = (Button) findViewById(R.id.btn_examine_cancel);
		etTheme = (EditText) findViewById(R.id.et_examine_value_theme);
		etContent = (EditText) findViewById(R.id.et_examine_value_content);
		initLocationClient();
	}
	
	@Override
	protected void initData() {
		chatType = getIntent().getIntExtra("chatType", 1);
		// The recipient id is read from the intent's action string, not from an extra.
		toChatUsername = getIntent().getAction();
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
				// The checks run in order, only chatType 1 may send, and the first failing check
				// shows its toast.
				if (chatType != 1) {
					Toast.makeText(mContext, "审批申请不能发给群组！", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(etTheme.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(etContent.getText().toString().trim())) {
					Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
				} else {
					// Nothing is posted here; starting location leads to location(), which sends
					// the request, while the progress dialog stays up in the meantime.
					getLocationClient().start();
					showProgressDialog(getString(R.string.progress_send_examine));
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		// The location client is application-wide. Stopping it here ends the fixes
		// started by the send button.
		QY_Application.getInstance().getLocationClient().stop();
		super.onStop();
	}
	
	@Override
	public void location(BDLocation bdLocation) {
		// One fix per send: the client is stopped here (BaseActivity) and send starts it again.
		super.location(bdLocation);
		String bbsuserid = "";
		// chatType 2 stops with a toast; any value other than 1 or 2 leaves bbsuserid empty and
		// takes the failure branch below.
		if (chatType == 1) {
			bbsuserid = toChatUsername;
		} else if (chatType == 2) {
			Toast.makeText(mContext, R.string.waring_send_examine_to_group, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(bbsuserid)) {
			dismissProgressDialog();
			Toast.makeText(mContext, R.string.falied_send_examine, Toast.LENGTH_SHORT).show();
			return;
		}
		PlanObj planObj = new PlanObj();
		planObj.setBbsuserid(bbsuserid);
		planObj.setCallCon(etContent.getText().toString().trim());
		// The plan JSON is wrapped in brackets below, so txcontent is sent as a one-element JSON
		// array.
		String plan = new Gson().toJson(planObj );
		String title 	= etTheme.getText().toString().trim();
		// Longitude comes first, then latitude, joined by a comma, in the bd09ll coordinates set
		// in initLocationClient.
		String position = bdLocation.getLongitude() + "," + bdLocation.getLatitude();
		RequestOpt opt = new RequestOpt();
		RequestParams params = new RequestParams();
		params.put("title", title);
		params.put("pertype", "3");
		params.put("position", position);
		params.put("txcontent", "[" + plan + "]");
		opt.setParams(params);
		// The params go out form-encoded, matching the key/value RequestParams built above.
		opt.setContentType("application/x-www-form-urlencoded");
		RequestManager.getInstance(mContext).getNetClient().executeAsync(new ResponseHandler(mContext, "rest/missionPlan", opt) {
			@Override
			protected void initRequestOpt() {
				super.initRequestOpt();
				setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
			}
			@Override
			protected void onStatusSuccess(Result result) {
				// The data string is passed back as received, with no parsing.
				String data = result.getData();
				LogUtil.debug(TAG, data + "");
				Intent intentData = new Intent();
				intentData.putExtra(INTENT_DATA_EXAMINE, data);
				setResult(RESULT_OK, intentData);
				finish();
			}
			@Override
			public void onFinishCallBack(boolean isSuccess, byte[] responseBody) {
				super.onFinishCallBack(isSuccess, responseBody);
				// The dialog is dismissed on every finish, whether or not the request succeeded.
				dismissProgressDialog();
			}
		});
	}

	@Override
	public void initLocationClient() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
		option.setCoorType("bd09ll");//百度经纬度坐标
		// A scan span of 50000 ms asks for repeated fixes every 50 seconds while the client is
		// running.
		option.setScanSpan(50000);//定位请求间隔50秒
		option.setIsNeedAddress(true);//返回地址
		getLocationClient().setLocOption(option);
		// This activity is registered with the application as its LocationDeal.
		QY_Application.getInstance().setLocationDeal(this);
	}
	
	@Override
	public LocationClient getLocationClient() {
		// Every call returns the application's shared client, so the options set in
		// initLocationClient change that shared client.
		return QY_Application.getInstance().getLocationClient();
	}
}
