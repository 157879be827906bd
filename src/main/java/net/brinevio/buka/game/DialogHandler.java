/*
 * Base for login dialogs; subclasses receive their owning session through setSession and override
 * openDialog and onLogout.
 */
package net.brinevio.buka.game;

import mojo.NotifyingNode;

public abstract class DialogHandler extends NotifyingNode {
	protected LoginSession session;

	public void onLogout() {
	}

	public void openDialog(String scope) {
	}

	public final void setSession(LoginSession session) {
		this.session = session;
	}
}
