/*
 * Runs one HTTP request on a worker thread and fills the shared response object; for method 0 it
 * first tries a disk cache. execute checks that the task has not started, then tries the cache,
 * and on a hit dispatches event 3 at once. Otherwise it sets state 1 and starts a thread that
 * executes run. run sends the request, reads the status, content type, charset and body, and
 * offers the result to the cache. It then posts a StateNotifier through Platform.addTask: event 3
 * for status 200 and event 1 for any other status. All tasks share one static DiskCache.
 */
package mojo;

import java.net.HttpURLConnection;
import java.net.URL;

import net.brinevio.buka.game.GraphRequest;
import net.brinevio.buka.game.HttpRequest;
import net.brinevio.buka.game.HttpResponse;
import net.brinevio.buka.game.ObjectList;

final class DownloadTask extends GraphRequest implements Runnable {
    public DownloadTask(HttpRequest request, HttpResponse response) {
        super(request, response);
        // The first task constructed creates the cache and every later task reuses it. Redirect
        // following is turned on for all HttpURLConnection instances at the same moment.
        if (cache == null) {
            cache = new DiskCache();
            HttpURLConnection.setFollowRedirects(true);
        }
    }

    /**
     * Unlike a strict fill, this stops early at end of stream and returns how many bytes actually
     * arrived, so a count below the buffer size marks the last chunk for readResponseBody.
     */
    private static int readFully(java.io.InputStream input, byte[] buffer, int length) throws java.io.IOException {
        int total = 0;
        for (int offset = 0; length > 0 ; ) {
            int read = input.read(buffer, offset, length);
            if (read == -1) {
                break;
            }
            length -= read;
            offset += read;
            total += read;
        }
        return total;
    }

    private static byte[] readResponseBody(java.io.InputStream input, int contentLength) throws java.io.IOException {
        byte[] data;

        // With a known length it reads at most that many bytes, and the result is shorter if the
        // stream ends early; the output's initial capacity is capped at 4096 so a large declared
        // length does not preallocate it all.
        if (contentLength >= 0) {
            java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream(Math.min(contentLength, 4096));
            byte[] buffer = new byte[4096];
            int remaining = contentLength;
            while (remaining > 0) {
                int read = input.read(buffer, 0, Math.min(remaining, buffer.length));
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
                remaining -= read;
            }
            data = output.toByteArray();
        } else {
            // With a negative length (unknown size) it reads 4096-byte chunks until one comes back
            // short; for example, 10000 bytes fill two chunks, leave 1808 in a third, and give
            // totalLength 10000.
            ObjectList chunks = new ObjectList();
            int totalLength = 0;

            do {
                byte[] buffer = new byte[4096];
                chunks.add(buffer);
                contentLength = readFully(input, buffer, 4096);
                totalLength += contentLength;
            } while  (contentLength >= 4096);
            int remaining = totalLength;
            data = new byte[totalLength];

            int chunkCount = chunks.size();
            // Each chunk is copied to offset i * 4096, taking min(remaining, 4096) bytes; for
            // 10000 bytes the copies are 4096, 4096 and 1808.
            for (int i = 0; i < chunkCount; i++) {
                byte[] buffer = (byte[]) chunks.get(i);
                int copyLength = Math.min(remaining, 4096);
                System.arraycopy(buffer, 0, data, i * 4096, copyLength);
                remaining -= copyLength;
            }
        }
        return data;
    }

    private static DiskCache cache;
    private Thread thread;

    private int state;

    @Override
    public final void execute() {
        // A task can run only once: any state other than 0 (not yet started) throws.
        if (state != 0) {
            throw new IllegalStateException();
        }
        // A cache hit fills the response synchronously and dispatches event 3 on the caller's
        // thread, without starting a thread or changing state.
        if (cache.loadFromCache(request, response)) {
            dispatchEvent(3, null);
            return;
        }
        state = 1;
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public final void run() {
        try {
            HttpRequest httpRequest = request;
            HttpResponse httpResponse = response;
            // The response is reset first, so a failure before a status is read leaves status 400
            // with no body.
            httpResponse.setContentType(null);
            httpResponse.setBody(null);
            httpResponse.setStatusCode(400);

            HttpURLConnection connection = null;

            try {
                connection = (HttpURLConnection) new URL(httpRequest.getUrl()).openConnection();
                byte[] body = httpRequest.getBody();

                connection.setDoInput(true);
                // The connection's own cache is disabled because DiskCache handles caching.
                connection.setUseCaches(false);
                connection.setRequestMethod(httpRequest.getMethodName());

                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);

                // Content-Type and Content-Length must be set before connect(); the body itself is
                // written only after the connection opens.
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", httpRequest.getContentType());
                    connection.setRequestProperty("Content-Length", Integer.toString(body.length));
                }

                connection.connect();

                if (body != null) {
                    // Send request body
                    java.io.OutputStream output = connection.getOutputStream();
                    output.write(body);
                    output.close();
                }

                int statusCode = connection.getResponseCode();
                httpResponse.setStatusCode(statusCode);

                String contentType = connection.getContentType();
                String charset = connection.getContentEncoding();

                // For "text/html; charset=utf-8" this gives charset "utf-8" and contentType "text/html".
                // Without a ';', contentType is cut just before "charset=".
                if (charset == null && contentType != null) {
                    // Charset not specified; parse one from the content type
                    int charsetOffset = contentType.indexOf("charset=");
                    if (charsetOffset != -1) {
                        charset = contentType.substring(charsetOffset + 8);
                        int endOfMimeType = contentType.indexOf(";");
                        contentType = contentType.substring(0, endOfMimeType != -1 ? endOfMimeType : charsetOffset);
                    }
                }

                httpResponse.setContentType(contentType);
                httpResponse.setCharset(charset);


                java.io.InputStream input;
                // Non-200 responses are read from the error stream, which may be null; in that
                // case the body stays null.
                if (statusCode == 200) {
                    input = connection.getInputStream();
                } else {
                    input = connection.getErrorStream();
                }

                if (input != null) {
                    byte[] bodyBytes = readResponseBody(input, connection.getContentLength());
                    httpResponse.setBody(bodyBytes);
                    input.close();
                }

                // storeResponse decides for itself whether to keep the entry: it needs method 0,
                // status 200 and a max-age header.
                cache.storeResponse(connection, httpRequest, httpResponse);
            } catch (Exception e) {
                // Any exception during the exchange turns the result into status 400, so listeners
                // receive event 1.
                httpResponse.setStatusCode(400);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            thread = null;
        } catch (java.util.concurrent.CancellationException e) {
            // Task was cancelled while running
            state = 3;

            // On cancellation, event 2 is posted and the status-based notification below is
            // skipped.
            Platform.addTask(new StateNotifier(this, 2));
            return;
        } catch (Throwable e) {
        }

        // Download finished; notify the result by status code
        state = 2;

        // The result is posted through Platform.addTask and is not dispatched from this worker
        // thread: event 3 for status 200, and event 1 for anything else, including the 400 set on
        // failure.
        if (response.getStatusCode() == 200) {
            state = 2;
            Platform.addTask(new StateNotifier(this, 3));
        } else {
            state = 2;
            Platform.addTask(new StateNotifier(this, 1));
        }
    }

}
