/*
 * Scans barcodes either from live camera frames or from an image picked from the gallery, and
 * delivers the decoded text. Each preview frame is rotated to portrait, cropped to the on-screen
 * scan box by initCrop and decoded with ZBarDecoder. A gallery image is scaled and turned into a
 * ZBar Image on a worker thread, then decoded by AsyncDecode with the ImageScanner. Both paths
 * post MESSAGE_DEAL_SCANNER_RESULT to handler, which either returns the text to the caller or
 * opens CameraResultActivity. onPause releases the camera and drops the preview view, and onResume
 * rebuilds whichever of the two is missing.
 */
package com.zalroro.qyxh.ui.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dtr.zbar.build.ZBarDecoder;
import com.easemob.util.ImageUtils;
import com.zalroro.common.util.FileUtil;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.widget.CameraManager;
import com.zalroro.qyxh.widget.CameraPreview;

import java.io.IOException;
import java.lang.reflect.Field;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class CameraActivity extends BaseActionBarActivity<QY_ActionBar> {
	private static String TAG = CameraActivity.class.getSimpleName();

	/**
	 * When the launching intent carries this action, the result is returned with setResult instead
	 * of opening the result screen.
	 */
	public static String ACTION_CAMERA_JS_INTERFACE = "action_camera_js_interface";
	public static String INTENT_CAMERA_RESULT = "intent_camera_result";
	/**
	 * Handler message codes: a picked image goes through PICK_IMAGE, then PICK_IMAGE_RESULT, then
	 * DEAL_SCANNER_RESULT, while camera frames post DEAL_SCANNER_RESULT directly.
	 */
	public static int MESSAGE_PICK_IMAGE = -1;
	public static int MESSAGE_PICK_IMAGE_RESULT = -2;
	public static int MESSAGE_DEAL_SCANNER_RESULT = -3;
	public static int REQUEST_CODE_PICK_IMAGE = 1;
	public static int REQUEST_CODE_SCANNER_SUCCESS = 2;

	/**
	 * Decode types for AsyncDecode; only TYPE_PICK_IMAGE shows a toast when nothing is found.
	 */
	public static int TYPE_PICK_IMAGE = 1000;
	public static int TYPE_PICK_CAMERA = 1001;

	private Camera mCamera;
	private CameraManager mCameraManager;

	private ImageScanner scanner;

	private FrameLayout scanPreview;
	private RelativeLayout scanContainer;
	private RelativeLayout scanCropView;
	private ImageView scanLine;

	/**
	 * Rebuilt by initCrop on every preview frame, in pixel coordinates of the rotated portrait
	 * frame.
	 */
	private Rect mCropRect = null;
	private boolean barcodeScanned = false;
	/**
	 * Gates the autofocus loop; cleared when a code is found or the camera is released.
	 */
	private boolean previewing = true;

	private Handler autoFocusHandler;
	private AsyncDecode asyncDecode;
	private CheckBox cbCamera;
	private CheckBox cbGallery;

	private CameraPreview mPreview;

	private boolean isFromJs;

	@Override
	protected void onLoadActionBar() {
		QY_ActionBar actionBar = new QY_ActionBar(mContext);
		setActionBar(actionBar);
		actionBar.showActions(false, true, false, false);
		actionBar.setBarViews(0, R.string.title_camera, 0, 0);
	}

	@Override
	protected void onLoadContent() {
		setContentView(R.layout.activity_camera);
	}

	@Override
	protected void initViews() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		scanner = new ImageScanner();
		// A density of 3 makes ZBar scan every third column and row.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);

		scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
		scanContainer = (RelativeLayout) findViewById(R.id.capture_container);
		scanCropView = (RelativeLayout) findViewById(R.id.capture_crop_view);
		scanLine = (ImageView) findViewById(R.id.capture_scan_line);

		autoFocusHandler = new Handler();
		mCameraManager = new CameraManager(this);

		try {
			mCameraManager.openDriver();
		} catch (IOException | RuntimeException e) {
			e.printStackTrace();
			Toast.makeText(mContext, R.string.error_start_camera, Toast.LENGTH_SHORT).show();
		}

		mCamera = mCameraManager.getCamera();
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);

		asyncDecode = new AsyncDecode(TYPE_PICK_CAMERA);
		scanPreview.addView(mPreview);

		// Moves the scan line from the top of its parent down by 85% of the parent's height and
		// back, 3 seconds each way, without end.
		TranslateAnimation animation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.85f);
		animation.setDuration(3000);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setRepeatMode(Animation.REVERSE);
		scanLine.startAnimation(animation);

		cbCamera = (CheckBox) findViewById(R.id.id_cb_camera);
		cbGallery = (CheckBox) findViewById(R.id.id_cb_gallery);
	}

	@Override
	protected void initData() {
		String action = getIntent().getAction();

		if (ACTION_CAMERA_JS_INTERFACE.equals(action)) {
			isFromJs = true;
		}
	}

	@Override
	protected void setListener() {
		QY_ActionBar actionBar = getQYActionBar();

		actionBar.setOnLeftMenuClick(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		cbGallery.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getImageFromAlbum();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releasing here frees the camera while paused. Nulling scanPreview tells onResume to
		// attach a new preview.
		releaseCamera();
		if (scanPreview != null) {
			scanPreview.removeView(mPreview);
			scanPreview = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// mCamera is null only after releaseCamera has run. While the camera and the attached
		// preview are both still present, nothing is rebuilt here.
		if (mCamera == null) {
			mCameraManager = new CameraManager(this);
			try {
				mCameraManager.openDriver();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
				Toast.makeText(mContext, R.string.error_start_camera, Toast.LENGTH_SHORT).show();
			}
			mCamera = mCameraManager.getCamera();
			// releaseCamera stopped the autofocus chain; the new preview starts it again.
			previewing = true;
		}
		if (scanPreview == null) {
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			scanPreview = (FrameLayout) findViewById(R.id.capture_preview);
			scanPreview.addView(mPreview);
		}
	}

	/**
	 * 初始化裁剪区域
	 */
	@SuppressWarnings("deprecation")
	private void initCrop() {
		// Resolution x and y are swapped because frames are rotated to portrait before decoding.
		int cameraWidth = mCameraManager.getCameraResolution().y;
		int cameraHeight = mCameraManager.getCameraResolution().x;

		/** 获取布局中扫描框的位置信息 */
		int[] location = new int[2];
		scanCropView.getLocationInWindow(location);

		int cropLeft = location[0];
		// The window location includes the status bar, so its height is subtracted to measure from
		// below it; getStatusBarHeight gives 0 if it cannot be read.
		int cropTop = location[1] - getStatusBarHeight();

		int cropWidth = scanCropView.getWidth();
		int cropHeight = scanCropView.getHeight();

		/** 获取布局容器的宽高 */
		int containerWidth = scanContainer.getWidth();
		int containerHeight = scanContainer.getHeight();

		/** 计算最终截取的矩形的左上角顶点x坐标 */
		int x = cropLeft * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的左上角顶点y坐标 */
		int y = cropTop * cameraHeight / containerHeight;

		/** 计算最终截取的矩形的宽度 */
		int width = cropWidth * cameraWidth / containerWidth;
		/** 计算最终截取的矩形的高度 */
		int height = cropHeight * cameraHeight / containerHeight;

		/** 生成最终的截取的矩形 */
		mCropRect = new Rect(x, y, width + x, height + y);
	}

	PreviewCallback previewCb = new PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Size size = camera.getParameters().getPreviewSize();
			byte[] rotatedData = new byte[data.length];
			// Rotates the first width*height bytes, one per pixel, 90 degrees clockwise; the
			// remaining bytes of rotatedData stay zero. Pixel (x, y) lands in row x, column
			// height-1-y of a frame height pixels wide. In a 4 by 2 frame, pixel (3, 1) goes to
			// index 3*2+2-1-1 = 6.
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					rotatedData[x * size.height + size.height - y - 1] = data[x
							+ y * size.width];
				}
			}

			// Swaps the size so width and height describe the rotated frame handed to the decoder.
			int tmp = size.width;
			size.width = size.height;
			size.height = tmp;

			initCrop();

			ZBarDecoder decoder = new ZBarDecoder();
			String result = decoder.decodeCrop(rotatedData, size.width,
					size.height, mCropRect.left, mCropRect.top,
					mCropRect.width(), mCropRect.height());
			if (!TextUtils.isEmpty(result)) {
				// Clearing the callback and stopping the preview end scanning, so one code is
				// delivered; previewing=false also ends the autofocus loop.
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();

				Message msg = new Message();
				msg.what = MESSAGE_DEAL_SCANNER_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);

				barcodeScanned = true;
			}
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Checked so no focus request is issued after scanning stops or the camera is
			// released.
			if (previewing)
				mCamera.autoFocus(autoFocusCB);
		}
	};

	// Mimic continuous auto-focusing
	AutoFocusCallback autoFocusCB = new AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Reposted after every focus result, success or not, with a one-second gap.
			// releaseCamera removes the pending run.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private void getDataFromImage(Image barcode, int type, AsyncDecode asyncDecode) {
		// Converted to Y800 grayscale for the scanner; scanImage returns nonzero when it finds
		// symbols.
		int result = scanner.scanImage(barcode.convert("Y800"));

		if (result != 0) {
			SymbolSet syms = scanner.getResults();

			String resultString = "";
			// The data of all found symbols is concatenated in result order with no separator.
			for (Symbol sym : syms) {
				resultString += sym.getData();
			}

			if (!TextUtils.isEmpty(resultString)) {
				Message msg = new Message();
				msg.what = MESSAGE_DEAL_SCANNER_RESULT;
				msg.obj = resultString;
				handler.sendMessage(msg);
			}
		} else if(type == TYPE_PICK_IMAGE){
			// This runs on the AsyncTask's background thread, so the dialog and toast are posted
			// to the UI thread; camera-type decodes stay silent.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					dismissProgressDialog();
					Toast.makeText(mContext, "Sorry, 未扫描出数据！", Toast.LENGTH_SHORT).show();					
				}
			});
		}
	}

	/**
	 * Created with the activity on the main thread, so every branch below runs there. Returning
	 * false also lets Handler.handleMessage see the message.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == MESSAGE_PICK_IMAGE) {
				showProgressDialog(getString(R.string.progress_camera_data));

				final String realPathFromURI = (String) msg.obj;

				// Decoding the file and copying its pixels happen off the main thread; the Image
				// comes back through MESSAGE_PICK_IMAGE_RESULT.
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Decoded at a reduced size, at least the screen's width each way.
						DisplayMetrics metrics = getResources().getDisplayMetrics();
						Bitmap bitmap = ImageUtils.decodeScaleImage(realPathFromURI, metrics.widthPixels, metrics.widthPixels);
						// A file that cannot be decoded ends the flow with the same message shown
						// when no code is found.
						if (bitmap == null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									dismissProgressDialog();
									Toast.makeText(mContext, "Sorry, 未扫描出数据！", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						int width = bitmap.getWidth();
						int height = bitmap.getHeight();
						// Holds the decoded bitmap as width*height ARGB ints, which are handed
						// to ZBar as "RGB4".
						int[] pixels = new int[width * height];
						bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
						
						Image barcode = new Image(width, height, "RGB4");
						barcode.setData(pixels);
						
						Message msg = new Message();
						msg.what = MESSAGE_PICK_IMAGE_RESULT;
						msg.obj = barcode;
						
						handler.sendMessage(msg);
					}
				}).start();
			} else if(msg.what == MESSAGE_PICK_IMAGE_RESULT){
				Image image = (Image) msg.obj;
				
				// A new task is made each time because an AsyncTask instance can be executed only
				// once.
				asyncDecode = new AsyncDecode(TYPE_PICK_IMAGE);
				asyncDecode.execute(image);
			} else if (msg.what == MESSAGE_DEAL_SCANNER_RESULT) {
				dismissProgressDialog();
				
				String resultString = (String) msg.obj;

				// With the JS action the text goes back under INTENT_CAMERA_RESULT; otherwise it
				// opens CameraResultActivity under "camera_result". Both paths finish this
				// activity.
				if (isFromJs) {
					Intent data = new Intent();
					data.putExtra(INTENT_CAMERA_RESULT, resultString);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Intent intent = new Intent(mContext,
							CameraResultActivity.class);
					intent.putExtra("camera_result", resultString);
					intent.setAction(Intent.ACTION_VIEW);
					openActivity(intent);
					finish();
				}
			}
			return false;
		}
	});

	protected void getImageFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked image's file path is posted to the handler two seconds later, where
		// MESSAGE_PICK_IMAGE starts decoding.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && data != null) {
			Uri uri = data.getData();
			String realPathFromURI = FileUtil.getRealPathFromURI(mContext, uri);

			LogUtil.debug(TAG, "" + realPathFromURI);

			Message msg = handler.obtainMessage();
			msg.what = MESSAGE_PICK_IMAGE;
			msg.obj = realPathFromURI;
			handler.sendMessageDelayed(msg, 2000);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private class AsyncDecode extends AsyncTask<Image, Void, Void> {

		private int type;
		/**
		 * True before the task runs and again after onPostExecute; false only between the end of
		 * decoding and onPostExecute.
		 */
		private boolean stopped = true;
		
		public AsyncDecode(int type){
			this.type = type;
		}
		
		@Override
		protected Void doInBackground(Image... params) {
			Image barcode = params[0];
			
			getDataFromImage(barcode, type, this);
			stopped = false;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			stopped = true;
		}

		public boolean isStopped() {
			return stopped;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			// Stops the autofocus loop and clears the frame callback before release, so neither
			// touches the released camera.
			previewing = false;
			autoFocusHandler.removeCallbacks(doAutoFocus);
			mCamera.setPreviewCallback(null);
			mCamera.release();
			mCamera = null;
		}
	}

	private int getStatusBarHeight() {
		int result = 0;
		int resourceId;
		try {
			// Reads the status bar height by reflection through the platform's internal dimen
			// resource class; any failure returns 0.
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimen = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			resourceId = Integer.parseInt(field.get(dimen).toString());
			result = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
