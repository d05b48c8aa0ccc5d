/*
 * Runs an app update. showUpdateDialog asks the user, and the update button opens a progress
 * dialog that starts DownloadTask on a new thread. The task reports back through handler to
 * UpdateHandler, which updates progress, installs the file or closes the dialog. Dismissing the
 * progress dialog sets cancelled to stop the download. setDownloadUrl and setApkFileName must be
 * called before the download starts.
 */
package com.fenvevik.database;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public final class UpdateManager {

	/**
	 * Resolved once, when the class loads, under the external storage root.
	 */
	final static String updateDir = Environment.getExternalStorageDirectory()
			+ "/Wefi_update/";
	int progress;
	boolean cancelled;
	ProgressDialog progressDialog;
	private Context context;
	Handler handler;
	private Handler.Callback callback;
	private Runnable downloadRunnable;
	private Thread downloadThread;
	private Dialog dialog;
	String apkPath;
	String apkUrl;

	public UpdateManager(Context context) {
		this.cancelled = false;
		this.callback = new UpdateHandler(this);
		this.downloadRunnable = new DownloadTask(this);
		this.context = context;
		// The handler binds to the constructing thread's looper, so messages from the download
		// thread are handled there.
		this.handler = new Handler(callback);
	}

	protected final void showProgressDialog() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("下载中");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setOnDismissListener(new DismissListener(this));
		progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
				new DialogConfirmListener(this));
		progressDialog.show();
		this.downloadThread = new Thread(this.downloadRunnable);
		this.downloadThread.start();
	}

	public final void showUpdateDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("软件已有新版本");
		builder.setMessage(msg);
		// The update listener sits on the negative button and the later listener on the positive
		// one.
		builder.setNegativeButton("更新", new UpdateClickListener(this));
		builder.setPositiveButton("以后再说", new LaterClickListener(this));
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Opens the downloaded file through a file URI with the package archive type. It does nothing
	 * when no path is set or the file is missing.
	 */
	protected final void installApk() {
		if(apkPath != null) {
			File apkFile = new File(apkPath);
			if (apkFile.exists()) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			}
		}
	}
	public final void setDownloadUrl(String fromServer) {
		this.apkUrl = fromServer;
	}
	public final void setApkFileName(String fileName) {
		this.apkPath = UpdateManager.updateDir + fileName;
	}
}
