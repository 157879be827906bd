package net.brinevio.buka.game;

import mojo.NotifyingNode;

public class RequestDispatcher extends NotifyingNode {
	@Override
	public final void notify(int eventId, Object event, Object source) {
		switch (eventId) {
		case 1:
			onSuccess((GraphRequest)event);
			break;
		case 3:
			onFailure((GraphRequest)event);
			break;
		case 2:
			onSuccess((GraphRequest)event);
		}
	}

	public void onSuccess(GraphRequest request) {
	}

	public void onFailure(GraphRequest request) {
	}
}
