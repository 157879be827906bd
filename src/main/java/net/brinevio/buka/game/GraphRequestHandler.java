/*
 * Sends Graph API calls for a LoginSession and reports each outcome back to that session.
 * sendRequest joins the fixed format pair, the session token when there is one, and the caller's
 * pairs into one flat name/value array. It then builds a GET or POST, starts a download task and
 * listens to it. RequestDispatcher routes the task's events to onSuccess or onFailure, which read
 * the one shared HttpResponse and call graphCompleted or graphFailed.
 */
package net.brinevio.buka.game;

import mojo.Platform;

final class GraphRequestHandler extends RequestDispatcher {
	private LoginSession session;
	/**
	 * Static, so all handlers share it. Its 64 slots hold 32 pairs, which include format and the
	 * token.
	 */
	private static final String[] params = new String[64];
	private HttpResponse response;

	public GraphRequestHandler(LoginSession session) {
		this.response = new HttpResponse();
		this.session = session;
	}

	/**
	 * params is a flat array of name, value, name, value; paramCount counts pairs, not slots.
	 */
	public final void sendRequest(String resource, String method, String[] params, int paramCount) {
		int i = 0;
		GraphRequestHandler.params[(i++)] = "format";
		GraphRequestHandler.params[(i++)] = "json";
		if (this.session.token != null) {
			GraphRequestHandler.params[(i++)] = "access_token";
			GraphRequestHandler.params[(i++)] = this.session.token;
		}
		for (int j = 0; j < paramCount; ++j) {
			GraphRequestHandler.params[(i++)] = params[(0 + j * 2 + 0)];
			GraphRequestHandler.params[(i++)] = params[(0 + j * 2 + 1)];
		}
		// i counts slots, so i / 2 gives pairs: with a token and one caller pair, i is 6 and three
		// pairs are sent.
		HttpRequest request = ("POST".equals(method)) ? HttpRequest.post("https://graph.facebook.com" + resource,
				GraphRequestHandler.params, i / 2) : HttpRequest.get("https://graph.facebook.com" + resource,
				GraphRequestHandler.params, i / 2);

		GraphRequest task = Platform.createDownloadTask(request, this.response);
		task.addListener(this);
		task.execute();
	}

	@Override
	public final void onFailure(GraphRequest task) {
		// The raw body is the fallback message; when the body is JSON with an error object holding
		// a message, that message replaces it.
		String output = this.response.getBodyText();
		Object error = CodeTable.parseJson(output, null);
		if (error instanceof HashMapTable) {
			error = ((HashMapTable)error).get("error");
			if (error instanceof HashMapTable) {
				((HashMapTable)error).get("type");
				Object errorMessage = ((HashMapTable)error).get("message");
				// This exact message drops the stored token, so isLoggedIn turns false.
				if ("Error validating access token.".equals(errorMessage)) {
					this.session.clearToken();
				}
				if (errorMessage != null)
					output = errorMessage.toString();
			}
		}
		this.session.graphFailed(output);
	}

	@Override
	public final void onSuccess(GraphRequest task) {
		this.session.graphCompleted(this.response.getBodyText());
	}
}
