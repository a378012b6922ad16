package com.allenliu.versionchecklib.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for versionchecklib's core VersionDialogActivity, the screen AVersionService opens.
 * onCreate reads the extras (title, text, downloadUrl, the params) and, when all are there, calls
 * showVersionDialog(): a dialog with the title, the update message, an update button (dealAPK)
 * and a cancel button (finish). Subclasses may override showVersionDialog() to show their own
 * dialog in versionDialog and call dealAPK() from their update button.
 * dealAPK() does not download and install the APK itself: it hands the download URL to the
 * system (ACTION_VIEW) and closes the screen.
 */
public class VersionDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    protected Dialog versionDialog;
    private String downloadUrl;
    private VersionParams versionParams;
    private String title;
    private String updateMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        updateMsg = intent.getStringExtra("text");
        downloadUrl = intent.getStringExtra("downloadUrl");
        versionParams = (VersionParams) intent.getSerializableExtra(AVersionService.VERSION_PARAMS_KEY);
        if (title != null && updateMsg != null && downloadUrl != null && versionParams != null) {
            showVersionDialog();
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public VersionParams getVersionParams() {
        return versionParams;
    }

    public String getVersionTitle() {
        return title;
    }

    public String getVersionUpdateMsg() {
        return updateMsg;
    }

    protected void showVersionDialog() {
        versionDialog = new AlertDialog.Builder(this).setTitle(title).setMessage(updateMsg)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dealAPK();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        versionDialog.setOnDismissListener(this);
        versionDialog.setCanceledOnTouchOutside(false);
        versionDialog.setCancelable(false);
        versionDialog.show();
    }

    public void dealAPK() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
