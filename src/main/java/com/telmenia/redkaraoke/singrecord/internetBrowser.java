/*
 * Opens the address passed in the "url" extra inside a WebView with JavaScript enabled. A plain
 * WebViewClient keeps link navigation inside the view. A view tagged "tablet" uses the close zoom
 * density. On API 17 and later, an empty bridge object is registered under the name "rk". The back
 * key finishes the activity.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmenia.redkaraoke.R;

public class internetBrowser extends Activity {

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Below API 9, the screen is locked to landscape.
		if (Build.VERSION.SDK_INT < 9) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		setContentView(R.layout.webpage);

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());

		Bundle extras = getIntent().getExtras();
		// The launching intent must carry extras with a "url" string.
		String url = extras.getString("url");

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The layout must give webView a tag, since getTag is called without a null check.
		if (webView.getTag().equals("tablet")) {
			webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From API 17, only methods marked with JavascriptInterface are reachable from pages,
			// and JsBridge declares none.
			webView.addJavascriptInterface(new JsBridge(), "rk");
		}

		webView.loadUrl(url);

	}

	final class JsBridge {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down event finishes the activity; auto-repeat events from a held
			// key do not.
			if (event.getRepeatCount() == 0) {
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
