/*
 * Drives the in-app update flow. showNoticeDialog chooses between installing a package that was
 * already downloaded and downloading a new one, and showDownloadDialog builds a progress dialog
 * and starts the download. setVersion should run first, because both the finished and the partial
 * file names embed version. A cached package under savePath is offered for direct install only
 * when isSignedAsThisApp finds that its package name and signatures match this app. The download
 * callbacks share downloadDialog, mProgress and tvP with showDownloadDialog, rename the finished
 * file to the cached name that showNoticeDialog looks for, and hand it to the system installer.
 */
package com.elvanix.patient.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvanix.patient.R;
import com.elvanix.patient.util.ToastUtil;
import com.elvanix.patient.view.dialog.UpdateDialog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 更新管理 APP_NAME中已有的apk只有与本应用同一签名时才会提供直接安装，否则重新下载
 */
public class UpdateManager {
	private Context mContext;
	private HttpHandler dHandler;

	private Dialog noticeDialog;

	private Dialog downloadDialog;
	/* 下载包安装路径 */
	private static final String savePath = Environment.getExternalStorageDirectory().getPath() + "/ikpatient/update/";

	private static final String APP_NAME = "牵伸患者端";

	/**
	 * Path of the download in progress, assigned in downloadNewApk.
	 */
	private String saveFileName = "";
	@SuppressWarnings("unused")

	/* 进度条 */
	private ProgressBar mProgress;

	@SuppressWarnings("unused")

	private boolean interceptFlag = false;

	private AlertDialog.Builder builder;

	private TextView tvP;
	private long length = 1;

	/**
	 * Notified only when the user declines a non-forced update in the notice dialog.
	 */
	private onNodeUpdateListener mListener; // 监听回调

	public UpdateDialog updateDialog;

	private String version;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public UpdateManager(Context context, long length) {
		this.mContext = context;
		this.length = length;
	}

