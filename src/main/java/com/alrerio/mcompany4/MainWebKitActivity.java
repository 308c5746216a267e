/*
 * Shows a web page loaded from the "url" extra with "&fontsize=" and FONT_SIZE appended, under a
 * title bar that shows the "title" extra. A progress bar replaces the WebView while a page loads
 * and is swapped back once progress reaches 100. On a load error, the WebView is blanked and
 * hidden and a toast is shown. Back steps through the WebView history and otherwise finishes, and
 * the title bar and background drawables follow GlobalVariable.STYLE.
 */
package com.alrerio.mcompany4;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alrerio.common.util.GlobalVariable;

public class MainWebKitActivity extends BaseActivity<Object> implements
		OnClickListener {
	private WebView mWebView;
	private WebSettings webSettings;

	int fontSize = 2;
	ProgressBar loading_progressBar;
	// TitleBar
	RelativeLayout mTitleBarBg;
	private TextView mTitleBar_Title;
	Button mTitleBar_Back;
	LinearLayout mLinearLayoutBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Plain string concatenation is used, so a missing "url" extra becomes the text "null"
		// followed by the fontsize suffix.
		String url = getIntent().getStringExtra("url")
				+ "&fontsize=" + FONT_SIZE;

		String title = getIntent().getStringExtra("title");

		// Requested before setContentView, as the window API requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_webkit);
		mTitleBarBg = (RelativeLayout) findViewById(R.id.TitleBar);
		mTitleBar_Title = (TextView) findViewById(R.id.TitleBar_Title);
		mTitleBar_Title.setText(title);


		mTitleBar_Back = (Button) findViewById(R.id.TitleBar_Back);
		mTitleBar_Back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The style methods use the title bar views found just above, so they must run after those
		// lookups.
		initTitieBarStyle();

		mLinearLayoutBg = (LinearLayout) findViewById(R.id.LinearLayout_Bg);

		initBgStyle();
		loading_progressBar = (ProgressBar) findViewById(R.id.loading_process_dialog_progressBar);

		// Assigns mWebView, so it must run before loadUrl below and before onResume reads the
		// settings.
		initWebView();

		mTitleBar_Back.setVisibility(View.VISIBLE);
		mWebView.loadUrl(url);

	}

	protected void onResume() {
		// Runs on every resume, so JavaScript is re-enabled and history and cache are cleared each
		// time; after resuming, Back finishes the activity instead of stepping back.
		webSettings = mWebView.getSettings();
		webSettings.setJavaScriptEnabled(true); // 开启javascript设置
		mWebView.clearHistory();
		mWebView.clearCache(true);
		mWebView.setFocusable(true);
		super.onResume();
	}

	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.WebKit);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				// The WebView stays hidden from the start of each load until onProgressChanged
				// reports 100.
				loading_progressBar.setVisibility(View.VISIBLE);
				mWebView.setVisibility(View.GONE);
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loading_progressBar.setVisibility(View.GONE);
				// A blank page replaces the error page, and the view stays hidden, because only a
				// later load reaching 100 shows it again.
				mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8",
						null);
				mWebView.setVisibility(View.GONE);
				Toast.makeText(MainWebKitActivity.this,
						getString(R.string.NoWebDataExption), Toast.LENGTH_LONG)
						.show();
			}

			@Override
			public void onPageFinished(WebView view, String url) {

				super.onPageFinished(view, url);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress reveals the page; intermediate values leave the progress bar
				// showing.
				if (newProgress == 100) {
					loading_progressBar.setVisibility(View.GONE);
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String titleStr) {
				super.onReceivedTitle(view, titleStr.trim());

			}
		});
	}

	/*
	 * 返回键: WebView 后退, 无历史时关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, either to go back one page or to close the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			} else {
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {

	}

	private void initTitieBarStyle() {

		// The checks are independent, but at most one can match; any other STYLE value leaves the
		// layout's own drawables.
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

		// Uses the same three STYLE values as the title bar, so the background and the title bar
		// always match.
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
}
