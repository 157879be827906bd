/*
 * Shows the OAuth login page in a web panel and turns the panel's events into session callbacks.
 * openDialog builds the authorize URL, opens the panel and listens to it. notify handles errors,
 * closing, status text and each URL the panel is about to load. When the redirect URL arrives, the
 * token or error is read from its decoded query or fragment and passed to storeToken, onError or
 * cancel on the session.
 */
package net.brinevio.buka.game;

import android.graphics.Color;

import mojo.DialogParams;
import mojo.Platform;
import mojo.UrlLoadRequest;
import mojo.WebPanel;

public final class OAuthDialog extends DialogHandler {
	/**
	 * Static flat name/value slots that every instance shares.
	 */
	private static final String[] params = new String[32];
	private WebPanel webView;
	private DialogParams webViewSettings;

	public OAuthDialog() {
		this.webViewSettings = new DialogParams();
		this.webViewSettings.enableHeader(true);
		this.webViewSettings.setBackColor(Color.TRANSPARENT);
		this.webViewSettings.setTitleColor(Color.WHITE);
		this.webViewSettings.setCloseIcon("ui/close.png");
	}

	@Override
	public final void onLogout() {
		Platform.setCookie("http://login.facebook.com");
	}

	@Override
	public final void notify(int eventId, Object source, Object event) {
		switch (eventId) {
		case 3:
			WebPanel panel = (WebPanel)source;
			String message = (String)event;
			panel.dismiss();
			session.onError(message);
			break;
		case 6:
			((WebPanel)source).dismiss();
			session.cancel();
			break;
		case 4:
			((WebPanel) source).setStatus((String)event);
			break;
		case 5:
			UrlLoadRequest request = (UrlLoadRequest)event;
			WebPanel webView = (WebPanel)source;
			boolean handled;
			String url = request.url;
			if (url.indexOf("fbconnect://success") != -1) {
				webView.clearListener();
				webView.dismiss();
				// Parameters come from after the last '?', otherwise from after the last '#'. If
				// there is neither, the session gets no callback and stays busy.
				int i = url.lastIndexOf('?');
				if (i == -1)
					i = url.lastIndexOf('#');
				if (i != -1) {
					String query = url.substring(i + 1);
					// URL-decode the query: '+' becomes a space, runs of %XX are decoded as UTF-8
					int length = query.length();
					char[] chars = new char[length];
					byte[] bytes = null;
					int charCount = 0;
					for (int n = 0; n < length; n++) {
						char c = query.charAt(n);
						if (c == '+') {
							chars[charCount++] = ' ';
						} else if (c == '%') {
							if (bytes == null)
								bytes = new byte[(length - n) / 3];
							int byteCount = 0;
							while (true) {
								// A truncated or non-hex escape throws IllegalArgumentException
								// out of notify.
								if (n + 2 >= length)
									throw new IllegalArgumentException("Incomplete % sequence");
								int high = Character.digit(query.charAt(n + 1), 16);
								int low = Character.digit(query.charAt(n + 2), 16);
								if ((high == -1) || (low == -1))
									throw new IllegalArgumentException("Invalid % sequence");
								bytes[byteCount++] = (byte)((high << 4) + low);
								n += 3;
								if ((n >= length) || (query.charAt(n) != '%'))
									break;
							}
							// Moves back one because the for loop's n++ follows.
							n--;
							charCount = Codec.decodeUtf8ToChars(chars, charCount, bytes, 0, byteCount);
						} else {
							chars[charCount++] = c;
						}
					}
					String parameters = new String(chars, 0, charCount);
					// error is checked first, then error_type; either one is reported instead of
					// looking for a token.
					String error = QueryString.getValue(parameters, "error");
					if (error == null)
						error = QueryString.getValue(parameters, "error_type");
					if (error != null)
						session.onError(error);
					else {
						String token = QueryString.getValue(parameters, "access_token");
						long expiredAt = 0L;
						String expiresIn = QueryString.getValue(parameters, "expires_in");
						// A missing or "0" expires_in leaves 0, which isLoggedIn reads as no
						// expiry; "3600" gives now plus 3,300,000 ms.
						if ((expiresIn != null) && (!(expiresIn.equals("0"))))
							// the token is treated as expired five minutes early
							expiredAt = (Integer.parseInt(expiresIn) - 300) * 1000L + Platform.now();
						// When the redirect has neither an error nor a token, the whole decoded
						// parameter string is sent as the error.
						if (token != null)
							session.storeToken(token, expiredAt);
						else
							session.onError(parameters);
					}
				}
				// handled is true only for URLs that do not start with fbconnect.
				handled = false;
			} else if ((url.indexOf("fbconnect:cancel") != -1)
					|| (url.indexOf("fbconnect://cancel") != -1)) {
				webView.clearListener();
				webView.dismiss();
				session.cancel();
				handled = false;
			} else {
				if (!(url.startsWith("fbconnect")))
					handled = true;
				else
					handled = false;
			}
			request.handled = handled;
			break;
		default:
			break;
		}
	}

	@Override
	public final void openDialog(String scope) {
		// paramCount counts slots: 8 without a scope or 10 with one, which gives 4 or 5 pairs
		// after halving.
		int paramCount = 0 + 1;
		params[(1 - 1)] = "client_id";
		paramCount++;
		params[(2 - 1)] = session.appId;

		paramCount++;
		params[(3 - 1)] = "redirect_uri";
		paramCount++;
		params[(4 - 1)] = "fbconnect://success";

		paramCount++;
		params[(5 - 1)] = "type";
		paramCount++;
		params[(6 - 1)] = "user_agent";

		paramCount++;
		params[(7 - 1)] = "display";
		paramCount++;
		params[(8 - 1)] = "touch";
		if (scope != null) {
			paramCount++;
			params[(9 - 1)] = "scope";
			paramCount++;
			params[(10 - 1)] = scope;
		}

		// The listener is attached before the URL loads, so the first load events reach notify.
		this.webView = Platform.showDialog(this.webViewSettings);
		this.webView.addListener(this);

		this.webView.loadUrl(HttpRequest.get("https://www.facebook.com/dialog/oauth", params, paramCount / 2).getUrl());
	}
}