	public void setOnNodeUpdateListener(onNodeUpdateListener listener) {
		this.mListener = listener;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Reports true only while the progress dialog is on screen, which is the span from its show
	 * call to the cancel in the download callbacks.
	 */
	public boolean isDownLoading() {
		if (downloadDialog != null && downloadDialog.isShowing()) {
			return true;
		}

		return false;
	}

	/**
	 * 取消提示框
	 */
	public void cancleNoticeDialog() {
		// Does nothing when no notice dialog has been created or it is already closed.
		if (updateDialog != null && updateDialog.isShowing()) {
			updateDialog.cancel();
			updateDialog.dismiss();
		}
	}

	/**
	 * 显示提示更新对话框
	 * 
	 * @param msg
	 * @param isMust
	 *            判断是否强制更新
	 * @param url
	 */
	public void showNoticeDialog(String msg, final boolean isMust,
			final String url) {
		final File file = new File(savePath + APP_NAME + version + ".apk");
		// Both checks must pass: a file with the expected name is reused only if it holds this
		// package signed with the same keys. Otherwise a fresh download is offered.
		if (file.exists() && isSignedAsThisApp(file)) {
			updateDialog = new UpdateDialog(mContext);
			updateDialog
					.show("",
							APP_NAME+ version
									+ ".apk已存在，是否直接安装？\n如果不能安装,请重新下载，或者到官网直接下载最新apk！",
							"重新下载", "直接安装",
							new UpdateDialog.CancelListener() {
								@Override
								public void onCanceled(Dialog dialog) {
									dialog.dismiss();
									// The cached package is deleted before the new download starts
									// so it is not offered again.
									file.delete();
									showDownloadDialog(isMust, url);

								}
							}, new UpdateDialog.OKListener() {

								@Override
								public void onOk(Dialog dialog) {
									Intent i = new Intent();
									// ACTION_VIEW with the package-archive MIME type hands the
									// file to the system installer. NEW_TASK is needed because
									// mContext may not be an Activity.
									i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.setAction(Intent.ACTION_VIEW);
									i.setDataAndType(
											Uri.parse("file://"
													+ file.toString()),
											"application/vnd.android.package-archive");
									mContext.startActivity(i);
								}
							});

		} else {
			updateDialog = new UpdateDialog(mContext);
			// A forced update shows only an OK button, so the user can only go on to the download.
			if (isMust) {
				updateDialog.showNoCancel(msg, msg, new UpdateDialog.OKListener() {
					@Override
					public void onOk(Dialog dialog) {
						dialog.dismiss();
						showDownloadDialog(isMust, url);
					}
				});
			} else {
				updateDialog.show(msg, msg, new UpdateDialog.CancelListener() {
					@Override
					public void onCanceled(Dialog dialog) {
						// This decline path is the only place onNotUpdate is reported.
						if (mListener != null) {
							mListener.onNotUpdate();
						}
						dialog.dismiss();
					}
				}, new UpdateDialog.OKListener() {
					@Override
					public void onOk(Dialog dialog) {
						dialog.dismiss();
						showDownloadDialog(isMust, url);
					}
				});
			}
		}
	}

	/**
	 * 外部存储中的apk任何应用都可写入：只有包名和签名都与本应用相同时才可信
	 */
	private boolean isSignedAsThisApp(File apk) {
		try {
			PackageManager pm = mContext.getPackageManager();
			// Reads the package name and signing certificates from the file without installing it.
			// A file that cannot be parsed gives null and fails the check.
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
			PackageInfo own = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares the signatures in order, element by element, so a package
			// signed with a different or extra key is rejected.
			return archive != null && archive.signatures != null && own.packageName.equals(archive.packageName)
					&& Arrays.equals(archive.signatures, own.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// Failing to find this app's own package info also counts as a mismatch.
			return false;
		}
	}

	/**
	 * 显示下载对话框
	 */
	protected void showDownloadDialog(boolean isMust, String apkUrl) {
		// 构造软件下载对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("更新状态");
		// 给下载对话框增加进度条
		final LayoutInflater inflater = LayoutInflater.from(mContext);
		// The progress bar and percent label are kept in fields because the download callbacks
		// update them later.
		View v = inflater.inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		tvP = (TextView) v.findViewById(R.id.tv_progress);
		builder.setView(v);
		// 如果不是强制更新 设置取消按钮
		if (!isMust) {
			// Only non-forced updates get a cancel button, and pressing it also stops the transfer
			// through dHandler.
			builder.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							interceptFlag = true;
							// 此处取消更新了
							if (dHandler != null) {
								dHandler.cancel();
							}
						}
					});
		}
		downloadDialog = builder.create();
		// Back presses cannot close the dialog, so during a forced update only the download
		// callbacks close it. The download starts right after this, and its handler is stored for
		// the cancel button.
		downloadDialog.setCancelable(false);
		// 下载文件
		dHandler = downloadNewApk(apkUrl);
	}

	/**
	 * 下载apk文件
	 */
	@SuppressWarnings("deprecation")
	private HttpHandler<?> downloadNewApk(String path) {
		// The partial file name has a different prefix from the final one, so showNoticeDialog
		// never picks up a half-finished download as the cached package.
		saveFileName = savePath + "舒仕度患者端不完整文件" + version + ".apk";
		// 获取HttpUtils对象
		HttpUtils http = new HttpUtils();

		// downloadDialog was created just before this call in showDownloadDialog, so the dialog
		// appears as soon as the request is queued. onStart shows it again.
		if (downloadDialog != null) {
			downloadDialog.show();
		}
		// 调用download方法开始下载
		return http.download(path, saveFileName, true, // 如果目标文件存在，接着未完成的部分继续下载。服务器不支持RANGE时将从新下载。
				false, // 如果从请求返回信息中获取到文件名，下载完成后自动重命名。
				new RequestCallBack<File>() {

					@Override
					public void onSuccess(ResponseInfo<File> responseInfo) {
						// The completed file is renamed to the name that showNoticeDialog checks,
						// so the next prompt can offer a direct install.
						File file = new File(savePath + APP_NAME + version+ ".apk");
						// 文件重命名
						responseInfo.result.renameTo(file);

						LogUtils.d("下载完成！");
						downloadDialog.cancel();
						Intent i = new Intent();
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						i.setAction(Intent.ACTION_VIEW);
						i.setDataAndType(
								Uri.parse("file://" + file.toString()),
								"application/vnd.android.package-archive");
						mContext.startActivity(i);
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						// The percentage is computed as a double before truncating: 512 of 2048
						// bytes gives 0.25 * 100 = 25.
						int progress = (int) (((double) current / total) * 100);
						LogUtils.d("下载信息：" + current + "/" + total);
						LogUtils.d("下载信息：" + progress + "%");
						mProgress.setProgress(progress);
						tvP.setText(progress + "%");
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onStart() {
						super.onStart();
						downloadDialog.show();
						LogUtils.d("开始下载***");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("下载失败" + msg + error.getExceptionCode());
						downloadDialog.cancel();
						// 处理断点失败
						if (error.getExceptionCode() == 416) {
							ToastUtil
									.show("下载失败,目标文件在\"SD卡/ikpatient/update/\"中已存在");
						} else {
							ToastUtil.show("下载失败");
						}
					}
				});

	}

	/**
	 * Callback for the decline path of a non-forced update.
	 */
	public interface onNodeUpdateListener {
		void onNotUpdate();
	}
}
