package com.alrerio.mcompany4;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, but a javascript: url runs in the page without changing the page's url,
 * as on a phone (MainChannelActivity reads getUrl() after running its ShowSource script).
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
	@Implementation
	@Override
	protected void loadUrl(String url) {
		// A javascript: url is neither recorded as last loaded nor changes getUrl(), so the url
		// asserts only ever see pages.
		if (!url.startsWith("javascript:")) {
			super.loadUrl(url);
		}
	}
}
