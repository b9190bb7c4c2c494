/*
 * Downloads the attachment of a chat file message and then opens it. initData reads a
 * FileMessageBody from the "msgbody" extra and starts a worker thread that downloads the remote
 * URL to the body's local URL. The callback posts progress to the progress bar. On success it
 * opens the file with FileUtils; on error it deletes the partial file and shows a toast. Either
 * way the activity then finishes. The action bar shows a back icon and the download title.
 */
package com.zalroro.qyxh.ui.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.chat.EMChatConfig;
import com.easemob.chat.FileMessageBody;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.FileUtils;
import com.zalroro.qiyuanxinhe.R;
import com.zalroro.qyxh.actionbar.QY_ActionBar;
import com.zalroro.qyxh.base.BaseActionBarActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示下载的普通文件 上通动作栏
 */
public class ShowNormalFileActivity extends BaseActionBarActivity<QY_ActionBar> {
    private ProgressBar progressBar;
    /**
     * Points at the download target and is set before the thread starts, so every callback sees
     * it.
     */
    private File file;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onLoadActionBar() {
        QY_ActionBar actionBar = new QY_ActionBar(mContext);
        setActionBar(actionBar);

        actionBar.showActions(true, true, false, false);
        actionBar.setBarViews(R.drawable.icon_back, R.string.download_file, 0, 0);
    }

    @Override
    protected void onLoadContent() {
        setContentView(R.layout.activity_show_file);
    }

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
    }

    @Override
    protected void initData() {
        final FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");

        file = new File(messageBody.getLocalUrl());
        final Map<String, String> headers = new HashMap<String, String>();
        // The share-secret header is added only when the message has a non-empty secret.
        if (!TextUtils.isEmpty(messageBody.getSecret())) {
            headers.put("share-secret", messageBody.getSecret());
        }

        new Thread(new Runnable() {
            public void run() {
                // The manager is built on the worker thread, where the blocking download also
                // runs.
                HttpFileManager httpFileMgr = new HttpFileManager(ShowNormalFileActivity.this, EMChatConfig
                        .getInstance().getStorageUrl());

                httpFileMgr.downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), headers,
                        new CloudOperationCallback() {

                            public void onSuccess(String result) {

                                runOnUiThread(new Runnable() {
                                    public void run() {

                                        // The file goes to FileUtils to open, and finish then
                                        // removes this progress screen.
                                        FileUtils.openFile(file, ShowNormalFileActivity.this);

                                        finish();
                                    }
                                });
                            }

                            public void onProgress(final int progress) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The progress value goes straight to the bar, so its
                                        // meaning depends on the bar's maximum.
                                        progressBar.setProgress(progress);
                                    }
                                });
                            }

                            public void onError(final String msg) {
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The incomplete file is removed so nothing later finds a
                                        // partial download at the message's local URL.
                                        if (file != null && file.exists() && file.isFile()) {
                                            file.delete();
                                        }
                                        String failedText = getResources().getString(R.string.Failed_to_download_file);
                                        // The server message is appended right after the localized
                                        // failure text, with no separator.
                                        Toast.makeText(ShowNormalFileActivity.this, failedText + msg, Toast.LENGTH_SHORT)
                                                .show();
                                        finish();
                                    }
                                });
                            }
                        });
            }
        }).start();
    }

    @Override
    protected void setListener() {
        QY_ActionBar actionBar=getQYActionBar();
        // The left action-bar button returns the user to the previous screen.
        actionBar.setOnLeftMenuClickBack(mContext);

    }
}
