/*
 * Holds the result of one HTTP transfer, which the download code fills through its setters and
 * readers then query.
 */
package net.brinevio.buka.game;

public final class HttpResponse {
	private byte[] body;
	private int statusCode;
	private String charset;
	private String contentType;

	public final int getStatusCode() {
		return this.statusCode;
	}

	public final void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public final void setBody(byte[] body) {
		this.body = body;
	}

	public final void setStatusCode(int code) {
		this.statusCode = code;
	}

	public final String getContentType() {
		return this.contentType;
	}

	public final void setCharset(String charset) {
		this.charset = charset;
	}

	public final String getCharset() {
		return this.charset;
	}

	public final byte[] getBody() {
		return this.body;
	}

	/**
	 * Returns "" when no body was set and otherwise decodes the bytes as UTF-8, whatever the
	 * stored charset.
	 */
	public final String getBodyText() {
		return this.body == null ? "" : Codec.decodeUtf8String(this.body, 0, this.body.length);
	}
}
