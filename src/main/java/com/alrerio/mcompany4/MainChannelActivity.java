/*
 * Shows a themed list of channels read from a local database and, when a row is picked, slides a
 * ViewFlipper over to a WebView that opens that channel's page, using a stored copy of the HTML
 * when the database has one. After each page finishes, injected script sends the page markup
 * through the "js" bridge into CurArticleContent. A delayed worker thread then posts the URL to a
 * Handler on the UI thread, which saves that markup as a favourite if the view still shows the
 * same URL. BACK_URLS records the pages visited inside the WebView, so the title-bar back button
 * can step back one page or return to the list. A Tencent login started from the title bar returns
 * its access token by broadcast; this triggers open-id, user-info and share calls, posts the
 * user's profile to a server and downloads the avatar into QQ_HEAD.
 */
package com.alrerio.mcompany4;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alrerio.adapter.Channel_ListViewAdapter;
import com.alrerio.bean.QQShareBean;
import com.alrerio.common.network.GetDataFromNetWork;
import com.alrerio.common.network.SimpleHttpPost;
import com.alrerio.common.sqlite.Database;
import com.alrerio.common.sqlite.DatabaseImpl;
import com.alrerio.common.sqlite.FavoriteBean;
import com.alrerio.common.util.GlobalVariable;
import com.alrerio.common.util.MD5;
import com.alrerio.common.util.Utils;
import com.tencent.tauth.TAuthView;
import com.tencent.tauth.TencentOpenAPI;
import com.tencent.tauth.bean.OpenId;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainChannelActivity extends BaseActivity<Object> implements View.OnClickListener {

	private ViewFlipper viewFlipper;
	private ListView mChannelListView;
	private ArrayList<HashMap<String, Object>> mChannelList;
	private Channel_ListViewAdapter mChannelAdapter = null;
	private WebView mWebView;
	private WebSettings webSettings;
	private TextView mTitleBar_Title;
	Button mTitleBar_Back;
	RelativeLayout mTitleBarBg;
	LinearLayout mLinearLayoutBg;
	Button loginBtn;
	ImageView headBtn;

	/**
	 * Holds the last markup sent through the bridge. The literal "android-content-is-null" marks
	 * "nothing captured": addToFavorite and reloadWebViewAbove11 refuse content containing it, and
	 * AddToFavoriteHandler puts it back after each save.
	 */
	String CurArticleContent = "android-content-is-null";
	private boolean isReloading = false;
	private boolean isLoadingCache = false;
	private boolean isCommanCycle = true;
	/**
	 * Raised in onPageFinished when a save thread is started for a page not yet stored, and
	 * lowered by AddToFavoriteHandler. While it is true, reaching 100% progress does not reveal
	 * the WebView, so the spinner stays up until the save step has run.
	 */
	private boolean isCaching = false;
	private boolean isOnError = false;

	int version = 0;

	/**
	 * The pages visited in the WebView, oldest first. The last entry is the current page and the
	 * entry before it is where the title-bar back button goes.
	 */
	private ArrayList<String> BACK_URLS = new ArrayList<String>();

	/**
	 * Login parameters that auth hands to TAuthView. mAppid also names the file the avatar is
	 * downloaded to, and it feeds the user-info and share calls.
	 */
	private static final String CALLBACK = "tencentauth://auth.qq.com";
	public String mAppid = "YOUR_QQ_APP_ID";
	public String mAccessToken;
	public String mOpenId;
	private String scope = "get_user_info,add_share";

	private AuthReceiver receiver;

	/**
	 * Message codes QQThread sends for each chunk it reads and at the end of the stream; QQHandler
	 * acts only on DOWN_OVER.
	 */
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;
	public static final int REQUEST_PICK_PICTURE = 1001;

	ProgressBar loading_progressBar;

	/**
	 * Dialog id that onCreateDialog turns into a ProgressDialog; it is shown while the Tencent
	 * calls run and dismissed by each of their callbacks.
	 */
	public static final int PROGRESS = 0;

	public static final int FLIP_INTERVAL = 50;

	private boolean interceptFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		version = Integer.parseInt(Build.VERSION.SDK);

		String url = getIntent().getStringExtra("url");
		String title = getIntent().getStringExtra("title");

		// A "url" extra other than "channel" opens a page straight away. The font size is appended
		// with "&", so the extra is expected to carry a query already: "…?id=7" with FONT_SIZE 16
		// becomes "…?id=7&fontsize=16".
		if (url != null && !url.equals("channel")) {
			BACK_URL = url + "&fontsize=" + FONT_SIZE;
		}

		// Android requires requestWindowFeature to be called before setContentView, otherwise it
		// throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_channel);

		mTitleBarBg = (RelativeLayout) this.findViewById(R.id.TitleBar);
		mTitleBar_Title = (TextView) this.findViewById(R.id.TitleBar_Title);
		if (title != null && !title.equals("") && !title.equals("channel")) {
			mTitleBar_Title.setText(title);
		} else {
			mTitleBar_Title.setText(getString(R.string.controlbar_channel));
		}
		mTitleBar_Back = (Button) this.findViewById(R.id.TitleBar_Back);
		mTitleBar_Back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With more than one entry there is an earlier page to go back to. The code loads
				// the second-to-last entry, then drops the last one so the loaded page is on top.
				// For example, [A,B,C] loads B and leaves [A,B].
				if (BACK_URLS.size() > 1) {
					if (version < 11) {
						reloadWebViewAbove11(BACK_URLS
								.get(BACK_URLS.size() - 2));
					} else {
						reloadWebViewAbove11(BACK_URLS
								.get(BACK_URLS.size() - 2));
					}
					BACK_URLS.remove(BACK_URLS.size() - 1);
					BaseActivity.isBack = 0;
				} else {
					// With zero or one entry, back leaves the page view instead: the list is
					// emptied, the flipper slides back to the channel list and the default title
					// returns.
					BACK_URLS.clear();
					viewFlipper.setInAnimation(MainChannelActivity.this,
							R.anim.in_lefttoright);
					viewFlipper.setOutAnimation(MainChannelActivity.this,
							R.anim.out_lefttoright);
					viewFlipper.showPrevious();
					mTitleBar_Back.setVisibility(View.GONE);
					mTitleBar_Title.setText(getString(R.string.controlbar_channel));
				}
			}
		});
		// Applies the theme drawables. initQQLogin below also registers the broadcast receiver
		// that onDestroy checks for and unregisters.
		initTitieBarStyle();

		mLinearLayoutBg = (LinearLayout) this
				.findViewById(R.id.LinearLayout_Bg);
		initBgStyle();

		initQQLogin();

		viewFlipper = (ViewFlipper) this.findViewById(R.id.Channel_ViewFlipper);
		viewFlipper.setFlipInterval(FLIP_INTERVAL);

		initListView();
		if (version < 11) {
			initWebViewAboveSDK11();
		} else {
			initWebViewAboveSDK11();
		}

		// JavaScript has to be on for the ShowSource call injected in onPageFinished and for pages
		// to call ShowImg.
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		// The channel list is read off the UI thread. MyChannelThread always posts exactly one
		// status message, and the main-looper handler acts on it.
		new MyChannelThread().start();

		// A direct URL skips the list. Because BACK_URLS is not seeded here, it stays empty until
		// a link is followed, so pressing back on this first page returns to the list.
		if (url != null && !url.equals("channel")) {
			viewFlipper.setInAnimation(MainChannelActivity.this,
					R.anim.in_righttoleft);
			viewFlipper.setOutAnimation(MainChannelActivity.this,
					R.anim.out_righttoleft);
			viewFlipper.showNext();
			mTitleBar_Back.setVisibility(View.VISIBLE);
			if (version < 11) {
				reloadWebViewAbove11(url + "&fontsize=" + FONT_SIZE);
			} else {
				reloadWebViewAbove11(url + "&fontsize=" + FONT_SIZE);
			}
		}
	}

	/**
	 * Shows the login button while QQ_HEAD is null, otherwise shows the avatar. Either one starts
	 * auth, and QHandler swaps them once an avatar has been downloaded.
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
			loginBtn.setVisibility(View.VISIBLE);
			headBtn.setVisibility(View.GONE);
		} else {
			headBtn.setImageBitmap(QQ_HEAD);
			loginBtn.setVisibility(View.GONE);
			headBtn.setVisibility(View.VISIBLE);
		}

		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				auth(mAppid, "_slef");
			}
		});

		headBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				auth(mAppid, "_slef");
			}
		});

		// Must run here, because onDestroy unregisters only when receiver is non-null.
		registerIntentReceivers();
	}

	@Override
	protected void onResume() {
		// Each time the activity comes forward, JavaScript is re-enabled and the WebView's own
		// history and cache are cleared. Stored pages still come from the database, not from this
		// cache.
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		mWebView.clearHistory();
		mWebView.clearCache(true);
		super.onResume();
	}

	/**
	 * Looks up the exact URL, including its fontsize parameter, among the favourites. Stored
	 * content is rendered only if it is non-null, non-empty and free of the marker, with the URL
	 * as base so relative links resolve. Any other case, including no row at all, loads from the
	 * network.
	 */
	private void reloadWebViewAbove11(String url) {
		Database db = new DatabaseImpl(MainChannelActivity.this, null, null, 0);
		FavoriteBean bean = db.getFavoriteByUrl(url);

		if (bean != null) {
			if (bean.getContent() != null
					&& bean.getContent().indexOf("android-content-is-null") < 0
					&& !bean.getContent().equals("")) {
				mWebView.loadDataWithBaseURL(url, bean.getContent(),
						"text/html", "utf-8", null);
			} else {
				mWebView.loadUrl(url);
			}
		} else {
			mWebView.loadUrl(url);
		}

	}

	private void reloadWebViewBelow11(String url) {
		Database db = new DatabaseImpl(MainChannelActivity.this, null, null, 0);
		FavoriteBean bean = db.getFavoriteByUrl(url);

		isReloading = true;

		if (bean != null) {
			if (bean.getContent() != null
					&& bean.getContent().indexOf("android-content-is-null") < 0
					&& !bean.getContent().equals("")) {
				mWebView.loadDataWithBaseURL(url, bean.getContent(),
						"text/html", "utf-8", null);
			} else {
				mWebView.loadUrl(url);
			}
		} else {
			mWebView.loadUrl(url);
		}

	}

	/**
	 * Runs on MyChannelThread. Any exception it throws becomes a CODE_EXCEPTION message there.
	 */
	private void initData() throws Exception {

		Database db = new DatabaseImpl(MainChannelActivity.this, null, null, 0);
		mChannelList = db.getChannelList();
	}

	private void initListView() {
		mChannelListView = (ListView) this.findViewById(R.id.Channel_ListView);
		mChannelListView.setOnItemClickListener(new ChannelItemClickListener());
	}

	private void initWebViewAboveSDK11() {
		loading_progressBar = (ProgressBar) this
				.findViewById(R.id.loading_process_dialog_progressBar);

		mWebView = (WebView) this.findViewById(R.id.Channel_WebView);
		// Colour 0 is fully transparent, so the themed layout background shows through the page.
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient() {
			// Every page start hides the view behind the spinner. The view comes back through
			// onProgressChanged at 100%, or through AddToFavoriteHandler once a save has run.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading_progressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);
			}

			// Each link that does not contain "tel:" is loaded here, either from the stored copy
			// or from the network, and recorded for back navigation. Returning true stops the
			// WebView from loading it a second time. A "tel:" link also returns true, so nothing
			// at all is loaded for it.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.contains("tel:")) {
					Database db = new DatabaseImpl(MainChannelActivity.this,
							null, null, 0);
					FavoriteBean bean = db.getFavoriteByUrl(url);
					if (bean == null) {
						view.loadUrl(url);
					} else {
						view.loadDataWithBaseURL(url, bean.getContent(),
								"text/html", "utf-8", null);
					}

					// The contains check keeps a page already in the list from being appended
					// again when it is revisited.
					if (!BACK_URLS.contains(url)) {
						BACK_URLS.add(url);
					}

					BaseActivity.isBack = 1;
				}

				return true;
			}

			// On a load error, the spinner and the view are hidden, the WebView is replaced by an
			// empty document and a toast reports that no data could be fetched.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				loading_progressBar.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);

				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);

				Toast.makeText(MainChannelActivity.this,
						getString(R.string.NoWebDataExption), Toast.LENGTH_LONG)
						.show();
			}

			public void onPageFinished(final WebView view, final String url) {
				// hand the rendered page source to ShowSource so it can be cached
				view.loadUrl("javascript:window.js.ShowSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				// about:blank and URLs already stored are not saved again. isCaching is raised
				// only when a save thread is actually started.
				if (!url.equals("about:blank")) {
					Database db = new DatabaseImpl(MainChannelActivity.this,
							null, null, 0);
					FavoriteBean bean = db.getFavoriteByUrl(url);
					if (bean == null) {
						isCaching = true;
						new AddToFavoriteThread(view, url).start();
					}
				}
				super.onPageFinished(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Only reveals the page when no save is pending; otherwise AddToFavoriteHandler
				// does it after the save.
				if (newProgress == 100 && !isCaching) {
					loading_progressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				super.onReceivedTitle(view, titleStr.trim());
			}
		});

		// Exposed to pages as window.js. ShowSource stores the markup for addToFavorite, and
		// ShowImg opens MainPhotoActivity with the given "photos" string. WebView calls these
		// methods on its own background thread, not on the UI thread.
		mWebView.addJavascriptInterface(new Object() {
			// From API 17 on, only methods with this annotation can be reached from JavaScript.
			@JavascriptInterface
			public void ShowSource(String html) {
				CurArticleContent = html;
			}

			@JavascriptInterface
			public void ShowImg(String photos) {
				Intent mainIntent = new Intent();
				mainIntent.putExtra("photos", photos);
				mainIntent.setClass(MainChannelActivity.this,
						MainPhotoActivity.class);
				startActivity(mainIntent);
			}
		}, "js");
	}

	private void initWebViewBelowSDK11() {
		loading_progressBar = (ProgressBar) this
				.findViewById(R.id.loading_process_dialog_progressBar);

		mWebView = (WebView) this.findViewById(R.id.Channel_WebView);
		mWebView.setBackgroundColor(0);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loading_progressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				Log.i("ZMW", "onPageStarted:" + url);

				isCommanCycle = true;

				isOnError = false;

				if (url.contains("tel:")) {
					view.stopLoading();
				} else {
					if (isReloading || isLoadingCache) {
						super.onPageStarted(view, url, favicon);
						return;
					}

					Database db = new DatabaseImpl(MainChannelActivity.this,
							null, null, 0);
					FavoriteBean bean = db.getFavoriteByUrl(url);

					if (bean != null) {
						isLoadingCache = true;
						view.stopLoading();
						try {
							Thread.currentThread().sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						view.loadDataWithBaseURL(url, bean.getContent(),
								"text/html", "utf-8", null);
						isCommanCycle = false;
					}

					if (!BACK_URLS.contains(url) && !url.equalsIgnoreCase("about:blank")) {
						BACK_URLS.add(url);
					}

					BaseActivity.isBack = 1;
				}
			}

			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.i("ZMW", "shouldOverrideUrlLoading:" + url);
				if (!url.contains("tel:")) {
					Database db = new DatabaseImpl(MainChannelActivity.this,
							null, null, 0);
					FavoriteBean bean = db.getFavoriteByUrl(url);
					if (bean == null) {
						view.loadUrl(url);
					} else {
						view.loadDataWithBaseURL(url, bean.getContent(),
								"text/html", "utf-8", null);
					}

					BaseActivity.isBack = 1;
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("ZMW", "onReceivedError:" + isOnError);
				isOnError = true;

				if (isReloading || !isLoadingCache) {
					isLoadingCache = true;
					mWebView.loadDataWithBaseURL(null, "", "text/html",
							"utf-8", null);

					Toast.makeText(MainChannelActivity.this,
							getString(R.string.NoWebDataExption),
							Toast.LENGTH_LONG).show();
				}

				isReloading = false;

				loading_progressBar.setVisibility(View.GONE);
				mWebView.setVisibility(View.GONE);
			}

			public void onPageFinished(final WebView view, final String url) {
				if (isCommanCycle || isReloading) {
					isLoadingCache = false;
					isReloading = false;
				}
				// hand the rendered page source to ShowSource so it can be cached
				view.loadUrl("javascript:window.js.ShowSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
				if (!url.equals("about:blank")) {
					Database db = new DatabaseImpl(MainChannelActivity.this,
							null, null, 0);
					FavoriteBean bean = db.getFavoriteByUrl(url);
					if (bean == null) {
						isCaching = true;
						new AddToFavoriteThread(view, url).start();
					}
				}
				super.onPageFinished(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					Log.i("ZMW", "onProgressChanged:" + isOnError);
					if (!isCaching) {
						loading_progressBar.setVisibility(View.GONE);
						mWebView.setVisibility(View.VISIBLE);
					}
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				super.onReceivedTitle(view, titleStr.trim());
			}
		});

		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void ShowSource(String html) {
				CurArticleContent = html;
			}

			@JavascriptInterface
			public void ShowImg(String photos) {
				Intent mainIntent = new Intent();
				mainIntent.putExtra("photos", photos);
				mainIntent.setClass(MainChannelActivity.this,
						MainPhotoActivity.class);
				startActivity(mainIntent);
			}
		}, "js");
	}

	/**
	 * Runs on MyChannelThread and only builds the adapter; MyChannelHandler attaches it on the UI
	 * thread. A STYLE other than these three values leaves mChannelAdapter as it was.
	 */
	private void initializeMyChannelAdapter() throws Exception {
		if (GlobalVariable.STYLE.equals("gray")) {
			mChannelAdapter = new Channel_ListViewAdapter(
					MainChannelActivity.this, mChannelList,
					R.layout.listview_item_channel_gray);
		}
		if (GlobalVariable.STYLE.equals("white")) {
			mChannelAdapter = new Channel_ListViewAdapter(
					MainChannelActivity.this, mChannelList,
					R.layout.listview_item_channel_white);
		}
		if (GlobalVariable.STYLE.equals("red")) {
			mChannelAdapter = new Channel_ListViewAdapter(
					MainChannelActivity.this, mChannelList,
					R.layout.listview_item_channel_red);
		}
	}

	/**
	 * Saves only when markup was captured and the current URL contains one of three host names at
	 * an index above 0, which any URL with a scheme meets. The bean gets the page title, URL, a
	 * timestamp and the markup, and the database's result is returned; every other case returns
	 * false.
	 */
	private boolean addToFavorite() {
		if (CurArticleContent != null
				&& CurArticleContent.indexOf("android-content-is-null") < 0
				&& !CurArticleContent.equals("")) {
			String url = mWebView.getUrl();
			if (url.indexOf("newsportal.example") > 0
					|| url.indexOf("newsportal-cn.example") > 0
					|| url.indexOf("newsportal-net.example") > 0) {
				Database db = new DatabaseImpl(MainChannelActivity.this, null,
						null, 0);

				FavoriteBean bean = new FavoriteBean();
				bean.setTitle(mWebView.getTitle());
				bean.setUrl(url);
				bean.setAddtime(Utils.getSystemTime("yyyy-MM-dd hh:mm:ss"));
				bean.setContent(CurArticleContent);
				return db.addToFavorite(bean);
			}
		}
		return false;
	}

	public void onClick(View v) {
	}

	/**
	 * Each row map must hold "ITEM_URL" and "ITEM_TITLE"; a missing key makes toString throw. The
	 * URL with its fontsize parameter becomes the first BACK_URLS entry, so a following link gives
	 * two entries and the back button can return to this page.
	 */
	class ChannelItemClickListener implements AdapterView.OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			HashMap<String, Object> m = mChannelList.get(position);

			String url = m.get("ITEM_URL").toString();

			viewFlipper.setInAnimation(MainChannelActivity.this,
					R.anim.in_righttoleft);
			viewFlipper.setOutAnimation(MainChannelActivity.this,
					R.anim.out_righttoleft);
			viewFlipper.showNext();
			mTitleBar_Back.setVisibility(View.VISIBLE);
			mTitleBar_Title.setText(m.get("ITEM_TITLE").toString());

			BACK_URL = url + "&fontsize=" + FONT_SIZE;

			BACK_URLS.add(BACK_URL);

			if (version < 11) {
				reloadWebViewAbove11(url + "&fontsize=" + FONT_SIZE);
			} else {
				reloadWebViewAbove11(url + "&fontsize=" + FONT_SIZE);
			}
		}
	}

	/**
	 * Hardware back on the page view goes straight to the list, whatever the depth of BACK_URLS,
	 * and empties it. On the list it falls through to super. Back is always reported as handled.
	 * For other keys, short-circuit evaluation calls super exactly once.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mTitleBar_Back.getVisibility() == View.VISIBLE) {
				viewFlipper.setInAnimation(MainChannelActivity.this,
						R.anim.in_lefttoright);
				viewFlipper.setOutAnimation(MainChannelActivity.this,
						R.anim.out_lefttoright);
				viewFlipper.showPrevious();
				mTitleBar_Back.setVisibility(View.GONE);
				mTitleBar_Title.setText(getString(R.string.controlbar_channel));
				BACK_URLS.clear();
			} else {
				super.onKeyDown(keyCode, event);
			}
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * The login result is not returned to this activity directly; it comes back as a
	 * "com.tencent.auth.BROWSER" broadcast caught by AuthReceiver.
	 */
	private void auth(String Appid, String target) {
		Intent intent = new Intent(MainChannelActivity.this, TAuthView.class);
		intent.putExtra("client_id", Appid);
		intent.putExtra("scope", scope);
		intent.putExtra("target", target);
		intent.putExtra("callback", CALLBACK);
		startActivity(intent);
	}

	class AddToFavoriteThread extends Thread {
		private AddToFavoriteHandler addToFavoriteHandler;
		private WebView webView;
		private String url;

		private AddToFavoriteThread(WebView webView, String url) {
			this.webView = webView;
			this.url = url;
		}

		/**
		 * The 1.5 s pause gives the ShowSource callback from onPageFinished time to set
		 * CurArticleContent before the save is attempted.
		 */
		public void run() {
			try {
				sleep(1500l);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			// A plain Thread never prepares a Looper, so myLooper() is null here and the handler
			// is bound to the main looper. handleMessage therefore runs on the UI thread.
			if (Looper.myLooper() != null) {
				addToFavoriteHandler = new AddToFavoriteHandler(
						Looper.myLooper());
			} else {
				addToFavoriteHandler = new AddToFavoriteHandler(
						Looper.getMainLooper());
			}

			addToFavoriteHandler.removeMessages(0);

			// the page is cached on the UI thread, which alone may read the WebView
			Message msg = addToFavoriteHandler.obtainMessage(1, 1, 1, url);
			addToFavoriteHandler.sendMessage(msg);
		}
	}

	class AddToFavoriteHandler extends Handler {
		public AddToFavoriteHandler(Looper looper) {
			super(looper);
		}

		public AddToFavoriteHandler() {
			super();
		}

		public void handleMessage(Message msg) {
			// the source captured is this page's only while the view still shows it
			if (msg.obj.equals(mWebView.getUrl())) {
				addToFavorite();
				CurArticleContent = "android-content-is-null";
			}
			// Whether or not anything was saved, the pending-save flag is cleared and the page is
			// revealed. This replaces the reveal that onProgressChanged skipped while isCaching
			// was set.
			isCaching = false;
			loading_progressBar.setVisibility(View.GONE);
			mWebView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterIntentReceivers();
		}
	}

	private void registerIntentReceivers() {
		receiver = new AuthReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.tencent.auth.BROWSER");
		registerReceiver(receiver, filter);
	}

	private void unregisterIntentReceivers() {
		unregisterReceiver(receiver);
	}

	/**
	 * Called on the UI thread from the open-id callback.
	 */
	public void setOpenIdText(String txt) {
		mOpenId = txt;
	}

	/**
	 * True only when the token, app id and open id are all non-null and non-empty.
	 */
	public boolean satisfyConditions() {
		return ((mAccessToken != null) && (mAppid != null) && (mOpenId != null)
				&& (!mAccessToken.equals("") && (!mAppid.equals("")) && (!mOpenId
					.equals(""))));
	}

	public class AuthReceiver extends BroadcastReceiver {
		private final static String TAG = "AuthReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle exts = intent.getExtras();
			String raw = exts.getString("raw");
			String access_token = exts.getString("access_token");
			String expires_in = exts.getString("expires_in");
			String error = exts.getString("error");
			String error_description = exts.getString("error_description");

			// Nothing happens unless the broadcast carries an access token. When it does, the
			// token is kept and the progress dialog stays up until a Tencent callback dismisses
			// it.
			if (access_token != null) {
				mAccessToken = access_token;
				showDialog(PROGRESS);

				// get open id
				TencentOpenAPI.openid(access_token, new com.tencent.tauth.http.Callback() {
					public void onSuccess(final Object obj) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog(PROGRESS);
								setOpenIdText(((OpenId) obj).getOpenId());
							}
						});
						// get user info, and share below, once the open id that they ask for has come
						TencentOpenAPI.userInfo(access_token, mAppid, ((OpenId) obj).getOpenId(), new com.tencent.tauth.http.Callback() {
							public void onSuccess(final Object obj) {
								runOnUiThread(new Runnable() {
									public void run() {
										dismissDialog(PROGRESS);

										// Parses the user-info result through its toString text.
										// The nickname is the text between "nickname:" (9
										// characters) and "icon_30:", and the avatar URL is the
										// text between "icon_30:" (8 characters) and "icon_50:".
										// For example, "nickname:Bob icon_30:X icon_50:Y" gives
										// "Bob " and "X ". If either marker is missing, indexOf
										// returns -1 and substring throws.
										String obj1 = obj.toString();
										String figureurl = "figureurl: ";
										String gender;

										String nickname = obj1.substring(obj1
												.indexOf("nickname:") + 9, obj1
												.indexOf("icon_30:"));

										figureurl = obj1.substring(obj1
												.indexOf("icon_30:") + 8, obj1
												.indexOf("icon_50:"));

										// Any "null" text in the avatar URL is replaced by the
										// open id.
										if (mOpenId != null) {
											figureurl = figureurl.replace("null",
													mOpenId);
										}

										gender = "1";

										Map<String, String> parmas = new HashMap<String, String>();
										parmas.put("openid", mOpenId);
										parmas.put("nickname", nickname);
										parmas.put("figureurl", figureurl);
										parmas.put("gender", gender);
										parmas.put("vip", "1");
										parmas.put("level", "1");
										parmas.put("product_id", product_id);
										parmas.put("os", "android");
										// The server receives an MD5 digest of a fixed prefix
										// followed by the open id, avatar URL, "11", product_id
										// and "android", in that order, so any change to these
										// parameters must be matched here.
										parmas.put("verify", MD5.toMD5("YOUR_API_SALT"
												+ mOpenId + figureurl + "11"
												+ product_id + "android"));

										// posted off the UI thread, where no network call may run
										new Thread() {
											public void run() {
												SimpleHttpPost
														.doPost(
																"http://api.cma.newsportal.example/v1/user/save_user.xml",
																parmas, "utf-8");
											}
										}.start();

										// Downloads the avatar so QQHandler can show it in place
										// of the login button.
										new QQThread(figureurl).start();
									}
								});
							}

							public void onFail(int ret, final String msg) {
								runOnUiThread(new Runnable() {
									public void run() {
										dismissDialog(PROGRESS);
									}
								});
							}
						});

						// The share starts right after the user-info request is issued, without
						// waiting for its answer; it needs only the token and the open id. If
						// getQQShareInfo throws or returns null, no share is sent.
						GetDataFromNetWork getDataFromNetWork = new GetDataFromNetWork();
						QQShareBean bean = null;
						try {
							bean = getDataFromNetWork.getQQShareInfo();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Setting params of receiving by bundle.
						if (bean != null) {
							Bundle bundle = new Bundle();
							bundle.putString("title", bean.getTitle());
							bundle.putString("url", bean.getUrl());
							bundle.putString("comment", bean.getComment());
							bundle.putString("summary", bean.getSummary());
							bundle.putString("images", bean.getImages());

							TencentOpenAPI.addShare(access_token, mAppid, ((OpenId) obj).getOpenId(),
									bundle, new com.tencent.tauth.http.Callback() {
										public void onSuccess(final Object obj) {
											runOnUiThread(new Runnable() {
												public void run() {
													dismissDialog(PROGRESS);
												}
											});
										}

										public void onFail(int ret, final String msg) {
											runOnUiThread(new Runnable() {
												public void run() {
													dismissDialog(PROGRESS);
												}
											});
										}
									});
						}
					}

					public void onFail(int ret, final String msg) {
						runOnUiThread(new Runnable() {
							public void run() {
								dismissDialog(PROGRESS);
							}
						});
					}
				});
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only PROGRESS produces a dialog; any other id returns null.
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
	 * Each theme sets its own title-bar and back-button drawables. A STYLE other than these three
	 * keeps the layout's defaults, and the same holds in initBgStyle below.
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

	class QQThread extends Thread {
		private QQHandler qQHandler;
		private String imgurl;

		private QQThread(String imgurl) {
			this.imgurl = imgurl;
		}

		/**
		 * As in AddToFavoriteThread, myLooper() is null on this thread, so QQHandler handles the
		 * messages on the main looper.
		 */
		public void run() {
			if (Looper.myLooper() != null) {
				qQHandler = new QQHandler(Looper.myLooper());
			} else {
				qQHandler = new QQHandler(Looper.getMainLooper());
			}

			qQHandler.removeMessages(0);

			// Streams the image in 1 KB chunks to SAVE_PATH/mAppid. mkdir creates only the last
			// directory level. A DOWN_UPDATE message goes out per chunk, and DOWN_OVER goes out
			// once read reports the end of the stream. An IOException sends no DOWN_OVER, so the
			// avatar stays as it was.
			try {
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();

				conn.connect();// 通过connection控制器连接url
				InputStream is = conn.getInputStream();
				File file = new File(GlobalVariable.SAVE_PATH);
				if (!file.exists()) {
					file.mkdir();
				}

				String ImgFilePath = GlobalVariable.SAVE_PATH + "/" + mAppid;
				File ImgFile = new File(ImgFilePath);
				FileOutputStream fos = new FileOutputStream(ImgFile);

				int numread = 0;
				int count = 0; // 下载文件的大小
				byte[] buf = new byte[1024];
				while (true) {
					numread = is.read(buf);
					count += numread;
					// 下载完成
					if (numread <= 0) {
						Message msg = qQHandler.obtainMessage(DOWN_OVER,
								0, 0, null);
						qQHandler.sendMessage(msg);
						break;
					}
					Message msg = qQHandler.obtainMessage(DOWN_UPDATE,
							0, 0, null);
					qQHandler.sendMessage(msg);

					fos.write(buf, 0, numread);
					// 判断下载线程是否结束
					if (interceptFlag) {
						break;
					}
				}
				fos.close();
				// 下载完成，关闭文件流
				is.close();
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

	class QQHandler extends Handler {
		public QQHandler(Looper looper) {
			super(looper);
		}

		public QQHandler() {
			super();
		}

		/**
		 * DOWN_OVER decodes the saved file and scales it to a square with a side of
		 * screenHeight*30/480; for example, a height of 800 gives 50 px. If decoding fails, the
		 * login button is shown again.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OVER:
				QQ_HEAD = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				options.inSampleSize = 1;
				QQ_HEAD = BitmapFactory.decodeFile(GlobalVariable.SAVE_PATH
						+ "/" + mAppid, options);

				if (QQ_HEAD != null) {
					QQ_HEAD = Bitmap.createScaledBitmap(QQ_HEAD,
							BaseActivity.screenHeight * 30 / 480,
							BaseActivity.screenHeight * 30 / 480, false);
				}

				if (QQ_HEAD == null) {
					loginBtn.setVisibility(View.VISIBLE);
					headBtn.setVisibility(View.GONE);
				} else {
					headBtn.setImageBitmap(QQ_HEAD);
					loginBtn.setVisibility(View.GONE);
					headBtn.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	}

	class MyChannelHandler extends Handler {
		public MyChannelHandler(Looper looper) {
			super(looper);
		}

		public MyChannelHandler() {
			super();
		}

		/**
		 * Message 1 carries a status in arg1. Only CODE_SUCCESS attaches the adapter; each of the
		 * other codes calls its matching error method.
		 */
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (msg.arg1 == GlobalVariable.CODE_SUCCESS) {
					mChannelListView.setAdapter(mChannelAdapter);
					mChannelAdapter.notifyDataSetChanged();
				}
				if (msg.arg1 == GlobalVariable.CODE_EXCEPTION) {
					dataReaderExption();
				}
				if (msg.arg1 == GlobalVariable.CODE_NONETWORK) {
					networkExption();
				}
				if (msg.arg1 == GlobalVariable.CODE_NODATA) {
					noDataExption();
				}
				break;
			default:
				break;
			}
		}
	}

	class MyChannelThread extends Thread {
		private MyChannelHandler myChannelHandler;

		/**
		 * Exactly one message is sent: CODE_SUCCESS when at least one channel was read,
		 * CODE_NODATA for an empty list, and CODE_EXCEPTION when initData or the adapter setup
		 * throws. A null list also ends up there, because size() then throws.
		 */
		public void run() {
			if (Looper.myLooper() != null) {
				myChannelHandler = new MyChannelHandler(Looper.myLooper());
			} else {
				myChannelHandler = new MyChannelHandler(Looper.getMainLooper());
			}

			myChannelHandler.removeMessages(0);

			Message msg;
			try {
				initData();
				if (mChannelList.size() >= 1) {
					initializeMyChannelAdapter();
					msg = myChannelHandler.obtainMessage(1, GlobalVariable.CODE_SUCCESS, 0, null);
				} else {
					msg = myChannelHandler.obtainMessage(1, GlobalVariable.CODE_NODATA, 0, null);
				}
			} catch (Exception e) {
				msg = myChannelHandler.obtainMessage(1, GlobalVariable.CODE_EXCEPTION, 0, null);
			}
			myChannelHandler.sendMessage(msg);
		}
	}
}
