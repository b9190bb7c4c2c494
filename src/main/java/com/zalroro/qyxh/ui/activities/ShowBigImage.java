/*
 * Shows a swipeable set of large images passed in the intent, with one pager page per
 * BigImageBean. initData inflates a page for each bean, tags the page with its bean, picks the
 * starting page from isCurrent, and calls the page-change listener once by hand so the first page
 * loads. On each selected page the spinner shows first. The image then comes from the in-memory
 * ImageCache, a background LoadLocalBigImgTask, a copy already downloaded to the app's external
 * pictures directory, or a fresh download on a worker thread, with default_res as the fallback.
 * The bitmap field is shared by the cache path and the download callback and holds whichever
 * bitmap was set last.
 */
package com.zalroro.qyxh.ui.activities;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.adapters.VpAdapter;
import com.zalroro.qyxh.base.BaseActivity;
import com.zalroro.qyxh.entity.BigImageBean;
import com.zalroro.qyxh.task.LoadLocalBigImgTask;
import com.zalroro.qyxh.utils.AndroidUtil;
import com.zalroro.qyxh.utils.ImageCache;
import com.zalroro.qyxh.utils.LogUtil;
import com.zalroro.qyxh.widget.photo.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 下载并显示大图
 */
public class ShowBigImage extends BaseActivity {
    private ViewPager vp;
    /**
     * Replaced in initData by the "default_image" intent extra when one is present, and used by
     * every fallback branch below.
     */
    private int default_res = R.drawable.hx_default_image;
    /**
     * Pages in the same order as the intent list, so a pager position is also an index here; stays
     * null when initData finishes early, and the listener then fails inside its try block.
     */
    private List<View> views;
    private Bitmap bitmap;

