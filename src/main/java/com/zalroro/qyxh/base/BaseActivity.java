/*
 * Base for the app's screens: onCreate runs a fixed setup order (window without title,
 * sliding-menu base, system services, registration with the application, initLayout, menu setup,
 * then initViews, initData and setListener) and starts a GPS service. On each onStart the screen
 * registers for location fixes and reapplies options to the application's LocationClient, which
 * onStop stops again. onActivityResult answers web-view file choosers and turns camera and gallery
 * results into uploads. Each upload runs as a pool task that posts a multipart request and reports
 * through onReceiveUploadFileResult. The uploadSize and currentUpload counters keep one progress
 * dialog open across a batch.
 */
package com.zalroro.qyxh.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.util.EasyUtils;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.app.CameraDeal;
import com.zalroro.qyxh.app.LocationDeal;
import com.zalroro.qyxh.app.QY_Application;
import com.zalroro.qyxh.cache.RequestManager;
import com.zalroro.qyxh.ui.activities.CameraActivity;
import com.zalroro.qyxh.ui.activities.MainActivity;
import com.zalroro.qyxh.utils.AndroidUtil;
import com.zalroro.qyxh.utils.CommonUtils;
import com.zalroro.qyxh.utils.ListUtil;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.utils.UrlConstants;
import com.zalroro.qyxh.views.ProgressWebView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.UUID;

/** app中所有Activity的基类 */
public abstract class BaseActivity extends SlidingFragmentActivity implements CameraDeal, LocationDeal{
	
	/**
	 * Set to this at the start of onCreate and used wherever a Context or Activity is needed.
	 */
	protected Activity mContext;
	private static final String TAG = "BaseActivity";
	protected NotificationManager notificationManager;
	private TextView dialogContent;
	private Dialog progressDialog;
	protected ThreadPoolManager threadPoolManager;
	private InputMethodManager inputMethodManager;
	/**
	 * Serves both as the notification id and as the PendingIntent request code.
	 */
	private static final int notifiId = 11;
	/**
	 * Batch size for the progress dialog: set to the number of pictures before their uploads are
	 * queued, and reset to 0 when the batch ends; currentUpload counts the finished ones.
	 */
	private int uploadSize = 0;
	private int currentUpload = 0;
	/**
	 * Static so getCommApplication works without an instance; it holds the application from the
	 * latest onCreate and is null before any onCreate.
	 */
	private static QY_Application application = null;
	
	public static QY_Application getCommApplication(){
		return application;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		threadPoolManager = ThreadPoolManager.getInstance();
		application = (QY_Application) getApplication();
		mContext = this;
		// Window features must be requested before any content is set, so initWindow runs before
		// super.onCreate and initLayout.
		initWindow();
		super.onCreate(savedInstanceState);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		((QY_Application)getApplication()).addActivity(getClass().getSimpleName(), this);
				
		LogUtil.debug(TAG, getClass().getSimpleName() + " onCreate() invoked!!");
		// initLayout sets the main content first; the behind view and TOUCHMODE_NONE then set up a
		// sliding menu that a swipe on the main view does not open.
		initLayout();
		
		setBehindContentView(R.layout.left_menu_frame);				
		
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		initViews();
		initData();
		setListener();

		//开启GPS服务
		Intent intent = new Intent(BaseActivity.this,BaseGPSService.class);
		// Called on every onCreate; if the service is already running Android delivers a new start
		// command instead of creating a second instance.
		startService(intent);

	}
	
	@Override
	protected void onStart() {
		// Done on each start, not once, so the most recently started screen receives fixes and its
		// options are in force.
		super.onStart();
		LogUtil.debug(TAG, getClass().getSimpleName() + " onStart() invoked!!");
		//保存当前Activity，更新位置使用
		QY_Application.getInstance().setLocationDeal(this);
		
		//重新配置定位参数
		initLocationClient();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(TAG, getClass().getSimpleName() + " onResume() invoked!!");
		// The chat SDK is told on resume; the analytics SDK gets a resume call here and the
		// matching pause call in onPause.
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.debug(TAG, getClass().getSimpleName() + " onPause() invoked!!");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		//停止定位服务
		getLocationClient().stop();
		super.onStop();
		LogUtil.debug(TAG, getClass().getSimpleName() + " onStop() invoked!!");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels this screen's requests still pending so their results do not reach a destroyed
		// screen; other screens' requests go on.
		RequestManager.getInstance(mContext).cancel(mContext);
		//把当前界面移出activityList
		((QY_Application)getApplication()).removeActivity(getClass().getSimpleName());
		
		LogUtil.debug(TAG, getClass().getSimpleName() + " onDestroy() invoked!!");
		
		// getProgressWebview returns null here; a subclass that overrides it has its web view
		// emptied and destroyed with the screen.
		if(getProgressWebview() != null){
			getProgressWebview().getWebView().removeAllViews();
			getProgressWebview().getWebView().destroy();
		}
	}
	
