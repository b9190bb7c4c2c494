/*
 * Shows the app's standard prompts: a progress dialog, a no-network prompt, an exit confirmation,
 * an error dialog and long toasts. Each method falls back to ZalroroApplication.APP_CONTEXT when
 * given a null context. The progress dialog is held per instance, so the same PromptManager must
 * show and close it. The no-network prompt relies on the static showNetWorkTip flag, which every
 * caller shares.
 */
package com.zalroro.common.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.zalroro.common.R;
import com.zalroro.common.application.ZalroroApplication;

public class PromptManager {

    private final boolean isShow = true;
    private ProgressDialog dialog;
    /**
     * Icon and title resources for the progress dialog only; both stay 0 until assigned, and the
     * other dialogs use R.drawable.logo and R.string.app_name.
     */
    public static int AppLogo_ResId;
    public static int AppName_ResId;
    public static boolean showNetWorkTip = true;

    public void showProgressDialog(Context ctx) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        // Each call replaces the field, so closeProgressDialog can dismiss only the most recently
        // shown dialog.
        dialog = new ProgressDialog(context);
        dialog.setIcon(AppLogo_ResId);
        dialog.setTitle(AppName_ResId);
        dialog.setMessage("请等候，数据加载中……");

        dialog.show();
    }

    public void closeProgressDialog() {
        // Does nothing when no dialog has been shown or it is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void showNoNetWork(Context ctx) {
        final Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The dialog only shows while the flag is false. It is set to true while the dialog is up,
        // so a repeated call does not stack a second dialog. Either button, or cancelling the
        // dialog, sets it back to false.
        // Because it starts true, nothing shows until something clears it.
        if (!showNetWorkTip) {
            showNetWorkTip = true;
            builder.setIcon(R.drawable.logo).setTitle(R.string.app_name)
                    .setMessage("当前无网络").setPositiveButton("设置", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the system settings screen through the context captured above.
                            Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            context.startActivity(intent);
                            showNetWorkTip = false;
                        }
                    }).setNegativeButton("知道了", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showNetWorkTip = false;
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showNetWorkTip = false;
                        }
                    }).show();
        }

    }


    public void showExitSystem(Context ctx) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.logo).setTitle(R.string.app_name)
                .setMessage("是否退出应用")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the whole process at once; the negative button has no listener and
                        // only dismisses the dialog.
                        Process.killProcess(Process.myPid());
                    }
                }).setNegativeButton("取消", null).show();
    }

    public static void showErrorDialog(Context ctx, String msg) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // A single button that only dismisses the dialog.
        builder.setIcon(R.drawable.logo).setTitle(R.string.app_name)
                .setMessage(msg).setNegativeButton("确定", null).show();
    }

    public static void showToast(Context ctx, String msg) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        // Both overloads show a LENGTH_LONG toast; this one takes text, the next one a string
        // resource id.
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }

    public static void showToast(Context ctx, int msgResId) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        final Toast toast = Toast.makeText(context, msgResId, Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Same behaviour as the static showToast(Context, String), but it needs an instance.
     */
    public void showToastTest(Context ctx, String msg) {
        Context context = ctx != null ? ctx : ZalroroApplication.APP_CONTEXT;
        final Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