    /**
     * Set to the last bean with isCurrent above zero, and stays 0 when no bean is marked.
     */
    private int currentIndex = 0;

    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Any exception here is only printed, so a failing page keeps its spinner showing and
            // gets no image.
            try {

                currentIndex = position;

                View view = views.get(position);
                final PhotoView image = (PhotoView) view.findViewById(R.id.image);
                // Every branch below starts from this state (image hidden, spinner shown) and must
                // reverse it. The async task is handed both views for that purpose.
                image.setVisibility(View.GONE);
                final ProgressBar loadLocalPb = (ProgressBar) view.findViewById(R.id.pb_load_local);
                loadLocalPb.setVisibility(View.VISIBLE);
                // The bean was attached with setTag in initData, which is how a page knows which
                // image it shows.
                BigImageBean bean = (BigImageBean) view.getTag();

                // A local path is used only when the file really exists on disk. Otherwise the
                // code tries the remote path, and failing both it shows the default image.
                if (bean.localPath != null && new File(bean.localPath).exists()) {
                    System.err.println("showbigimage file exists. directly show it");
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    // The cache is keyed by file path. Downloads are stored under the path from
                    // getLocalFilePath, so a page hits here only when its localPath is that same
                    // path.
                    bitmap = ImageCache.getInstance().get(bean.localPath);
                    if (bitmap == null) {
                        // Decodes off the UI thread, bounded by 640 by 960 pixels.
                        LoadLocalBigImgTask task = new LoadLocalBigImgTask(mContext, bean.localPath, image, loadLocalPb,
                                640, 960);
                        // executeOnExecutor exists only from API 11. There the task runs on the
                        // shared thread pool and does not wait behind other AsyncTasks.
                        if (Build.VERSION.SDK_INT > 10) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            task.execute();
                        }
                    } else {
                        image.setVisibility(View.VISIBLE);
                        loadLocalPb.setVisibility(View.GONE);
                        image.setImageBitmap(bitmap);
                    }
                } else if (bean.remotepath != null) {
                    System.err.println("download remote image");
                    downloadImage(bean, image, loadLocalPb);
                } else {
                    image.setVisibility(View.VISIBLE);
                    loadLocalPb.setVisibility(View.GONE);
                    image.setImageResource(default_res);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_show_big_image);
    }

    @Override
    protected void initViews() {
        vp = (ViewPager) findViewById(R.id.vp);
        DisplayMetrics outMetrics =new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The pager fills the screen height minus the two heights AndroidUtil returns, for example
        // 1920 - 60 - 120 = 1740 pixels.
        int height=outMetrics.heightPixels-AndroidUtil.getStateHeight(this)-AndroidUtil.getTitleHeight(this);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,height);
        vp.setLayoutParams(lp);
    }

    @Override
    protected void initData() {

        default_res = getIntent().getIntExtra("default_image", R.drawable.hx_default_image);

        ArrayList<BigImageBean> bigImageBeans = getIntent().getParcelableArrayListExtra("intent_array");
        // Without the list there is nothing to page through, so the activity closes and views
        // stays null.
        if (bigImageBeans == null) {
            finish();
        } else {
            views = new ArrayList<View>();
            for (int i = 0; i < bigImageBeans.size(); i++) {
                BigImageBean bigImageBean = bigImageBeans.get(i);
                View itemView = View.inflate(mContext, R.layout.adapter_vp_big_image, null);
                itemView.setTag(bigImageBean);
                views.add(itemView);

                if (bigImageBean.isCurrent > 0) {
                    currentIndex = i;
                }
            }

            VpAdapter adapter = new VpAdapter(views);
            vp.setAdapter(adapter);
            // Moving to the page loads nothing by itself; the direct listener call below fills the
            // first page.
            vp.setCurrentItem(currentIndex);

            // 调用初始化
            onPageChangeListener.onPageSelected(currentIndex);
        }

    }

    @Override
    protected void setListener() {
        // A tap on the pager closes the activity.
        vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });

        vp.setOnPageChangeListener(onPageChangeListener);

    }

    /**
     * Maps a remote path to a file in the app's external Pictures directory named by its last path
     * segment, so "a/b/c.jpg" becomes <pictures>/c.jpg. A path with no slash is used whole. Two
     * remote paths with the same file name share one local file.
     */
    public String getLocalFilePath(final String remoteFilePath) {

        String localPath;
        if (remoteFilePath.contains("/")) {
            localPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/"
                    + remoteFilePath.substring(remoteFilePath.lastIndexOf("/") + 1);
        } else {
            localPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath() + "/" + remoteFilePath;
        }
        return localPath;

    }

    /**
     * 下载显示大图
     */
    private void downloadImage(final BigImageBean bean, final ImageView image, final ProgressBar progressBar) {
        final String localFilePath = getLocalFilePath(bean.remotepath);
        Bitmap localBitmap = null;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A file kept from an earlier download is decoded at screen size and shown without
        // touching the network. The result is null when the file is missing or cannot be decoded.
        localBitmap = ImageUtils.decodeScaleImage(localFilePath, metrics.widthPixels, metrics.heightPixels);
        if (localBitmap != null) {

            image.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            image.setImageBitmap(localBitmap);

        } else {

            final HttpFileManager httpFileMgr = new HttpFileManager(this, EMChatConfig.getInstance().getStorageUrl());
            final CloudOperationCallback callback = new CloudOperationCallback() {

                // The callback may run off the UI thread, so all view changes are posted with
                // runOnUiThread.
                public void onSuccess(String resultMsg) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            int screenWidth = metrics.widthPixels;
                            int screenHeight = metrics.heightPixels;

                            // Decodes the finished file scaled to the screen. On failure the
                            // default image is shown; on success the bitmap is cached under
                            // localFilePath so revisiting the page is instant.
                            bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);

                            image.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            if (bitmap == null) {
                                image.setImageResource(default_res);
                            } else {
                                image.setImageBitmap(bitmap);

                                ImageCache.getInstance().put(localFilePath, bitmap);
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    Log.e("###", "offline file transfer error:" + msg);
                    // The partial file is deleted so the decode at the start of downloadImage
                    // never mistakes an interrupted download for a finished one.
                    File file = new File(localFilePath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            image.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            image.setImageResource(default_res);

                        }
                    });
                }

                @Override
                public void onProgress(final int progress) {
                    LogUtil.debug("ease", "Progress: " + progress);
                    getResources().getString(R.string.Download_the_pictures_new);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            };

            final Map<String, String> headers = new HashMap<String, String>();
            // The share-secret header is sent only when the bean carries a non-empty secret.
            if (!TextUtils.isEmpty(bean.secret)) {
                headers.put("share-secret", bean.secret);
            }
            // downloadFile blocks, so it runs on its own thread, and its result comes back only
            // through the callback.
            new Thread(new Runnable() {
                public void run() {
                    httpFileMgr.downloadFile(bean.remotepath, localFilePath, headers, callback);
                }

            }).start();
        }
    }

}
