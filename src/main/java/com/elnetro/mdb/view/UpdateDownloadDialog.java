/*
 * Update prompt that also serves as the download's listener. The positive button hands this dialog
 * to UpdateHelper.downloadApk. The callbacks arrive on a background thread and are posted through
 * a main-looper Handler to move the progress bar. On completion the dialog closes and starts the
 * installer on the content URI that ApkFileProvider serves. A forced update has no cancel button
 * and cannot be cancelled with back or an outside tap.
 */
package com.elnetro.mdb.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elnetro.mdb.R;
import com.elnetro.mdb.download.ApkFileProvider;
import com.elnetro.mdb.download.DownloadListener;
import com.elnetro.mdb.model.CheckVersionEntity;
import com.elnetro.mdb.utils.UpdateHelper;
import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;

/**
 * Shows the new version's description; confirming downloads the APK with its progress, then hands it
 * to the installer.
 */
public class UpdateDownloadDialog extends AlertDialog implements DownloadListener {

    private static final String TAG = "UpdateDownloadDialog";

    /**
     * Set by CheckUpdateModule.
     */
    public static ReactApplicationContext myReactContext;

    private final CheckVersionEntity mEntity;
    private final ProgressBar mProgressBar;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateDownloadDialog(Context context, CheckVersionEntity entity, boolean forceUpdate) {
        super(context);
        mEntity = entity;
        setTitle(R.string.update_title);
        setMessage(entity.updateDesc);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setVisibility(View.GONE);
        setView(mProgressBar);
        setCancelable(!forceUpdate);
        // A null listener only creates the button. The real listener is set in onStart, after the
        // dialog has built its buttons, because getButton has nothing to return before then.
        setButton(BUTTON_POSITIVE, context.getString(R.string.update_confirm), (OnClickListener) null);
        if (!forceUpdate) {
            setButton(BUTTON_NEGATIVE, context.getString(R.string.update_cancel), (OnClickListener) null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here so that a click starts the download and leaves the dialog open for its progress.
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            // Disabled so a second tap cannot start a parallel download; onError enables it again.
            v.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
            UpdateHelper.getInstance().downloadApk(mEntity.url, this);
        });
    }

    @Override
    public void onDownloadStart(int totalSize) {
        Log.d(TAG, "onDownloadStart: " + totalSize);
        // The total is only logged. Progress already arrives as a percent, so the bar keeps its
        // default range of 100.
        mHandler.post(() -> mProgressBar.setProgress(0));
    }

    @Override
    public void onProgress(int progress) {
        mHandler.post(() -> mProgressBar.setProgress(progress));
    }

    @Override
    public void onCompleted(File file) {
        mHandler.post(() -> {
            dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Only the file name goes into the URI, which matches ApkFileProvider's use of the
            // last segment. The read grant lets the installer open the file, and the new-task flag
            // lets the start work from the dialog's context.
            intent.setDataAndType(Uri.parse("content://" + ApkFileProvider.AUTHORITY + "/" + file.getName()),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            getContext().startActivity(intent);
        });
    }

    @Override
    public void onError(String error) {
        mHandler.post(() -> {
            // The partial file stays on disk, so tapping again resumes the download from where it
            // stopped.
            getButton(BUTTON_POSITIVE).setEnabled(true);
            Toast.makeText(getContext(), getContext().getString(R.string.update_failed) + error, Toast.LENGTH_SHORT).show();
        });
    }
}
