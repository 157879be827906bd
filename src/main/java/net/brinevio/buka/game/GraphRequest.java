/*
 * Pairs one HttpRequest with the HttpResponse meant to receive its result, and stores a status
 * code. execute does nothing here, so a subclass carries out the transfer and tells the listeners
 * added through NotifyingNode.
 */
package net.brinevio.buka.game;

import mojo.NotifyingNode;

public abstract class GraphRequest extends NotifyingNode {
	protected HttpRequest request;
	protected HttpResponse response;
	private int status;

	public GraphRequest(HttpRequest request, HttpResponse response) {
		this.request = request;
		this.response = response;
	}

	public void execute() {
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final int getStatus() {
		return this.status;
	}

	public final HttpRequest getRequest() {
		return this.request;
	}

	public final HttpResponse getResponse() {
		return this.response;
	}
}
