/*
 * Loads images by URL and keeps the decoded Sprites in one shared instance. load answers at once
 * with event 2 when the URL is cached; otherwise it starts a download and listens to it. When the
 * download ends, onSuccess decodes and stores the image, and listeners get event 2 on success or 1
 * on failure, with the URL as the event data.
 */
package net.brinevio.buka.game;

import mojo.Sprite;
import mojo.Platform;

public final class ResponseCache extends RequestDispatcher {
	private HashMapTable cache = new HashMapTable(16);
	private static ResponseCache instance;

	public static ResponseCache getInstance() {
		// Created on first use and reused after that.
		if (instance == null)
			instance = new ResponseCache();
		return instance;
	}

	public final Sprite get(String url) {
		return ((Sprite) this.cache.get(url));
	}

	@Override
	public final void onFailure(GraphRequest task) {
		dispatchEvent(1, task.getRequest().getUrl());
	}

	public final void load(String url) {
		if (this.cache.get(url) != null)
			dispatchEvent(2, url);
		else {
			HttpRequest request = HttpRequest.get(url, null, 0);
			HttpResponse response = new HttpResponse();
			GraphRequest task = Platform.createDownloadTask(request, response);
			task.addListener(this);
			task.execute();
		}
	}

	@Override
	public final void onSuccess(GraphRequest task) {
		String url = task.getRequest().getUrl();
		byte[] data = task.getResponse().getBody();
		// Stays 1 when there is no body or the bytes cannot be decoded into a Sprite, so nothing
		// is cached.
		int event = 1;
		if (data != null) {
			Sprite image = Platform.loadFromBytes(data, 0, data.length);
			if (image != null) {
				this.cache.put(url, image);
				event = 2;
			}
		}
		dispatchEvent(event, url);
	}
}
