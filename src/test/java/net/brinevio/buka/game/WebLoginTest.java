/*
 * Drives LoginSession's web login dialog by hand. Each test opens the dialog, then completes it
 * with the login page's redirect, cancels it with back or the close button, or fails it with a
 * page error. The listener records each event as a code followed by its data, so the code of the
 * n-th event, counting from 0, sits at index 2n.
 */
package net.brinevio.buka.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;
import java.util.ArrayList;
import java.util.List;
import mojo.EventSink;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import stubs.GameRunner;
import stubs.Launcher;

/** The web login dialog (LoginSession.startDialog -> OAuthDialog -> BrowserDialog) against the stand-in login page. */
@RunWith(GameRunner.class)
public class WebLoginTest {
    private final List<Object> events = new ArrayList<>();
    private LoginSession session;
    private Dialog dialog;
    private WebView page;

    @Before
    public void openDialog() throws Exception {
        Online.start();
        session = new LoginSession("app-id");
        session.addListener(new EventSink() {
            @Override
            public void notify(int code, Object source, Object data) {
                events.add(code);
                events.add(data);
            }
        });
        session.startDialog("publish_stream,offline_access");
        dialog = ShadowDialog.getLatestDialog();
        // The first WebView in the dialog's view tree is the login page, whose client is driven
        // below.
        page = (WebView) Launcher.find(dialog.getWindow().getDecorView(), WebView.class).get(0);
    }

    @Test
    public void redirectWithTokenCompletes() throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://www.facebook.com/dialog/oauth?client_id=app-id&redirect_uri=fbconnect%3A%2F%2Fsuccess"));
        // Fetching the page without following redirects yields the redirect URL, which is handed
        // to the page's client as a browser would hand it.
        String redirect = Online.fetch(url, null);
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect));
        assertEquals(3, events.get(0));
        // The token is the text between access_token=, which is 13 characters long, and the first
        // &.
        assertEquals(redirect.substring(redirect.indexOf("access_token=") + 13, redirect.indexOf('&')), session.getToken());
        assertTrue(session.isLoggedIn());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backOrCloseCancels() {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Back gives code 2; a second dialog, opened with no permissions, is cancelled through its
        // close button, and its code 2 lands at index 2 as the second event.
        assertEquals(2, events.get(0));
        assertFalse(dialog.isShowing());
        session.startDialog(null);
        dialog = ShadowDialog.getLatestDialog();
        Launcher.find(dialog.getWindow().getDecorView(), ImageButton.class).get(0).performClick();
        assertEquals(2, events.get(2));
        assertFalse(dialog.isShowing());
        assertNull(session.getToken());
    }

    @Test
    public void pageErrorReports() {
        // A load error ends the dialog with code 1 and the error description as its data.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.facebook.com/");
        assertEquals(1, events.get(0));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", events.get(1));
        assertFalse(dialog.isShowing());
        assertFalse(session.isLoggedIn());
    }
}
