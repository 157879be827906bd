/*
 * Sends download task events to overridable hooks: event 3 goes to onSuccess, 1 and 2 go to
 * onFailure, and any other id is ignored.
 */
package net.brinevio.buka.game;

import mojo.NotifyingNode;

public class RequestDispatcher extends NotifyingNode {
	@Override
	public final void notify(int eventId, Object source, Object data) {
		switch (eventId) {
		case 1:
			onFailure((GraphRequest)source);
			break;
		case 3:
			onSuccess((GraphRequest)source);
			break;
		case 2:
			onFailure((GraphRequest)source);
		}
	}

	public void onFailure(GraphRequest request) {
	}

	public void onSuccess(GraphRequest request) {
	}
}