	/**
	 * 隐藏软键盘
	 */
	public void hideSoftKeyboard() {
		// Does nothing when the window's input mode is the hidden state or no view has focus,
		// since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	 /**
     * 初始化窗口，去掉标题栏
     */
    protected void initWindow()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    
	/**
	 * 返回intent中有没有指定key的extra
	 */
	public boolean hasExtra(String pExtraKey) {
		return getIntent() != null ? getIntent().hasExtra(pExtraKey) : false;
	}

	public void openActivity(Intent intent) {
		startActivity(intent);
	}

	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null, null);
	}

	public void openActivity(Class<?> pClass, String pAction) {
		openActivity(pClass, pAction, null);
	}

	public void openActivity(Class<?> pClass, Bundle pBundle) {
		openActivity(pClass, null, pBundle);
	}

	/**
	 * 跳转到指定的Activity，可带action和bundle数据
	 */
	public void openActivity(Class<?> pClass, String pAction, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		// A null or empty action keeps the explicit class intent as it is; a null bundle adds no
		// extras.
		if (pAction != null && !TextUtils.isEmpty(pAction)) {
			intent.setAction(pAction);
		}
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	public void openActivity(String pAction) {
		openActivity(pAction, null);
	}

	/**
	 * 根据action跳转到指定的Activity，可带bundle数据
	 */
	public void openActivity(String pAction, Bundle pBundle) {
		// An implicit intent, so startActivity throws ActivityNotFoundException when no activity
		// handles the action.
		Intent intent = new Intent(pAction);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/**
	 * 新消息通知
	 */
	private void notifyNewMessage(EMMessage message) {
		// A notification is built only while the app is in the foreground; otherwise the message
		// is not acted on here.
		if (EasyUtils.isAppRunningForeground(this)) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(true);
			String ticker = CommonUtils.getMessageDigest(message, this);
			String st = getResources().getString(R.string.expression);
			if (message.getType() == EMMessage.Type.TXT) {
				// In text messages every bracketed run of two or three characters is replaced,
				// e.g. "hi [ab]" becomes "hi " followed by the expression string.
				ticker = ticker.replaceAll("\\[.{2,3}\\]", st);
			}
			mBuilder.setTicker(message.getFrom() + ": " + ticker);
			Intent intent = new Intent(this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK lets the notification start MainActivity from outside a task,
			// and FLAG_ONE_SHOT lets the PendingIntent fire only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_ONE_SHOT);
			mBuilder.setContentIntent(pendingIntent);
			Notification notification = mBuilder.build();
			message.getFrom();
			EMChatOptions chatOptions = EMChatManager.getInstance().getChatOptions();
			chatOptions.setNotifyBySoundAndVibrate(QY_Application.getInstance().getNotifyBySoundAndVibrate());
			chatOptions.setNoticeBySound(QY_Application.getInstance().getNoticeBySound());
			chatOptions.setNoticedByVibrate(QY_Application.getInstance().getNoticedByVibrate());
			// The notification is cancelled right after being posted, so no entry stays in the
			// notification list.
			notificationManager.notify(notifiId, notification);
			notificationManager.cancel(notifiId);
		}
	}

	/**
	 * Called once each from onCreate: initLayout before the sliding-menu setup, then initViews,
	 * initData and setListener in that order.
	 */
	protected abstract void initLayout();
	protected abstract void initViews();
	protected abstract void initData();
	protected abstract void setListener();

	/**
	 * Subclasses hosting a ProgressWebView return it here; the null default skips the web-view
	 * steps in onActivityResult and onDestroy.
	 */
	protected ProgressWebView getProgressWebview() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ProgressWebView.RESULT_CODE_FILECHOOSER) {
			if(getProgressWebview() != null){
				ValueCallback<Uri> mUploadMessage = getProgressWebview().getUploadMessage();
				if (null == mUploadMessage)
					return;
				// The callback is answered even on cancel or missing data, with null, so the
				// pending choose request is completed.
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				mUploadMessage.onReceiveValue(result);
			}
		} else if (requestCode == ProgressWebView.RESULT_CODE_IMAGECHOOSER) {
			if(getProgressWebview() != null){
				ValueCallback<Uri> mUploadMessage = getProgressWebview().getUploadMessage();
				if (null == mUploadMessage)
					return;
				// Only the first selected path is passed on. If the data holds an empty list, the
				// callback gets null, as with no data.
				if(data != null) {
					ArrayList<String> selectImageList = data.getStringArrayListExtra("select_result");
					if(!ListUtil.isEmpty(selectImageList)) {
						String imagePath = selectImageList.get(0);
						Uri result = Uri.fromFile(new File(imagePath));
						mUploadMessage.onReceiveValue(result);
					} else {
						mUploadMessage.onReceiveValue(null);
					}
				} else {
					mUploadMessage.onReceiveValue(null);
				}
			}
		} else if (requestCode == BaseAndroidJS.REQUEST_CODE_PICTURE && resultCode == RESULT_OK) {
			String path = "";
			// No data or no Uri means the picture was written to the camera path, so that path is
			// read instead of a Uri. A cancelled camera uploads nothing.
			if (data == null || data.getData() == null) {
				// 获取拍照照片路径
				path = AndroidUtil.getCameraPath(mContext);
			} else {
				Uri uri = data.getData();
				path = uri.getPath();
			}
			if (TextUtils.isEmpty(path)) {
				Toast.makeText(mContext, "获取图片失败", Toast.LENGTH_SHORT).show();
				return;
			}
			showProgressDialog(getString(R.string.progress_uploading_image));
			// One picture per camera result: uploadSize 1 lets the dialog close after this single
			// upload finishes.
			uploadSize = 1;
			uploadFile(path);
		}
		
		if(data != null){
			// Both of these branches need data and RESULT_OK; of the branches above only 1125
			// checks resultCode.
			if (requestCode == BaseAndroidJS.REQUEST_CODE_CAMERA && resultCode==RESULT_OK) {
				String cameraResult = data.getStringExtra(CameraActivity.INTENT_CAMERA_RESULT);
				onReceiveCameraResult(cameraResult);
			}
			if(resultCode==RESULT_OK && requestCode == BaseAndroidJS.REQUEST_CODE_MULIT_PIC){
				ArrayList<String> selectImageList = data.getStringArrayListExtra("select_result");
				if(!ListUtil.isEmpty(selectImageList)) {
					showProgressDialog(getString(R.string.progress_uploading_image));
					// uploadSize is set before any task is queued, so no finished upload compares
					// with an old size; e.g. three paths give 3 and the dialog closes after the
					// third result.
					uploadSize = selectImageList.size();
					for(String localPicture : selectImageList) {
						if(!TextUtils.isEmpty(localPicture)) {							
							uploadFile(localPicture);
						}
					}
				}
			}
		}
	}
	
	protected void uploadFile(final String path){
		// The upload URL is read on the calling thread, before the task is queued.
		final String fileUploadUrl = UrlConstants.getFileUploadUrl(mContext);
		threadPoolManager.addTask(new Runnable() {
			@Override
			public void run() {
				// Decoding the file and posting it run inside the pool task; the result is handed
				// to onReceiveUploadFileResult through runOnUiThread so subclasses can touch views
				// there.
				final String result = uploadFile(BitmapFactory.decodeFile(path), fileUploadUrl, "file.png");
				runOnUiThread(new Runnable(){
					public void run() {
						onReceiveUploadFileResult(result);
					}
				});
				currentUpload++;
				// After each upload the counter rises; when it reaches uploadSize the dialog
				// closes and both counters return to 0, ready for the next batch.
				if(currentUpload >= uploadSize) {
					dismissProgressDialog();
					currentUpload = 0;
					uploadSize = 0;
				}
			}
		});
	}
	
	/**
	 * Posts src as one multipart part named uploadFile and returns the response body, or the
	 * network-error string when any step throws, including getInputStream on an HTTP error status.
	 */
	public String uploadFile(Bitmap src, String urlStr, String filename) {
		String result = "";
		String end = "\r\n";
		String twoHyphens = "--";
		// A random UUID as boundary keeps the delimiter from occurring inside the image bytes in
		// practice.
		String boundary = UUID.randomUUID().toString();
		try {
			URL url = new URL(urlStr);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setUseCaches(false); // 不使用缓存
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "Keep-Alive"); // 表示长连接
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
			/* 建立输出流，向指定的URL传入文件 */
			DataOutputStream dos = new DataOutputStream(httpURLConnection.getOutputStream());
			/* 分割 */
			dos.writeBytes(twoHyphens + boundary + end);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadFile\"; filename=\"" + filename + "\"" + end);
			dos.writeBytes(end);
			int count = 0;
			// The whole image is compressed into memory first, then copied to the request 8 KB at
			// a time.
			InputStream srcis = Bitmap2IS(src);
			byte[] buffer = new byte[8192]; // 8k
			while ((count = srcis.read(buffer)) != -1) {
				dos.write(buffer, 0, count);
			}
			srcis.close();
			/* 分割 */
			dos.writeBytes(end);
			// The closing delimiter adds two hyphens after the boundary, as multipart/form-data
			// requires to end the body.
			dos.writeBytes(twoHyphens + boundary + twoHyphens + end);
			dos.flush();
			// getResponseCode sends the request and waits for the status line; the code is only
			// logged.
			int responseCode = httpURLConnection.getResponseCode();
			LogUtil.debug(TAG, " httpURLConnection responseCode : " + responseCode);
			/* 取得返回的字符串 */
			InputStream is = httpURLConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String sl;
			while ((sl = br.readLine()) != null) {
				// readLine drops line breaks, so a multi-line reply comes back joined into one
				// string.
				result += sl;
			}
			br.close();
			is.close();
			LogUtil.debug(TAG, result);
		} catch (Exception e) {
			e.printStackTrace();
			result = "网络出错!";
		}
		return result;
	}

	private InputStream Bitmap2IS(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 JPEG; if decodeFile returned null the call throws here, and the caller's
		// catch turns that into the network-error string.
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return new ByteArrayInputStream(baos.toByteArray());
	}

	/**
	 * The three result callbacks do nothing by default; subclasses override the ones they use.
	 */
	@Override
	public void onReceiveCameraResult(String result_camera) {
	}

	@Override
	public void onReceivePictureResult(String result_picture) {
	}

	@Override
	public void onReceiveUploadFileResult(String result_upload) {
	}

	/**
	 * The dialog is created on first use and then reused; an empty msg keeps whatever text it
	 * showed last.
	 */
	public void showProgressDialog(String msg){
		if (progressDialog == null)
			progressDialog = getProgressDialog();
		if(!TextUtils.isEmpty(msg)){
			dialogContent.setText(msg);
		}
		progressDialog.show();
	}
	
	public void dismissProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	public boolean isProgressDialogShowing() {
		return progressDialog == null ? false : progressDialog.isShowing();
	}
	
	/** 获取进度对话框 */
	private Dialog getProgressDialog(){
		// Also assigns dialogContent, which showProgressDialog can only use after this has run
		// once.
		View v = View.inflate(mContext, R.layout.dialog_loading_dialog, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		dialogContent = (TextView) v.findViewById(R.id.progress_message);
		Dialog loadingDialog = new Dialog(mContext, R.style.self_loading_dialog);// 创建自定义样式dialog
		loadingDialog.setCanceledOnTouchOutside(false);
		// 设置布局
		loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return loadingDialog;
	}
	
	/**
	 * 退出程序
	 */
	public void quitApp() {		
		((QY_Application)this.getApplication()).finishAllActivity();
		// Ends the process once the application has finished the screens it tracks.
		System.exit(0);// 退出进程
	}
	
	/********************************* 以上为基本操作及功能类方法 「 END 」 ****************************/
	
	/********************************* 更新用户位置 「 BEGIN 」 ****************************/
	
	/**
	 *配置定位参数
	 */
	@Override
	public void initLocationClient() {
		// Runs from every onStart, so each start applies a fresh option set; the 50000 ms span
		// means one request every 50 seconds.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式 
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度 
		int span=50000; 
		option.setScanSpan(span);// 设置发起定位请求的间隔时间为50000ms 
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息 
		getLocationClient().setLocOption(option);
	}
	
	@Override
	public LocationClient getLocationClient() {
		// Looked up on the application object at each call rather than kept in a field.
		return QY_Application.getInstance().getLocationClient();
	}
	
	/**
	 *定位结果回调
	 */
	@Override
	public void location(BDLocation location) {		
		//定位成功后，停止服务
		getLocationClient().stop();
	}
	/********************************* 以上为更新用户位置操作  「 END 」 ****************************/
	
}
