/*
 * Offers and performs an app update. checkUpdateInfo shows a dialog, and Download opens a progress
 * dialog and starts DownloadThread, which streams apkUrl into SAVE_PATH/fileName. The thread posts
 * DOWN_UPDATE messages with progress and a final DOWN_OVER to a handler on the main looper, which
 * updates the views and starts the installer. Cancel sets interceptFlag, which the download loop
 * reads after each chunk.
 */
package com.alrerio.common.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrerio.mcompany4.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks whether to download the new apk, downloads it into SAVE_PATH with progress and
 * hands it to the installer.
 */
public class UpdateManager {

	/**
	 * These are the what codes of the messages from DownloadThread to DownloadHandler.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private Context mContext;
	private String apkUrl;
	private String fileName;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	private TextView mTextViewProgress;
	// 线程中断标志
	private boolean interceptFlag = false;

	public UpdateManager(Context context, String apkUrl, String fileName) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.fileName = fileName;
	}

	/**
	 * This is the entry point. mContext must be able to show dialogs and start activities, because
	 * both dialogs and the installer intent use it.
	 */
	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.dialog_update_title);
		builder.setMessage(R.string.dialog_update_content);
		builder.setPositiveButton(R.string.btn_download, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.dialog_update_title);
		View v = LayoutInflater.from(mContext).inflate(R.layout.download_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.CustomProcessBar);
		mTextViewProgress = (TextView) v.findViewById(R.id.TextView_Progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The thread sees the flag only after writing its current chunk. It then closes
				// the file without sending DOWN_OVER, so no installer starts, and the partly
				// written file stays at getApkPath().
				interceptFlag = true;
			}
		});
		downloadDialog = builder.create();
		downloadDialog.show();
		// The thread starts only after mProgress, mTextViewProgress and downloadDialog are set,
		// because the handler uses all three.
		new DownloadThread().start();
	}

	private String getApkPath() {
		return GlobalVariable.SAVE_PATH + "/" + fileName;
	}

	// 下载apk线程
	class DownloadThread extends Thread {
		private DownloadHandler downloadHandler;

		@Override
		public void run() {
			// A plain Thread has no looper, so myLooper() is null here and the handler binds to
			// the main looper. handleMessage therefore runs on the UI thread, where the views may
			// be changed.
			if (Looper.myLooper() != null) {
				downloadHandler = new DownloadHandler(Looper.myLooper());
			} else {
				downloadHandler = new DownloadHandler(Looper.getMainLooper());
			}
			downloadHandler.removeMessages(0);
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
				conn.connect();
				// This is -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(GlobalVariable.SAVE_PATH);
				if (!file.exists()) {
					// mkdir creates only the last folder level.
					file.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(new File(getApkPath()));
				int count = 0;
				byte[] buf = new byte[1024];
				// End of stream, a read of -1, is the only path that sends DOWN_OVER. For example,
				// 512000 of 1024000 bytes gives progress 50 and info {500, 1000}, shown as "50%
				// 500k/1000k".
				do {
					int numread = is.read(buf);
					if (numread <= 0) {
						// 下载完成
						downloadHandler.sendMessage(downloadHandler.obtainMessage(DOWN_OVER));
						break;
					}
					count += numread;
					int progress = (int) (((float) count / length) * 100);
					Object[] info = { count / 1024, length / 1024 };
					downloadHandler.sendMessage(downloadHandler.obtainMessage(DOWN_UPDATE,
							progress, 0, info));
					fos.write(buf, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	class DownloadHandler extends Handler {
		public DownloadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				Object[] o = (Object[]) msg.obj;
				mProgress.setProgress(msg.arg1);
				mTextViewProgress.setText(msg.arg1 + "%     " + o[0] + "k/" + o[1] + "k");
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + getApkPath()),
						"application/vnd.android.package-archive");
				mContext.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}
