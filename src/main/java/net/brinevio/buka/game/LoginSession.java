/*
 * Holds one app's login state and its access token, and reports results as events to its
 * listeners. startDialog runs the login through an OAuthDialog, which calls back storeToken,
 * onError or cancel. sendGraphRequest goes through a GraphRequestHandler, which calls back
 * graphCompleted or graphFailed. Each of these callbacks sets the session back to idle. writeTo
 * and readFrom save and restore the token and its expiry in matching order.
 */
package net.brinevio.buka.game;

import mojo.NotifyingNode;
import mojo.Platform;

public class LoginSession extends NotifyingNode {
	private DialogHandler dialog;
	private GraphRequestHandler graphHandler;
	String token;
	private long expiresAt;
	String appId;
	/**
	 * 0 means idle; 1 means a dialog or Graph request is in progress.
	 */
	private int state;

	public LoginSession(String appId) {
		this.appId = appId;
		this.state = 0;
		this.graphHandler = new GraphRequestHandler(this);
		this.dialog = new OAuthDialog();
		this.dialog.setSession(this);
	}

	public void startDialog(String scope) {
		// When busy, no dialog opens, and listeners get event 3 with null, the same event that
		// storeToken sends.
		if (isBusy()) this.dispatchEvent(3, null);
		else {
			state = 1;
			this.dialog.openDialog(scope);
		}
	}

	public final boolean isBusy() {
		return state != 0;
	}

	public final boolean isLoggedIn() {
		// An expiresAt of 0 means the token never expires.
		return token != null && token.length() > 0 && (expiresAt == 0 || Platform.now() < expiresAt);
	}

	protected final void storeToken(String token, long expiresAt) {
		state = 0;
		this.token = token;
		this.expiresAt = expiresAt;
		this.dispatchEvent(3, null);
	}

	public final void sendGraphRequest(String resource, String method, String[] params, int count) {
		// Marks the session busy without checking whether it already is.
		state = 1;
		this.graphHandler.sendRequest(resource, method, params, count);
	}

	public final void writeTo(DataStream out) {
		// Writes a leading 0 byte, which readFrom reads and discards; the field order must match
		// readFrom.
		out.writeByte(0);
		out.writeString(this.token);
		out.writeLong(this.expiresAt);
	}

	public void logout() {
		this.dialog.onLogout();
		this.clearToken();
	}

	protected final void onError(String error) {
		state = 0;
		this.dispatchEvent(1, error);
	}

	public final void readFrom(DataStream in) {
		in.readByte();
		this.token = in.readString();
		this.expiresAt = in.readLong();
	}

	public final String getToken() {
		return this.token;
	}

	public final long getExpiresAt() {
		return this.expiresAt;
	}

	protected final void graphFailed(String message) {
		state = 0;
		this.dispatchEvent(7, message);
	}

	protected final void graphCompleted(String body) {
		state = 0;
		this.dispatchEvent(8, body);
	}

	final void clearToken() {
		this.token = null;
		this.expiresAt = 0L;
	}

	protected final void cancel() {
		state = 0;
		this.dispatchEvent(2, null);
	}
}
