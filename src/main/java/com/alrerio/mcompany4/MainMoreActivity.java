/*
 * Builds the app's "more" screen: a view flipper whose first page holds the logo, the developer
 * line, and the share, version-check and login controls, and whose second page holds three
 * font-size buttons. onCreate picks one of three layouts from GlobalVariable.STYLE, styles the
 * title bar and background, wires login, then the menu and font buttons. The title-bar back button
 * and the back key both flip to the first page. Network work runs on helper threads: the logo
 * download, the avatar download, the share-text fetch and the version check. Each thread posts its
 * result through a Handler built on the main looper, so the view changes run there. Login goes out
 * to TAuthView and comes back as a broadcast, which AuthReceiver turns into an open id, a profile
 * post, an avatar download and a share.
 */
package com.alrerio.mcompany4;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alrerio.bean.QQShareBean;
import com.alrerio.common.network.GetDataFromNetWork;
import com.alrerio.common.network.SimpleHttpPost;
import com.alrerio.common.sqlite.BaseInfoBean;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.util.GlobalVariable;
import com.alrerio.common.util.MD5;
import com.alrerio.common.util.UpdateManager;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;
import com.tencent.tauth.http.TDebug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnClickListener only nominally: its own onClick is empty, and every button gets its
 * own anonymous listener instead.
 */
