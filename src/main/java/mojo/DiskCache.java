package mojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

import net.brinevio.buka.game.Codec;
import net.brinevio.buka.game.HttpRequest;
import net.brinevio.buka.game.HttpResponse;

/**
 * Stores GET-style (method 0) 200 responses as files. Each file's last-modified time is its expiry
 * time.
 */
final class DiskCache {
    private File cacheDir;

    public DiskCache() {
        // Try to create cache directory in external storage
        if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            File directory = android.os.Environment.getExternalStorageDirectory();
            String path = "Android/data/" + Platform.packageName + "/cache";
            File file = new File(directory, path);
            file.mkdirs();
            if (file.isDirectory()) {
                cacheDir = file;
            }
        }

        // Use internal storage as cache directory if external storage is not available
        if (cacheDir == null) {
            cacheDir = MainActivity.instance.getCacheDir();
        }
    }


    private static int parseIntOrDefault(String input, int defaultValue) {
        try {
            return Integer.parseInt(input);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The key is hashed as UTF-8. The first two characters of the hex digest name a subdirectory
     * and the rest names the file, which spreads entries across directories.
     */
    private File cacheFileFor(String key) {
        char[] chars = key.toCharArray();
        byte[] queryData = CharBuilder.toUtf8(chars, 0, chars.length);

        byte[] hashedData = Platform.md5(queryData, 0, queryData.length);
        String hash = Codec.toHex(hashedData);
        String directory = hash.substring(0, 2);
        String file = hash.substring(2);

        return new File(cacheDir, directory + File.separator + file);
    }

    /**
     * Unlike DownloadTask.readFully, a truncated file throws here, so a partial entry is rejected.
     */
    private static void readFully(java.io.InputStream input, byte[] buffer, int length) throws java.io.IOException {
        for (int offset = 0; length > 0; ) {
            int read = input.read(buffer, offset, length);
            if (read == -1) {
                throw new java.io.EOFException();
            }
            length -= read;
            offset += read;
        }
    }

    /**
     * The entry format is writeUTF content type, writeUTF charset, a body length int, then the body bytes.
     * It must match writeCacheEntry.
     */
    private static boolean readCacheEntry(File file, HttpResponse response) {
        FileInputStream input = null;

        try {
            input = new FileInputStream(file);
            java.io.DataInputStream dataInput = new java.io.DataInputStream(input);
            String contentType = dataInput.readUTF();
            String charset = dataInput.readUTF();
            int bodyLength = dataInput.readInt();
            byte[] body;

            // A corrupt length header can't force an allocation larger than the file.
            if (bodyLength > file.length()) {
                throw new java.io.EOFException();
            }

            // A stored length of 0 reads back as a null body, so empty and null bodies are not
            // told apart.
            if (bodyLength > 0) {
                body = new byte[bodyLength];
                readFully(input, body, bodyLength);
            } else {
                body = null;
            }

            // Only 200 responses are ever stored, so the status is not saved in the file.
            response.setStatusCode(200);
            response.setContentType(contentType);
            response.setCharset(charset);
            response.setBody(body);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                }
            }
        }
    }


    /**
     * Returns true only when a new entry was fully written and its expiry set.
     */
    public final boolean storeResponse(HttpURLConnection connection, HttpRequest request, HttpResponse response) {
        if (cacheDir == null) {
            return false;
        }

        // Cache only responses with status 200 to requests of method 0
        if (request.getMethod() != 0 || response.getStatusCode() != 200) {
            return false;
        }
        // Check Cache-Control header to see if we're allowed to cache data
        String cacheControl = connection.getHeaderField("Cache-Control");
        int maxAge = -1;

        if (cacheControl != null) {
            // For "public, max-age=3600" the digits "3600" give 3600. "max-age=" with no digits,
            // or a number too large for an int, fails to parse and the response is not stored.
            int maxAgeOffset = cacheControl.indexOf("max-age=");
            if (maxAgeOffset != -1) {
                int maxAgeStart = maxAgeOffset + 8;
                int length = cacheControl.length();
                int maxAgeEnd = maxAgeStart;
                while (true) {
                    if (maxAgeEnd >= length || !Character.isDigit(cacheControl.charAt(maxAgeEnd))) {
                        break;
                    }
                    maxAgeEnd++;
                }
                maxAge = parseIntOrDefault(cacheControl.substring(maxAgeStart, maxAgeEnd), -1);
                if (maxAge < 0) {
                    maxAge = -1;
                }
            }
        }

        // max-age=0 is still stored, but it reads as expired once the clock passes the write time.
        if (maxAge < 0) {
            // Don't store without a max-age from the server
            return false;
        }

        File file = cacheFileFor(request.getUrl());
        if (file == null) {
            return false;
        }
        File directory = file.getParentFile();
        if (directory == null) {
            return false;
        }

        // Create the path to the file if it doesn't exist
        if (!directory.exists() && !directory.mkdirs()) {
            return false;
        }

        return writeCacheEntry(file, response, maxAge);

    }

    private static boolean writeCacheEntry(File file, HttpResponse response, int maxAge) {
        // If we already have a file with identical name, delete it.
        if (file.exists() && !file.delete()) {
            return false;
        }

        // Calculate the expiry date of the file
        long expires = System.currentTimeMillis() + maxAge * 1000L;

        // To prevent writing broken files, we'll write data to a temporary
        // file first and then rename the file.
        File temporaryFile = new File(file.getAbsolutePath() + ".tmp");

        FileOutputStream output = null;
        try {
            output = new FileOutputStream(temporaryFile);
            java.io.DataOutputStream dataOutput = new java.io.DataOutputStream(output);

            byte[] body = response.getBody();
            String contentType = response.getContentType();
            String charset = response.getCharset();
            // The field order here must match readCacheEntry.
            dataOutput.writeUTF(contentType);
            dataOutput.writeUTF(charset != null ? charset : "");
            if (body == null) {
                dataOutput.writeInt(0);
            } else {
                dataOutput.writeInt(body.length);
                dataOutput.write(body);
            }
            // The stream must be closed before the rename. Nulling it stops the finally block from
            // closing it again.
            output.close();
            output = null;

            if (!temporaryFile.renameTo(file)) {
                return false;
            }

            // If the time can't be set, the file keeps its write time and the next load treats it
            // as expired.
            return file.setLastModified(expires);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }

    }

    public final boolean loadFromCache(HttpRequest request, HttpResponse response) {

        if (cacheDir == null) {
            return false;
        }


        // Only requests of method 0 are served from the cache
        if (request.getMethod() != 0) {
            return false;
        }

        // Get the files for this request
        File file = cacheFileFor(request.getUrl());
        if (file == null || !file.isFile() || !file.canRead()) {
            return false;
        }

        // Check that we haven't gone over the expiry date
        long expiryDate = file.lastModified();
        // Expiry is the file's last-modified time, set when the entry was written.
        if (System.currentTimeMillis() > expiryDate) {
            // Expired entry. Delete it.
            file.delete();
            return false;
        }

        return readCacheEntry(file, response);

    }
}
