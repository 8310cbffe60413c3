/*
 * Stands in for the platform's temp file cache: keeps the bytes of a stream in memory under a new
 * key and hands back a relative URL holding that key.
 */
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class TempFileCache {

    private static final String URL_PREFIX = "tempfile/download.do?id=";

    private final Map<String, byte[]> files = new ConcurrentHashMap<>(8);

    /**
     * Reads in to its end and keeps the bytes (timeout, in seconds, is not enforced).
     */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        String key = UUID.randomUUID().toString();
        try {
            files.put(key, in.readAllBytes());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return URL_PREFIX + key;
    }

    /**
     * @return the bytes kept under the key in url, or null
     */
    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url.substring(url.lastIndexOf(URL_PREFIX) + URL_PREFIX.length()));
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
