/*
 * Wraps the view_net_error layout and its reload button, inflating it once in the constructor
 * without a parent. ProgressWebView places it beneath its web content and reveals it by hiding
 * that content.
 */
package com.zalroro.qyxh.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.zalroro.qiyuanxinhe.R;

/**
 * 网络错误的时候，提示界面
 */

public class NetErrorView {

    private Context mContext;

    private View mNetErrorView;
    private ImageButton mIbReLoad;


    public NetErrorView(Context context){
        mContext = context;

        onCreate();
    }

    private void onCreate() {
        initView();
        initData();
    }

    private void initView() {
        mNetErrorView = View.inflate(mContext, R.layout.view_net_error, null);
        mIbReLoad = (ImageButton)mNetErrorView.findViewById(R.id.id_ib_reload);
    }

    private void initData() {
    }

    public View getView(){
        return mNetErrorView;
    }

    public ImageButton getReloadButton() {
        return mIbReLoad;
    }

    /**
     * A view holds only one click listener, so this replaces any listener set earlier through
     * getReloadButton().
     */
    public void setOnReload(View.OnClickListener clickListener){
        mIbReLoad.setOnClickListener(clickListener);
    }
}
