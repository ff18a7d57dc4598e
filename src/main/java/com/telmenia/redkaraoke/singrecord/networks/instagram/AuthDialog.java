package com.telmenia.redkaraoke.singrecord.networks.instagram;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the authorization page in a WebView. When the page goes to the redirect URI, the dialog
 * closes and hands on its "code" parameter, or reports a failure when there is none; a page that
 * fails to load reports an error.
 */
public final class AuthDialog extends Dialog {
    public interface AuthListener {
        void onCodeReceived(String code);
        void onFailure();
        void onError();
    }

    public AuthDialog(Context context, String url, final String redirectUri, final AuthListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any other URL loads in the WebView as usual.
                if (!url.startsWith(redirectUri))
                    return false;
                // Closes first, so the listener runs with the dialog already gone.
                dismiss();
                String code = Uri.parse(url).getQueryParameter("code");
                if (code != null)
                    listener.onCodeReceived(code);
                else
                    listener.onFailure();
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                dismiss();
                // Any load error closes the dialog and ends the flow with onError.
                listener.onError();
            }
        });
        webView.loadUrl(url);
        setContentView(webView);
    }
}
