/*
 * Passes page-title changes from the web view to its BrowserDialog; the other overrides only call
 * the default WebChromeClient behaviour.
 */
package mojo;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class BrowserChromeClient extends WebChromeClient {
    private BrowserDialog dialog;

    BrowserChromeClient(BrowserDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
    }

    @Override
    public final boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public final void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
    }

    @Override
    public final void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        WebPanel panel = dialog;
        // A listener receives event 4 with the title; without one the title goes to the header
        // text, which setStatus ignores when there is no header.
        if (panel.hasListener()) {
            panel.dispatchEvent(4, title);
        } else {
            panel.setStatus(title);
        }
    }
}
