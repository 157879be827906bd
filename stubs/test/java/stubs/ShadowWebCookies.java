// Host stand-in: the WebView cookie store, Robolectric's own, where a null cookie value sets nothing, as on a phone.
package stubs;

import android.webkit.CookieManager;
import android.webkit.RoboCookieManager;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CookieManager.class)
public class ShadowWebCookies {
    private static final CookieManager cookies = new RoboCookieManager() {
        @Override
        public void setCookie(String url, String value) {
            if (value != null) {
                super.setCookie(url, value);
            }
        }
    };

    @Implementation
    protected static CookieManager getInstance() {
        return cookies;
    }
}
