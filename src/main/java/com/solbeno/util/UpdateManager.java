/*
 * Decides whether an update is due by comparing a server version code with the installed
 * package's, then drives a notice dialog, a background download with a progress dialog, and the
 * system installer. setUpdateParms must be called before checkUpdate, which parses mVersionCode.
 * The download runs on a new thread; progress, completion and failure are posted to a main-looper
 * Handler, so the dialogs are only touched on the main thread. With forceUpdate, neither dialog
 * can be cancelled and the notice has no "later" button.
 */
package com.solbeno.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：比较服务器版本号，弹框提示，下载安装包并打开安装界面
 */
public class UpdateManager {

	public interface OnUpdateListener {
		void onUpdate(boolean isUpdate);
	}

	private Context mContext;
	private OnUpdateListener mListener;
	private String mApkUrl;
	private String mVersionCode;
	private ProgressDialog mProgressDialog;
	/**
	 * Bound to the main looper so the download thread can post UI updates through it.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	public void setOnUpdateListener(OnUpdateListener listener) {
		mListener = listener;
	}

	public void setUpdateParms(String apkUrl, String versionCode) {
		mApkUrl = apkUrl;
		mVersionCode = versionCode;
	}

	public void checkUpdate(boolean forceUpdate) {
		// Surrounding spaces are trimmed before parsing, e.g. " 12 " against an installed 10 gives
		// true; text that is not an integer throws NumberFormatException out of checkUpdate.
		boolean isUpdate = Integer.parseInt(mVersionCode.trim()) > getVersionCode();
		if (isUpdate) {
			showNoticeDialog(forceUpdate);
		}
		// The listener hears the comparison result right away, before the user has answered the
		// dialog, and also when no update is due.
		if (mListener != null) {
			mListener.onUpdate(isUpdate);
		}
	}

	private int getVersionCode() {
		try {
			return mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// With 0 as the installed code, any positive server code counts as newer.
			return 0;
		}
	}

	private void showNoticeDialog(final boolean forceUpdate) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件更新");
		builder.setMessage("发现新版本，是否立即更新？");
		builder.setCancelable(!forceUpdate);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The notice is dismissed before the progress dialog opens, so only one dialog
				// shows at a time.
				download(forceUpdate);
			}
		});
		// 强制更新时没有"以后再说"
		if (!forceUpdate) {
			builder.setNegativeButton("以后再说", null);
		}
		builder.create().show();
	}

	private void download(boolean forceUpdate) {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(!forceUpdate);
		mProgressDialog.show();
		// The APK always goes to the same file in the app's external files directory, so a new
		// download overwrites the previous one.
		final File apkFile = new File(mContext.getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
					// getContentLength gives -1 when the server sends no length; the progress bar
					// then stays at 0 while the bytes are still written.
					int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					int count = 0;
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						count += n;
						if (length > 0) {
							// Multiplying as a long avoids int overflow: 30,000,000 bytes times
							// 100 exceeds the int range, while 30,000,000 * 100L / 60,000,000
							// gives 50.
							final int progress = (int) (count * 100L / length);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									mProgressDialog.setProgress(progress);
								}
							});
						}
					}
					out.close();
					in.close();
					conn.disconnect();
					// Posted only after the streams are closed, so the installer opens a complete
					// file.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							installApk(apkFile);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception, whether from the connection or from writing, ends with the
					// progress dialog closed and a "下载失败" toast on the main thread.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgressDialog.dismiss();
							ToastUtils.showShort(mContext, "下载失败");
						}
					});
				}
			}
		}).start();
	}

	private void installApk(File apkFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}
}
