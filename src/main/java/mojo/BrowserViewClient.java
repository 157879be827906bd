/*
 * Turns WebView page events into dispatchEvent calls on the BrowserDialog: 1 on page start, 2 on
 * finish, 3 with the error description, and 5 with a UrlLoadRequest before navigation. It also
 * shows the header spinner while a page loads.
 */
package mojo;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class BrowserViewClient extends WebViewClient {
    private BrowserDialog dialog;

    BrowserViewClient(BrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        dialog.dispatchEvent(2, null);
        if (dialog.progress != null) {
            dialog.progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        dialog.dispatchEvent(1, null);
        if (dialog.progress != null) {
            dialog.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The default handler is not called; the spinner is hidden as for a finished page.
        dialog.dispatchEvent(3, description);
        if (dialog.progress != null) {
            dialog.progress.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL certificate error cancels that load, and no event is dispatched.
        handler.cancel();
    }

    @Override
    public final void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
        super.onTooManyRedirects(view, cancelMsg, continueMsg);
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // handled starts true, so with no listener, or one that leaves it set, this returns false
        // and the WebView loads the URL itself; a listener that clears it makes this return true
        // and stops the navigation.
        UrlLoadRequest req = new UrlLoadRequest();
        req.url = url;
        req.handled = true;
        dialog.dispatchEvent(5, req);
        return !req.handled;
    }
}
