/*
 * Builds immutable HTTP request descriptions through two factories, with no network work here. get
 * URL-encodes name/value pairs into the query string. post encodes the same pairs as a form body
 * and keeps the URL as given. The getters expose the URL, a numeric method code with its name, the
 * content type and the body.
 */
package net.brinevio.buka.game;

import mojo.CharBuilder;

public final class HttpRequest {
	/**
	 * One shared zero-length array serves as the body of every POST that has no parameters.
	 */
	private static final byte[] EMPTY_BODY = new byte[0];
	private String url;
	/**
	 * Method codes as read by getMethodName: 0 is GET, 1 is PUT, 2 is POST.
	 */
	private int method;
	private String contentType;
	private byte[] body;

	private HttpRequest() {
	}

	/**
	 * count is the number of pairs in the flat params array. A null value writes only the name, so
	 * pairs (a, 1) and (b, null) give "?a=1&b".
	 */
	public static HttpRequest get(String resource, String[] params, int count) {
		HttpRequest request = new HttpRequest();
		request.method = 0;

		int n = 0;
		if ((count != 0) && (params != null) && (params.length != 0)) {
			CharBuilder sb = new CharBuilder(resource);
			sb.append('?');
			for (n = 0; n < count; n++) {
				String paramName = params[(0 + n * 2 + 0)];
				String paramValue = params[(0 + n * 2 + 1)];
				sb.appendObject(paramName);
				if (paramValue != null) {
					sb.append('=');
					QueryString.appendEncoded(sb, paramValue);
				}
				sb.append('&');
			}

			// Removes the '&' written after the last pair.
			sb.setLength(sb.getLength() - 1);
			resource = sb.toString();
		}
		request.url = resource;
		return request;
	}

	/**
	 * Uses the same pair encoding as get, but writes the result as form-encoded bytes, so the URL
	 * stays unchanged.
	 */
	public static HttpRequest post(String resource, String[] params, int count) {
		HttpRequest request = new HttpRequest();
		byte[] data;
		if ((count == 0) || (params == null) || (params.length == 0)) {
			data = EMPTY_BODY;
		} else {
			CharBuilder sb = new CharBuilder();

			int n = 0;
			for (n = 0; n < count; n++) {
				String paramName = params[(0 + n * 2 + 0)];
				String paramValue = params[(0 + n * 2 + 1)];
				sb.appendObject(paramName);
				if (paramValue != null) {
					sb.append('=');
					QueryString.appendEncoded(sb, paramValue);
				}
				sb.append('&');
			}
			sb.setLength(sb.getLength() - 1);
			data = sb.toBytes();
		}
		request.url = resource;
		request.method = 2;
		request.contentType = "application/x-www-form-urlencoded";
		request.body = data;
		return request;
	}

	public final String getUrl() {
		return this.url;
	}

	public final int getMethod() {
		return this.method;
	}

	public final String getMethodName() {
		String methodName = null;
		switch (this.method) {
		case 0:
			methodName = "GET";
			break;
		case 2:
			methodName = "POST";
			break;
		case 1:
			methodName = "PUT";
			break;
		// Unknown codes are reported as GET.
		default:
			methodName = "GET";
		}

		return methodName;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final byte[] getBody() {
		return this.body;
	}
}