public class MainMoreActivity extends BaseActivity<Object> implements
		OnClickListener {

	// bg
	LinearLayout mLinearLayoutBg;

	// 标题栏
	RelativeLayout mTitleBarBg;
	/**
	 * Visible only while the font page shows; onKeyDown reads its visibility to tell which page is
	 * up, so every flip must set it.
	 */
	Button mTitleBar_Back;
	TextView mTitleBar_Title;

	/**
	 * The avatar and the login button are shown one at a time: the avatar when QQ_HEAD holds a
	 * bitmap, the button otherwise.
	 */
	ImageView headBtn;
	Button loginBtn;
	/**
	 * Their pressed-look drawables mirror FONT_SIZE: 1 for big, 2 for normal, 3 for small.
	 */
	Button fontBigBtn;
	Button fontNormalBtn;
	Button fontSmallBtn;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// One layout is set for each of the three known styles, and every findViewById below
		// depends on one of them having been set.
		if (GlobalVariable.STYLE.equals("gray")) {
			setContentView(R.layout.main_more_gray);
		}
		if (GlobalVariable.STYLE.equals("white")) {
			setContentView(R.layout.main_more_white);
		}
		if (GlobalVariable.STYLE.equals("red")) {
			setContentView(R.layout.main_more_red);
		}
		mTitleBarBg = (RelativeLayout) MainMoreActivity.this
				.findViewById(R.id.TitleBar);
		mTitleBar_Title = (TextView) MainMoreActivity.this
				.findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(getString(R.string.controlbar_more));
		mTitleBar_Back = (Button) MainMoreActivity.this
				.findViewById(R.id.TitleBar_Back);
		// Returns from the font page; the left-to-right animations make the move read as going
		// back, and hiding the button marks the first page as current again.
		mTitleBar_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setInAnimation(MainMoreActivity.this,
						R.anim.in_lefttoright);
				viewFlipper.setOutAnimation(MainMoreActivity.this,
						R.anim.out_lefttoright);
				viewFlipper.showPrevious(); // 调用该方法后，将会显示当前显示View的前一个View
				mTitleBar_Back.setVisibility(View.GONE);
				mTitleBar_Title.setText(getString(R.string.controlbar_more));
			}
		});
		// Needs mTitleBarBg and mTitleBar_Back assigned above, so it cannot move earlier.
		initTitieBarStyle();

		mLinearLayoutBg = (LinearLayout) MainMoreActivity.this
				.findViewById(R.id.LinearLayout_Bg);
		initBgStyle();

		// Also registers the login broadcast receiver, which onDestroy unregisters.
		initQQLogin();

		viewFlipper = (ViewFlipper) this.findViewById(R.id.More_ViewFlipper);
		// The interval only affects automatic flipping; here pages change only through showNext
		// and showPrevious.
		viewFlipper.setFlipInterval(MainMoreActivity.FLIP_INTERVAL);
		initMoreMenu();
		initFontSizeSet();

	}

	/**
	 * Skins the login button for the style and shows either the cached avatar or the button. Both
	 * views start the same authorization, so tapping the avatar logs in again.
	 */
	private void initQQLogin() {
		loginBtn = (Button) this.findViewById(R.id.login);
		if (GlobalVariable.STYLE.equals("gray")) {
			loginBtn.setBackgroundResource(R.drawable.qq_button_gray);
		}
		if (GlobalVariable.STYLE.equals("white")) {
			loginBtn.setBackgroundResource(R.drawable.qq_button_white);
		}
		if (GlobalVariable.STYLE.equals("red")) {
			loginBtn.setBackgroundResource(R.drawable.qq_button_red);
		}
		headBtn = (ImageView) this.findViewById(R.id.head);
		if (QQ_HEAD == null) {
			loginBtn.setVisibility(Button.VISIBLE);
			headBtn.setVisibility(Button.GONE);
		} else {
			headBtn.setImageBitmap(QQ_HEAD);
			loginBtn.setVisibility(Button.GONE);
			headBtn.setVisibility(Button.VISIBLE);
		}
		loginBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auth(mAppid, "_slef");
			}
		});

		headBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auth(mAppid, "_slef");
			}
		});
		registerIntentReceivers();
	}

	/**
	 * Puts exactly one button in its pressed drawable; a FONT_SIZE other than 1, 2 or 3 leaves all
	 * three as they were. The drawable goes in the top slot, with left, right and bottom left
	 * empty.
	 */
	private void setFontSizeSetStyle() {
		if (FONT_SIZE == 1) {
			fontBigBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_big_press, 0, 0);
			fontNormalBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_normal, 0, 0);
			fontSmallBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_small, 0, 0);
		}
		if (FONT_SIZE == 2) {
			fontBigBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_big, 0, 0);
			fontNormalBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_normal_press, 0, 0);
			fontSmallBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_small, 0, 0);
		}
		if (FONT_SIZE == 3) {
			fontBigBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_big, 0, 0);
			fontNormalBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_normal, 0, 0);
			fontSmallBtn.setCompoundDrawablesWithIntrinsicBounds(0,
					R.drawable.font_small_press, 0, 0);
		}
	}

	private void initFontSizeSet() {
		fontBigBtn = (Button) this.findViewById(R.id.textsize_big);
		fontNormalBtn = (Button) this.findViewById(R.id.textsize_normal);
		fontSmallBtn = (Button) this.findViewById(R.id.textsize_small);
		setFontSizeSetStyle();
		fontBigBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// FONT_SIZE is updated before the restyle because setFontSizeSetStyle reads that
				// field, not the stored preference under key FontSize.
				Editor editor = sharedPreferences.edit();
				editor.putInt("FontSize", 1);
				FONT_SIZE = 1;
				editor.commit();
				setFontSizeSetStyle();
			}
		});
		fontNormalBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = sharedPreferences.edit();
				editor.putInt("FontSize", 2);
				FONT_SIZE = 2;
				editor.commit();
				setFontSizeSetStyle();
			}
		});
		fontSmallBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Editor editor = sharedPreferences.edit();
				editor.putInt("FontSize", 3);
				FONT_SIZE = 3;
				editor.commit();
				setFontSizeSetStyle();
			}
		});
	}

	/**
	 * Fills the first page from the base-info row in the local database.
	 */
	private void initMoreMenu() {

		Database db = new DatabaseImpl(MainMoreActivity.this
				.getApplicationContext(), null, null, 0);
		BaseInfoBean bean = db.getBaseInfo();

		ImageView logo = (ImageView) MainMoreActivity.this
				.findViewById(R.id.More_Logo);
		String logo_url = bean.getLogo();
		final String logopath = logo_url.substring(
				logo_url.lastIndexOf("/") + 1, logo_url.length());

		final File ImgFile = new File(GlobalVariable.SAVE_PATH + logopath);
		// A cached logo is decoded straight from disk. Otherwise MeThread downloads it to the same
		// path and sets it on this ImageView when done, so later visits find the cache.
		if (ImgFile.exists()) {
			Bitmap bmpDefaultPic = null;
			if (bmpDefaultPic == null) {
				bmpDefaultPic = BitmapFactory.decodeFile(GlobalVariable.SAVE_PATH
						+ logopath, null);
			}
			logo.setImageBitmap(bmpDefaultPic);
		} else {
			MeThread mt = new MeThread(logo_url, logo);
			mt.start();
		}

		Button fontSetBtn = (Button) this.findViewById(R.id.More_FontSet);
		fontSetBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				viewFlipper.setInAnimation(MainMoreActivity.this,
						R.anim.in_righttoleft);
				viewFlipper.setOutAnimation(MainMoreActivity.this,
						R.anim.out_righttoleft);
				viewFlipper.showNext(); // 调用该方法后，将会显示当前显示View的下一个View
				mTitleBar_Back.setVisibility(View.VISIBLE);
				mTitleBar_Title.setText(getString(R.string.font_set_title));
			}
		});
		Button nameBtn = (Button) this.findViewById(R.id.More_Name);
		// The fixed developer prefix string followed by the business name from the database row.
		nameBtn.setText(getString(R.string.app_developers) + bean.getBussname());

		Button shareBtn = (Button) this.findViewById(R.id.More_Share);
		shareBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ShareInfoHandler cancels this dialog when the fetch returns, whether it
				// succeeded or not.
				showRoundProcessDialog(getString(R.string.msg_loading_share_content));
				new ShareInfoThread().start();
			}

		});

		Button checkVersionBtn = (Button) this
				.findViewById(R.id.More_CheckVersion);
		checkVersionBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckUpdateHandler cancels this dialog in each of its three outcomes.
				showRoundProcessDialog(getString(R.string.dialog_checking));
				new CheckUpdateThread().start();
			}
		});

	}

	/**
	 * Empty: all click handling lives in the per-button listeners.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Shown when the version check finds nothing newer; its single button cancels the dialog.
	 */
	public void ShowCustomDialog() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(this, R.style.Theme_CustomDialog);
		View view = layoutInflater.inflate(R.layout.noupdate_dialog, null);
		view.setFocusable(true);
		Button btn = (Button) view.findViewById(R.id.dialog_update_sure);
		btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * On the font page, the back key flips to the first page instead of leaving; on the first page
	 * the base class handles it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTitleBar_Back.getVisibility() == View.VISIBLE) {
				viewFlipper.setInAnimation(MainMoreActivity.this,
						R.anim.in_lefttoright);
				viewFlipper.setOutAnimation(MainMoreActivity.this,
						R.anim.out_lefttoright);
				viewFlipper.showPrevious(); // 调用该方法后，将会显示当前显示View的前一个View
				mTitleBar_Back.setVisibility(View.GONE);
				mTitleBar_Title.setText(getString(R.string.controlbar_more));
			} else {
				super.onKeyDown(keyCode, event);
			}
		}

		// Back presses always return true, so the event counts as consumed. The || short-circuits,
		// so super is not called a second time for back, while other keys go to the base class.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Title-bar and back-button drawables for the three styles; any other STYLE keeps the layout's
	 * own.
	 */
	private void initTitieBarStyle() {
		if (GlobalVariable.STYLE.equals("gray")) {
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_gray);
			mTitleBar_Back
					.setBackgroundResource(R.drawable.selector_titlebar_back_gray);
		}
		if (GlobalVariable.STYLE.equals("white")) {
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_white);
			mTitleBar_Back
					.setBackgroundResource(R.drawable.selector_titlebar_back_white);
		}
		if (GlobalVariable.STYLE.equals("red")) {
			mTitleBarBg.setBackgroundResource(R.drawable.titlebar_bg_red);
			mTitleBar_Back
					.setBackgroundResource(R.drawable.selector_titlebar_back_red);
		}
	}

	private void initBgStyle() {
		if (GlobalVariable.STYLE.equals("gray")) {
			mLinearLayoutBg.setBackgroundResource(R.drawable.bg_gray);
		}
		if (GlobalVariable.STYLE.equals("white")) {
			mLinearLayoutBg.setBackgroundResource(R.drawable.bg_white);
		}
		if (GlobalVariable.STYLE.equals("red")) {
			mLinearLayoutBg.setBackgroundResource(R.drawable.bg_red);
		}
	}

	/**
	 * The result does not come back as an activity result but as the broadcast that AuthReceiver
	 * handles. The target string is passed through as given.
	 */
	private void auth(String clientId, String target) {
		Intent intent = new Intent(this, TAuthView.class);
		intent.putExtra("client_id", clientId);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before initQQLogin has registered the
		// receiver.
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	private void registerIntentReceivers() {
		// One receiver per activity instance, listening for the auth browser action.
		this.receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		// From API level 33 the export flag can be given; not exported limits delivery to
		// broadcasts from this app and the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * Called from the open-id step on the UI thread. It is queued before userInfo is even
	 * requested, so the profile step reads the new id.
	 */
	public void setOpenIdText(String txt) {
		this.mOpenId = txt;
	}

	/**
	 * True only when the token, app id and open id are all non-null and non-empty; an empty string
	 * counts as absent.
	 */
	public boolean satisfyConditions() {
		if (mAccessToken == null || mAppid == null || mOpenId == null
				|| mAccessToken.equals("") || mAppid.equals("")
				|| mOpenId.equals("")) {
			return false;
		}
		return true;
	}

	/**
	 * Only PROGRESS builds a dialog, and any other id returns null. showDialog and dismissDialog
	 * manage it by id, so every login step shares this one instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog)
					.setMessage(getString(R.string.msg_loading_wait));
			break;
		default:
			break;
		}
		return dialog;
	}

	/**
	 * The message sits in a ScrollView so long text can scroll inside the dialog.
	 */
	public void showMessage(String title, String msg) {
		Dialog dialog = new Dialog(this);
		ScrollView rootView = new ScrollView(this);
		TextView view = new TextView(this);
		view.setText(msg);
		rootView.addView(view);
		dialog.setContentView(rootView);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Handles the login result broadcast. Each step after the token is an asynchronous Tencent
	 * Open API call, and its view work is posted back with runOnUiThread.
	 */
	public class AuthReceiver extends BroadcastReceiver {
		private static final String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			final String access_token = exts.getString("access_token"); // 获取到access_token
			String expires_in = exts.getString("expires_in"); // access_token的有效期
			String error = exts.getString("error"); // 错误返回值
			String error_description = exts.getString("error_description"); // 错误描述

			// Only a broadcast that carries an access_token starts the chain: store the token,
			// show the progress dialog, then ask for the open id.
			if (access_token != null) {
				// 保存access_token
				mAccessToken = access_token;
				showDialog(PROGRESS);
				// get openid
				TencentOpenAPI.openid(access_token,
						new com.tencent.tauth.http.Callback() {
							@Override
							public void onSuccess(final Object obj) {
								// Hides the dialog and records the open id that the profile and
								// share calls below also use.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog(PROGRESS);
										setOpenIdText(((OpenId) obj).getOpenId());
									}
								});
								// get userInfo, and share below, once the open id that they ask for has come
								TencentOpenAPI.userInfo(access_token, mAppid, ((OpenId) obj).getOpenId(),
										new com.tencent.tauth.http.Callback() {
											@Override
											public void onSuccess(final Object obj) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissDialog(PROGRESS);
														// 获取到用户资料
														// 下载头像30*30
														String str = obj.toString();
														// The profile object is parsed as text. The nickname
														// is what lies between the 9-character marker
														// nickname: and icon_30:, and the avatar URL is what
														// lies between the 8-character icon_30: and
														// icon_50:. For nickname:Ann,icon_30:u,icon_50: that
														// gives "Ann," and "u,", separators kept. A missing
														// marker makes indexOf return -1 and substring
														// throw.
														String nickname = str.substring(
																str.indexOf("nickname:") + 9,
																str.indexOf("icon_30:"));
														String figureurl = str.substring(
																str.indexOf("icon_30:") + 8,
																str.indexOf("icon_50:"));
														// Any literal text null in the avatar URL is
														// replaced by the open id.
														if (mOpenId != null) {
															figureurl = figureurl.replace(
																	"null", mOpenId);
														}
														// Gender, vip and level are sent as fixed values,
														// not taken from the profile.
														String gender = "1";
														Map<String, String> parmas = new HashMap<String, String>();
														parmas.put("openid", mOpenId);
														parmas.put("nickname", nickname);
														parmas.put("figureurl", figureurl);
														parmas.put("gender", gender);
														parmas.put("vip", "1");
														parmas.put("level", "1");
														parmas.put("product_id", product_id);
														parmas.put("os", "android");
														// MD5 over the salt, open id, avatar URL, the number
														// 11 appended as the text 11, the product id and the
														// os name, joined with no separators. Changing the
														// order or any of these values changes the digest.
														parmas.put(
																"verify",
																MD5.toMD5("YOUR_VERIFY_SALT"
																		+ mOpenId + figureurl
																		+ 11 + product_id
																		+ "android"));
														// posted off the UI thread, where no network call may run
														new Thread() {
															public void run() {
																SimpleHttpPost.doPost(
																		"http://api.service.example/v1/user/save_user.xml",
																		parmas, "utf-8");
															}
														}.start();

														// Downloads the avatar to SAVE_PATH/appid; QQHandler
														// then decodes it into QQ_HEAD and swaps the login
														// button for the avatar.
														QQThread qqThread = new QQThread(
																figureurl);
														qqThread.start();
													}
												});
											}

											// A failed profile call hides the dialog and passes
											// the library's message to TDebug.
											@Override
											public void onFail(int ret, final String msg) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														dismissDialog(PROGRESS);
														TDebug.msg(msg, getApplicationContext());
													}
												});
											}
										});

								// 分享
								GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();

								// This runs right after userInfo is requested, without waiting for
								// its result. A failed share-info fetch leaves bean null and skips
								// the share.
								QQShareBean bean = null;
								try {
									bean = getDataFromNetWork.getQQShareInfo();
								} catch (Exception e) {
									e.printStackTrace();
								}

								if (bean != null) {
									Bundle bundle = new Bundle();
									bundle.putString("title", bean.getTitle());
									bundle.putString("url", bean.getUrl());
									bundle.putString("comment", bean.getComment());
									bundle.putString("summary", bean.getSummary());
									bundle.putString("images", bean.getImages());

									// Either outcome only dismisses the dialog; no share result is
									// shown.
									TencentOpenAPI.addShare(access_token, mAppid, ((OpenId) obj).getOpenId(),
											bundle, new com.tencent.tauth.http.Callback() {
												@Override
												public void onSuccess(final Object obj) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dismissDialog(PROGRESS);
														}
													});
												}

												@Override
												public void onFail(int ret, final String msg) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															dismissDialog(PROGRESS);
														}
													});
												}
											});
								}

							}

							// Without an open id none of the later steps run; the dialog is hidden
							// and the message goes to TDebug.
							@Override
							public void onFail(int ret, final String msg) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dismissDialog(PROGRESS);
										TDebug.msg(msg, getApplicationContext());
									}
								});
							}
						});
			}
		}
	}

	/**
	 * Downloads the avatar in 1 KB chunks to SAVE_PATH/mAppid, replacing any earlier file, then
	 * posts DOWN_OVER so QQHandler decodes it.
	 */
	class QQThread extends Thread {
		private String imgurl;
		private QQHandler qQHandler;

		private QQThread(String imgurl) {
			this.imgurl = imgurl;
		}

		@Override
		public void run() {
			// Nothing prepares a looper on this new thread, so myLooper is null and the main
			// looper is used. The handler therefore runs where it may touch views.
			if (Looper.myLooper() != null)
				qQHandler = new QQHandler(Looper.myLooper());
			else
				qQHandler = new QQHandler(Looper.getMainLooper());
			qQHandler.removeMessages(PROGRESS);
			try {
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获取图片响应的输入流对象
				InputStream is = conn.getInputStream();
				// mkdir creates only the last directory level; its parent must already exist.
				File file = new File(GlobalVariable.SAVE_PATH);
				if (!file.exists()) {
					file.mkdir();
				}

				String ImgFilePath = GlobalVariable.SAVE_PATH + "/" + mAppid;
				File ImgFile = new File(ImgFilePath);
				FileOutputStream fos = new FileOutputStream(ImgFile);
				int count = 0;
				// 创建一个字节数组作为本地图片数据的临时缓冲
				byte imgBuffer[] = new byte[1024];
				// read returns -1 at end of stream, which posts DOWN_OVER and leaves the loop.
				// FileOutputStream writes without buffering, so every byte is on disk before close
				// runs. DOWN_UPDATE goes out per chunk, and QQHandler ignores it.
				do {
					int numread = is.read(imgBuffer);
					count += numread;
					if (numread <= 0) {
						Message msg = qQHandler.obtainMessage(DOWN_OVER, 0, 0,
								null);
						qQHandler.sendMessage(msg);
						break;
					}
					Message msg = qQHandler.obtainMessage(DOWN_UPDATE, 0, 0,
							null);
					qQHandler.sendMessage(msg);
					// 将图象数据写入本地sd卡中的文件
					fos.write(imgBuffer, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the main looper by QQThread, so handleMessage may change views.
	 */
	class QQHandler extends Handler {
		public QQHandler(Looper looper) {
			super(looper);
		}

		public QQHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OVER:
				QQ_HEAD = null;
				// Decodes at full resolution (sample size 1) before scaling.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = 1;
				QQ_HEAD = BitmapFactory.decodeFile(GlobalVariable.SAVE_PATH
						+ "/" + mAppid, options);
				if (QQ_HEAD != null) {
					// Scales to 30 px per 320 of screen width and 30 per 480 of height, with
					// integer division. A 720x1280 screen gives 67x80, since 720*30/320 = 67.5
					// drops to 67.
					QQ_HEAD = Bitmap.createScaledBitmap(QQ_HEAD, screenWidth
							* 30 / 320, screenHeight * 30 / 480, false);
				}
				// A missing or undecodable file falls back to showing the login button.
				if (QQ_HEAD == null) {
					loginBtn.setVisibility(Button.VISIBLE);
					headBtn.setVisibility(Button.GONE);
				} else {
					headBtn.setImageBitmap(QQ_HEAD);
					loginBtn.setVisibility(Button.GONE);
					headBtn.setVisibility(Button.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/** ViewFlipper **/
	public static final int FLIP_INTERVAL = 200;

	// ViewFlipper
	private ViewFlipper viewFlipper;

	/** QQ API **/
	private AuthReceiver receiver;
	/**
	 * Set by the open-id step and read when building the profile post and its checksum.
	 */
	public String mOpenId;
	/**
	 * Sent as client_id on login and reused as the avatar's cache file name.
	 */
	public String mAppid = "YOUR_QQ_APP_ID";
	public String mAccessToken;
	/**
	 * Passed to TAuthView as the callback.
	 */
	private static final String CALLBACK = "tencentauth://auth.qq.com";
	/**
	 * Comma-separated permissions requested at login.
	 */
	private String scope = "get_user_info,add_share";
	// 线程中断标志
	private boolean interceptFlag = false;
	/**
	 * what values of the download messages; the handlers act only on DOWN_OVER.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	/**
	 * Dialog id used by onCreateDialog, showDialog and dismissDialog.
	 */
	public static final int PROGRESS = 0;
	// 请求开启相册的请求码
	public static final int REQUEST_PICK_PICTURE = 1001;

	/**
	 * Fetches the share text off the UI thread and posts what 1 with the text, or with null on
	 * failure, so the handler closes the dialog either way.
	 */
	class ShareInfoThread extends Thread {
		private ShareInfoHandler shareInfoHandler;

		@Override
		public void run() {
			if (Looper.myLooper() != null)
				shareInfoHandler = new ShareInfoHandler(Looper.myLooper());
			else
				shareInfoHandler = new ShareInfoHandler(Looper.getMainLooper());
			shareInfoHandler.removeMessages(0);
			GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
			String shareContent = null;
			try {
				shareContent = getDataFromNetWork.getShareInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = shareInfoHandler.obtainMessage(1, 0, 0, shareContent);
			shareInfoHandler.sendMessage(msg);
		}
	}

	class ShareInfoHandler extends Handler {

		public ShareInfoHandler(Looper looper) {
			super(looper);
		}

		public ShareInfoHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Cancelled first, so it closes whether the share chooser opens or the error path
				// runs.
				dialog.cancel();
				// no share text came: the fetch failed
				if (msg.obj == null) {
					networkExption();
					break;
				}
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, "");
				intent.putExtra(Intent.EXTRA_TEXT, msg.obj.toString());
				// The chooser lets the user pick the receiving app and is titled with this
				// activity's title.
				startActivity(Intent.createChooser(intent, getTitle()));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Compares the stored program version with the server's and posts 1 (newer exists), 2 (up to
	 * date) or 3 (fetch failed).
	 */
	class CheckUpdateThread extends Thread {
		private CheckUpdateHandler checkUpdateHandler;

		@Override
		public void run() {
			if (Looper.myLooper() != null)
				checkUpdateHandler = new CheckUpdateHandler(Looper.myLooper());
			else
				checkUpdateHandler = new CheckUpdateHandler(
						Looper.getMainLooper());
			checkUpdateHandler.removeMessages(0);
			GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
			BaseInfoBean newBaseInfoBean = null;
			try {
				newBaseInfoBean = getDataFromNetWork.getBaseInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Database db = new DatabaseImpl(MainMoreActivity.this
					.getApplicationContext(), null, null, 0);
			BaseInfoBean curBaseInfoBean = db.getBaseInfo();
			// Versions compare as decimal numbers: stored 1.2 against server 1.10 parses to 1.2
			// and 1.1, so no update is found. A non-numeric version throws NumberFormatException
			// on this thread, and no message is posted.
			if (newBaseInfoBean == null) {
				// the fetch failed: there is no version to compare
				checkUpdateHandler.sendEmptyMessage(3);
			} else if (Double.parseDouble(curBaseInfoBean.getProVersion()) < Double
					.parseDouble(newBaseInfoBean.getProVersion())) {
				// Only the version is copied into the stored bean; every other field, the update
				// URL included, stays as stored.
				curBaseInfoBean
						.setProVersion(newBaseInfoBean.getProVersion());
				Message msg = checkUpdateHandler.obtainMessage(1, 0, 0,
						curBaseInfoBean);
				checkUpdateHandler.sendMessage(msg);
			} else {
				Message msg = checkUpdateHandler.obtainMessage(2, 0, 0,
						curBaseInfoBean);
				checkUpdateHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Bound to the main looper by CheckUpdateThread, so it can show dialogs.
	 */
	class CheckUpdateHandler extends Handler {

		public CheckUpdateHandler(Looper looper) {
			super(looper);
		}

		public CheckUpdateHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.cancel();
				BaseInfoBean bean = (BaseInfoBean) msg.obj;
				// The second argument is the update URL's last path segment: .../files/app-2.apk
				// gives app-2.apk.
				UpdateManager mUpdateManager = new UpdateManager(
						MainMoreActivity.this, bean.getUpdateUrl(), bean
								.getUpdateUrl().substring(
										bean.getUpdateUrl().lastIndexOf("/") + 1,
										bean.getUpdateUrl().length()));
				mUpdateManager.checkUpdateInfo();
				Database db = new DatabaseImpl(MainMoreActivity.this
						.getApplicationContext(), null, null, 0);
				// The bean carrying the new version goes to addToBaseInfo right after the update
				// flow starts.
				db.addToBaseInfo(bean);
				break;
			case 2:
				dialog.cancel();
				ShowCustomDialog();
				break;
			case 3:
				dialog.cancel();
				networkExption();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs the same download loop as QQThread, but names the file by the URL's last segment. Every
	 * message carries obj, the file name and the target ImageView, so MeHandler knows what to
	 * decode and where to show it.
	 */
	class MeThread extends Thread {
		private String imgurl;
		Object[] obj = new Object[2];
		private MeHandler meHandler;

		private MeThread(String imgurl, ImageView item_headpic) {
			this.imgurl = imgurl;
			obj[0] = this.imgurl.substring(this.imgurl.lastIndexOf("/") + 1,
					this.imgurl.length());
			obj[1] = item_headpic;
		}

		@Override
		public void run() {
			if (Looper.myLooper() != null)
				meHandler = new MeHandler(Looper.myLooper());
			else
				meHandler = new MeHandler(Looper.getMainLooper());
			meHandler.removeMessages(PROGRESS);
			try {
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 获取图片响应的输入流对象
				InputStream is = conn.getInputStream();
				File file = new File(GlobalVariable.SAVE_PATH);
				if (!file.exists()) {
					file.mkdir();
				}

				// No separator is added, matching the cache path that initMoreMenu checks, so the
				// next visit finds this file.
				String ImgFilePath = GlobalVariable.SAVE_PATH + obj[0];
				File ImgFile = new File(ImgFilePath);
				FileOutputStream fos = new FileOutputStream(ImgFile);
				int count = 0;
				// 创建一个字节数组作为本地图片数据的临时缓冲
				byte imgBuffer[] = new byte[1024];
				do {
					int numread = is.read(imgBuffer);
					count += numread;
					if (numread <= 0) {
						Message msg = meHandler.obtainMessage(DOWN_OVER, 0, 0,
								obj);
						meHandler.sendMessage(msg);
						break;
					}
					Message msg = meHandler.obtainMessage(DOWN_UPDATE, 0, 0,
							obj);
					meHandler.sendMessage(msg);
					// 将图象数据写入本地sd卡中的文件
					fos.write(imgBuffer, 0, numread);
				} while (!interceptFlag);
				fos.close();
				is.close();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Bound to the main looper by MeThread, so it can set images on views.
	 */
	class MeHandler extends Handler {
		public MeHandler(Looper looper) {
			super(looper);
		}

		public MeHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OVER:
				// The file name and the ImageView come from the message, not from fields, so any
				// MeThread's result reaches its own view.
				Object[] o = (Object[]) msg.obj;
				Bitmap bmpDefaultPic = null;
				if (bmpDefaultPic == null) {
					bmpDefaultPic = BitmapFactory
							.decodeFile(GlobalVariable.SAVE_PATH + o[0], null);
				}
				ImageView iv = (ImageView) o[1];
				// A failed decode passes null here, which clears the image.
				iv.setImageBitmap(bmpDefaultPic);
				break;
			default:
				break;
			}
		}
	};

}
