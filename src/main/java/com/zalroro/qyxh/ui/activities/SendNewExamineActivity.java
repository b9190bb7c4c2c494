/*
 * Lets the user fill in one of seven approval request forms, checks the form, and posts it with
 * the device position to the rest/missionPlan endpoint. The spinner position picks both the
 * fragment in mFragmentList and the title in sTitleArray, and examineType keeps that position for
 * the clean, send and location handlers. Sending happens in two steps: the send button checks the
 * form, starts the shared location client and shows a progress dialog, and location() later reads
 * the same fragment, builds the request and posts it. On a successful response the server data
 * goes back to the caller as the activity result.
 */
package com.zalroro.qyxh.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalroro.netclient.RequestOpt;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.entity.PlanObj;
import com.zalroro.qyxh.entity.Result;
import com.zalroro.qyxh.task.ResponseHandler;
import com.zalroro.qyxh.ui.fragments.EntDoc;
import com.zalroro.qyxh.ui.fragments.FragmentBaoXiao;
import com.zalroro.qyxh.ui.fragments.FragmentChuChai;
import com.zalroro.qyxh.ui.fragments.FragmentGongWen;
import com.zalroro.qyxh.ui.fragments.FragmentJieKuan;
import com.zalroro.qyxh.ui.fragments.FragmentRiChang;
import com.zalroro.qyxh.ui.fragments.FragmentSQ;
import com.zalroro.qyxh.ui.fragments.FragmentWaiQin;
import com.zalroro.qyxh.ui.fragments.FragmentXiuJia;
import com.zalroro.qyxh.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SendNewExamineActivity extends BaseActionBarActivity<QY_ActionBar> {

	private final static String TAG = SendNotificationActivity.class.getSimpleName();
	/**
	 * The type constants are also list indexes: each value must equal the position at which
	 * initViews adds the matching fragment, or the casts in the clean, send and location switches
	 * throw ClassCastException.
	 */
	private static final int RC_TYPE  = 0;
	private static final int GW_TYPE  = 1;
	private static final int CC_TYPE  = 2;
	private static final int WQ_TYPE  = 3;
	private static final int JK_TYPE  = 4;
	private static final int XJ_TYPE  = 5;
	private static final int BX_TYPE  = 6;
	private static final int[]sExamineList = {RC_TYPE,GW_TYPE,CC_TYPE,WQ_TYPE,JK_TYPE,XJ_TYPE,BX_TYPE};
	/**
	 * Indexed by the spinner position, in the same order as the type constants and mFragmentList.
	 */
	private static final int[]sTitleArray = {R.string.examine_rc_sq,R.string.examine_gw_sq,R.string.examine_cc_sq,R.string.examine_wq_sq,R.string.examine_jk_sq,R.string.examine_xj_sq,R.string.examine_bx_sq};

	/**
	 * Extra key under which the server's response data is returned to the caller with RESULT_OK.
	 */
	public static final String INTENT_DATA_EXAMINE = "intent_data_examine";

	private QY_ActionBar actionBar;
	
	/**
	 * Holds one fragment per type, indexed by type constant; the same instances are reused each
	 * time the spinner switches forms.
	 */
	private List<FragmentSQ> mFragmentList;

	private Button mBtnClean,mBtnSend,mBtnCancel;

	/**
	 * Index of the form on screen; the clean, send and location switches all read it.
	 */
	private int examineType = RC_TYPE;

	/**
	 * Recipient id, taken from the launching intent's action rather than an extra; it becomes the
	 * PlanObj bbsuserid.
	 */
	private String toChatUsername;
	/**
	 * Only 1 lets a request be sent; the send button rejects any other value, and location() shows
	 * a separate warning for 2.
	 */
	private int chatType;

	@Override
	protected void onLoadActionBar() {
		actionBar = new QY_ActionBar(mContext);
		actionBar.showActions(false, true, false, false);
		// The starting title is the first type's, which matches the default examineType and the
		// fragment shown first in initViews.
		actionBar.setBarViews(0,R.string.examine_rc_sq , 0, 0);
		setActionBar(actionBar);

	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_send_new_examine);
	}

	@Override
	protected void initViews() {
		// JSON list of EntDoc passed by the caller; every form fragment gets the same parsed list.
		String entjson = getIntent().getStringExtra("entDoclist");
		mBtnClean = (Button) findViewById(R.id.btn_examine_clean);
		mBtnSend = (Button) findViewById(R.id.btn_examine_send);
		mBtnCancel = (Button) findViewById(R.id.btn_examine_cancel);
		mFragmentList = new ArrayList<FragmentSQ>();
		mFragmentList.add(new FragmentRiChang());
		mFragmentList.add(new FragmentGongWen());
		mFragmentList.add(new FragmentChuChai());
		mFragmentList.add(new FragmentWaiQin());
		mFragmentList.add(new FragmentJieKuan());
		mFragmentList.add(new FragmentXiuJia());
		mFragmentList.add(new FragmentBaoXiao());
		List<EntDoc> entDoclist=null;
		Gson gson = new Gson();
		// Gson returns null for a null string, so if the extra is missing each fragment receives a
		// null list.
		entDoclist = gson.fromJson(entjson, new TypeToken<List<EntDoc>>() {}.getType());
		for (int i=0;i<mFragmentList.size();i++) {
			FragmentSQ fq = mFragmentList.get(i);
			fq.setEntList(entDoclist);
		}
		
		Spinner spinner = (Spinner)findViewById(R.id.examine_type);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// The position is used directly as an index into sTitleArray and mFragmentList, so
				// the spinner must offer at most seven entries in the type order; position 7 or
				// above would throw.
				examineType = position;
				actionBar.setTitle(sTitleArray[position]);
				FragmentSQ f = mFragmentList.get(examineType);
				f.setTitle(getString(sTitleArray[position]));
				// The fragment's title is set before it is shown, so the form displays the chosen
				// type's name.
				startFragment(f);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
		
		// Shows the first form at once so the container is not empty before any spinner callback.
		startFragment(mFragmentList.get(0));
		
		// Configures the shared client and registers this activity for fixes here, so they are
		// ready before the first send press.
		initLocationClient();
		
	}

	@SuppressWarnings("unused")
	@Override
	protected void initData() {
		// Defaults to 1 when the extra is absent, which lets sending go ahead.
		chatType = getIntent().getIntExtra("chatType", 1);
		toChatUsername = getIntent().getAction();
	}

	@Override
	protected void setListener() {
		// Reads the views and buttons set up by initViews, so this must run after it or the button
		// fields are null.
		final QY_ActionBar actionBar = getQYActionBar();
		actionBar.setOnLeftMenuClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mBtnClean.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the form on screen is cleared; the other fragments keep their input.
				switch (examineType) {
				case RC_TYPE:
					FragmentRiChang fragmentRiChang = (FragmentRiChang)mFragmentList.get(examineType);
					fragmentRiChang.cleanAll();
					break;
				case GW_TYPE:
					((FragmentGongWen)mFragmentList.get(examineType)).cleanAll();
					break;
				case CC_TYPE:
					((FragmentChuChai)mFragmentList.get(examineType)).cleanAll();
					break;
				case WQ_TYPE:
					((FragmentWaiQin)mFragmentList.get(examineType)).cleanAll();
					break;
				case JK_TYPE:
					((FragmentJieKuan)mFragmentList.get(examineType)).cleanAll();
					break;
				case XJ_TYPE:
					((FragmentXiuJia)mFragmentList.get(examineType)).cleanAll();
					break;
				case BX_TYPE:
					((FragmentBaoXiao)mFragmentList.get(examineType)).cleanAll();
					break;
				}
			}
		});
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mBtnSend.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// A non-1 chat type stops here, before the location client starts.
				if(chatType != 1){
					Toast.makeText(mContext, "审批申请不能发给群组！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					// Each case checks the title first, then the content, then the type's own
					// fields; the first empty one shows a toast and returns, so nothing is started
					// for an incomplete form.
					switch (examineType) {
					case RC_TYPE:
						FragmentRiChang fragmentRiChang = (FragmentRiChang)mFragmentList.get(examineType);
						if(fragmentRiChang.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentRiChang.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						break;
					case GW_TYPE:
						FragmentGongWen fragmentGongWen = (FragmentGongWen)mFragmentList.get(examineType);
						if(fragmentGongWen.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentGongWen.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentGongWen.isNameEmpty()||fragmentGongWen.isNoteEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}

						break;
					case CC_TYPE:
						FragmentChuChai fragmentChuChai = (FragmentChuChai)mFragmentList.get(examineType);
						if(fragmentChuChai.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentChuChai.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentChuChai.isDestEmpty()||fragmentChuChai.isTaskEmpty()||fragmentChuChai.isMemberEmpty()||fragmentChuChai.isTimeEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}

						break;
					case WQ_TYPE:
						FragmentWaiQin fragmentWaiQin = (FragmentWaiQin)mFragmentList.get(examineType);
						if(fragmentWaiQin.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentWaiQin.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentWaiQin.isTaskEmpty()||fragmentWaiQin.isTimeEmpty()||fragmentWaiQin.isMemberEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}

						break;
					case JK_TYPE:
						FragmentJieKuan fragmentJieKuan = (FragmentJieKuan)mFragmentList.get(examineType);
						if(fragmentJieKuan.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentJieKuan.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentJieKuan.isMoneyEmpty()||fragmentJieKuan.isReasonEmpty()||fragmentJieKuan.isTimeEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}
						break;
					case XJ_TYPE:
						FragmentXiuJia fragmentXiuJia = (FragmentXiuJia)mFragmentList.get(examineType);
						if(fragmentXiuJia.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentXiuJia.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentXiuJia.isTypeEmpty()||fragmentXiuJia.isTimeEmpty()||fragmentXiuJia.isExplainEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}

						break;
					case BX_TYPE:
						FragmentBaoXiao fragmentBaoXiao = (FragmentBaoXiao)mFragmentList.get(examineType);
						if(fragmentBaoXiao.isExamineTitleEmpty()){
							Toast.makeText(mContext, R.string.error_theme_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentBaoXiao.isExamineContentEmpty()){
							Toast.makeText(mContext, R.string.error_content_not_be_null, Toast.LENGTH_SHORT).show();
							return;
						}
						if(fragmentBaoXiao.isMoneyEmpty()||fragmentBaoXiao.isExplainEmpty()){
							Toast.makeText(mContext, R.string.error_examine_info, Toast.LENGTH_SHORT).show();
							return;
						}

						break;
					// An examineType outside 0 to 6 stops the send without starting the location
					// client.
					default:
						return;
					}
					// the request itself is sent from location() once a fix arrives
					getLocationClient().start();
					// The dialog stays up until the request finishes or location() finds no
					// recipient.
					showProgressDialog(getString(R.string.progress_send_examine));
				}
			}
		});
	}

	@SuppressWarnings("ResourceType")
	private void startFragment(Fragment fragment){
		FragmentManager fragmentManager = getSupportFragmentManager();
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		// Replacing rather than adding keeps exactly one form in the container when the spinner
		// changes.
		fragmentTransaction.replace(R.id.examine_container_layout, fragment);

		// commit() is asynchronous, so the new fragment is attached later, after the current
		// main-thread work ends.
		fragmentTransaction.commit();
	}

	@Override
	protected void onStop() {
		// The client is the application-wide instance. Stopping it here ends the fixes that send
		// starts.
		QY_Application.getInstance().getLocationClient().stop();
		super.onStop();
	}

	/**
	 * This is called by the application for each fix after setLocationDeal(this). The fix stops
	 * the client (BaseActivity), so each press of send builds and posts one request.
	 */
	@Override
	public void location(BDLocation location) {
		super.location(location);
		// Stays empty unless chatType is 1; an empty id leads to the failure toast below instead
		// of a request.
		String bbsuserid = "";
		if(chatType == 1){
			bbsuserid = toChatUsername;
		}else if(chatType == 2){
			Toast.makeText(mContext, R.string.waring_send_examine_to_group, Toast.LENGTH_SHORT).show();
			return;
		}
		// This branch ends the progress dialog that the send button opened, since no request will
		// follow.
		if(TextUtils.isEmpty(bbsuserid)){
			dismissProgressDialog();
			Toast.makeText(mContext, R.string.falied_send_examine, Toast.LENGTH_SHORT).show();
		}else {
			PlanObj obj = new PlanObj();
			obj.setBbsuserid(bbsuserid);
			RequestOpt requestOpt = new RequestOpt();
			String title ;
			String position ;
			String body ;
			// The fields are read again here, at fix time, from the fragment examineType selects,
			// so what is sent is what the form holds when the fix arrives.
			switch (examineType) {
			case RC_TYPE:
				FragmentRiChang fragmentRiChang = (FragmentRiChang)mFragmentList.get(examineType);
				String content = fragmentRiChang.getExamineContent();
				title = fragmentRiChang.getExamineTitle();
				// The position is longitude first, then latitude, joined by a comma; a fix at
				// longitude 116.4, latitude 39.9 gives "116.4,39.9".
				position = location.getLongitude() + "," + location.getLatitude();
				body = String.format("申请内容：%s", content);
				break;
			case GW_TYPE:
				FragmentGongWen fragmentGongWen = (FragmentGongWen)mFragmentList.get(examineType);
				content = fragmentGongWen.getExamineContent();
				title = fragmentGongWen.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String gwName = fragmentGongWen.getName();
				String gwNote = fragmentGongWen.getNote();
				// The body is a series of labelled lines with the free-text content last; every
				// type's body ends with the same label.
				body = String.format("公文名称：%s\n申请备注：%s\n其他说明：%s",gwName,gwNote,content);

				break;
			case CC_TYPE:
				FragmentChuChai fragmentChuChai = (FragmentChuChai)mFragmentList.get(examineType);
				content = fragmentChuChai.getExamineContent();
				title = fragmentChuChai.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String ccDest = fragmentChuChai.getDest();
				String ccTask = fragmentChuChai.getTask();
				String ccMember = fragmentChuChai.getMember();
				String ccTime = fragmentChuChai.getTime();
				body = String.format("目的城市：%s\n任务描述：%s\n随行人员：%s\n出差时间：%s\n其他说明：%s",
						ccDest,ccTask,ccMember,ccTime,content);
				break;
			case WQ_TYPE:
				FragmentWaiQin fragmentWaiQin = (FragmentWaiQin)mFragmentList.get(examineType);
				content = fragmentWaiQin.getExamineContent();
				title = fragmentWaiQin.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String wqTask = fragmentWaiQin.getTask();
				String wqTime = fragmentWaiQin.getTime();
				String wqMember = fragmentWaiQin.getMember();
				body = String.format("外勤任务：%s\n外勤时间：%s\n随行人员：%s\n其他说明：%s",
						wqTask,wqTime,wqMember,content);
				break;
			case JK_TYPE:
				FragmentJieKuan fragmentJieKuan = (FragmentJieKuan)mFragmentList.get(examineType);
				content = fragmentJieKuan.getExamineContent();
				title = fragmentJieKuan.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String jkMoney = fragmentJieKuan.getMoney();
				String jkReason = fragmentJieKuan.getReason();
				String jkTime = fragmentJieKuan.getTime();
				body = String.format("借款金额：%s\n借款理由：%s\n还款时间：%s\n其他说明：%s",
						jkMoney,jkReason,jkTime,content);
				break;
			case XJ_TYPE:
				FragmentXiuJia fragmentXiuJia = (FragmentXiuJia)mFragmentList.get(examineType);
				content = fragmentXiuJia.getExamineContent();
				title = fragmentXiuJia.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String xjType = fragmentXiuJia.getType();
				String xjTime = fragmentXiuJia.getTime();
				String xjExplain = fragmentXiuJia.getExplain();
				body = String.format("休假性质：%s\n休假时间：%s\n休假说明：%s\n其他说明：%s",
						xjType,xjTime,xjExplain,content);
				break;
			case BX_TYPE:
				FragmentBaoXiao fragmentBaoXiao = (FragmentBaoXiao)mFragmentList.get(examineType);
				content = fragmentBaoXiao.getExamineContent();
				title = fragmentBaoXiao.getExamineTitle();
				position = location.getLongitude() + "," + location.getLatitude();
				String bxMoney = fragmentBaoXiao.getMoney();
				String bxExplain = fragmentBaoXiao.getExplain();
				// For example, money "200", explanation "taxi" and content "none" give three
				// lines: the money line with 200, the explanation line with taxi, and the last
				// line with none.
				body = String.format("报销金额：%s\n报销说明：%s\n其他说明：%s",bxMoney,bxExplain,content);

				break;
			default:
				return;
			}

			// The PlanObj carries the recipient id and the formatted body; it is serialized to
			// JSON just below.
			obj.setCallCon(body);
			Gson gs = new Gson();
			String plan = gs.toJson(obj);
			RequestParams requestParams = new RequestParams();
			requestParams.put("title", title);
			requestParams.put("pertype", "3");
			requestParams.put("position", position);
			// Wraps the single serialized PlanObj in brackets so txcontent is a one-element JSON
			// array.
			requestParams.put("txcontent", "["+plan+"]");
			// The entity id comes from the current fragment, which uses the EntDoc list given to
			// every fragment in initViews.
			requestParams.put("entid",mFragmentList.get(examineType).getEntId());
			requestOpt.setParams(requestParams);
			if (!TextUtils.isEmpty("rest/missionPlan")) {
				// The parameters go as a form-encoded body, matching the POST type set in
				// initRequestOpt below.
				requestOpt.setContentType("application/x-www-form-urlencoded");
				RequestManager.getInstance(mContext).getNetClient()
						.executeAsync(new ResponseHandler(mContext, "rest/missionPlan", requestOpt) {

							@Override
							protected void initRequestOpt()
							{
								super.initRequestOpt();
								// The request type is set after the base setup, so POST overrides
								// whatever the base handler chose.
								setHttpRequestType(RequestOpt.HTTP_REQUEST_TYPE_POST);
							}

							@Override
							protected void onStatusSuccess(Result result) {
								// The raw data string is passed back unchanged; the caller reads
								// it with INTENT_DATA_EXAMINE.
								String data = result.getData();
								LogUtil.debug(TAG, ""+data);
								Intent intentData = new Intent();
								intentData.putExtra(INTENT_DATA_EXAMINE, data);
								// The result must be set before finish() for the caller to receive
								// it.
								setResult(RESULT_OK, intentData);
								finish();
							}

							@Override
							public void onFinishCallBack(
									boolean isSuccess, byte[] responseBody) {
								// A failed request may come without a body.
								if (responseBody != null) {
									new String(responseBody);
								}
								super.onFinishCallBack(isSuccess, responseBody);
								// The base handling runs first, and then the dialog from the send
								// button is dismissed whatever isSuccess is.
								dismissProgressDialog();
							}
						});
			}
		}
	}

	@Override
	public void initLocationClient() {
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with bd09ll coordinates; the longitude and latitude put into the
		// position parameter are in this system.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		int span = 50000;
		// The scan span is in milliseconds, so 50000 asks for a fix about every 50 seconds while
		// the client runs.
		option.setScanSpan(span);
		option.setIsNeedAddress(true);
		getLocationClient().setLocOption(option);
		// Registers this activity with the application so that the shared client's fixes are
		// delivered to location().
		QY_Application.getInstance().setLocationDeal(this);
	}

	@Override
	public LocationClient getLocationClient() {
		// Always the application-wide client, so the start() in the send button, the stop() in
		// onStop and the options set above all act on one instance.
		return QY_Application.getInstance().getLocationClient();
	}
}
