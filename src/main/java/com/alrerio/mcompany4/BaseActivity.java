/*
 * Base screen that the app's activities extend, sharing static state across them: a registry of
 * live screens, screen size, font size and product id, set in onCreate. onResume resets the "press
 * back again to quit" counter, rereads the font size and, while the global style is still empty,
 * loads it once from the database. onKeyDown uses that counter so the first back press shows a
 * hint and the next one finishes every registered screen. It also offers a loading dialog, error
 * toasts and a network check.
 */
package com.alrerio.mcompany4;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * 基础抽象类
 * 
 * 
 */
public abstract class BaseActivity<T> extends Activity {

	/**
	 * Each live subclass instance, added in onCreate and removed in onDestroy; onKeyDown walks it
	 * to close the whole app.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static int screenWidth;
	public static int screenHeight;
	public static int FONT_SIZE = 3;
	public static String BACK_URL = "";
	public static int isBack = 0;
	public static String product_id;
	public static Bitmap QQ_HEAD;
	Dialog dialog;

	SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获得屏幕的宽与高
		Display display = getWindowManager().getDefaultDisplay();
		// Overwritten by every screen's onCreate, so these hold the size seen by the most recently
		// created screen.
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 再按一次退出
		sharedPreferences = this.getSharedPreferences("QUIT_NUM", Activity.MODE_PRIVATE);
		activityList.add(this);
		product_id = getString(R.string.app_product_id);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting the counter to 0 on each resume means that leaving a screen, or coming back
		// from elsewhere, starts the two-press sequence over.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("QUIT_NUM", 0);
		FONT_SIZE = sharedPreferences.getInt("FontSize", 3);
		editor.commit();
		// Style is loaded from the database only while STYLE is unset (empty), so it is not
		// reloaded on every resume; before the first sync there is none stored.
		if (GlobalVariable.STYLE == null || GlobalVariable.STYLE.equals("")) {
			// 获取首页的样式信息
			Database db = new DatabaseImpl(getApplicationContext(), null, null, 0);
			BaseInfoBean curBaseInfoBean = db.getBaseInfo();// 资源基本信息
			if (curBaseInfoBean != null) {
				GlobalVariable.STYLE = curBaseInfoBean.getStyle();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a closed screen leaves the list, so that it can be freed
		activityList.remove(this);
	}

	// 按钮事件-----------------------
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 再按一次退出
			if (sharedPreferences.getInt("QUIT_NUM", 0) == 1) {
				for (int i = 0; i < activityList.size(); i++) {
					if (null != activityList.get(i)) {
						activityList.get(i).finish();
					}
				}
				QQ_HEAD = null;
				ActivityManager am = (ActivityManager) getApplicationContext()
						.getSystemService(Context.ACTIVITY_SERVICE);
				am.restartPackage(getApplicationContext().getPackageName());
				GlobalVariable.CHECK_UPDATE = true;
			}
			// First press: store 1 and show the quit hint, so the next back press takes the branch
			// above.
			if (sharedPreferences.getInt("QUIT_NUM", 0) == 0) {
				SharedPreferences.Editor editor = sharedPreferences.edit();
				editor.putInt("QUIT_NUM", 1);
				editor.commit();
				Toast.makeText(getApplicationContext(), getString(R.string.app_quit), Toast.LENGTH_SHORT).show();
			}
		} else {
			// Keys other than back keep the default handling and its result.
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/** 进度条样式 */
	public void showRoundProcessDialog(String txt) {
		// Swallows Home and Search while the loading dialog is up; other keys, back included,
		// return false and get the default dialog handling.
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true; // 通过返回true,把某健消耗,不往后传递了
				}
				return false;
			}
		};
		// Each call replaces the dialog field; the custom layout is set after show(), and its text
		// view is then filled with the given message.
		dialog = new AlertDialog.Builder(this).create();
		dialog.setOnKeyListener(keyListener);// 屏蔽HOME键和搜索键
		dialog.show();
		dialog.setContentView(R.layout.custom_loading_dialog);
		TextView v = (TextView) dialog.findViewById(R.id.loading_process_dialog_txt);
		v.setText(txt);
	}

	// 数据读取异常
	public void dataReaderExption() {
		Toast.makeText(getApplicationContext(), getString(R.string.DataReaderExption), Toast.LENGTH_SHORT).show();
	}

	// 网络异常
	public void networkExption() {
		Toast.makeText(getApplicationContext(), getString(R.string.NetworkExption), Toast.LENGTH_SHORT).show();
	}

	// 没数据异常
	public void noDataExption() {
		Toast.makeText(getApplicationContext(), getString(R.string.NoDataExption), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 判断是否有网络连接
	 */
	public boolean isNetworkAvailable(Context nContext) {
		ConnectivityManager connectivity = (ConnectivityManager) nContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Returns true as soon as any network reports connected; false when the service is
		// missing, the list is null or none is connected.
		if (connectivity == null) {
			return false;
		} else {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
