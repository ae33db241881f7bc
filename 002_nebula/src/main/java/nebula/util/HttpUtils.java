/*
 * Downloads the bytes behind a URL and keeps them in a static concurrent map keyed by the exact
 * URL string, so repeated requests for one string return the stored array.
 */
package nebula.util;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpUtils {
    private static final Map<String, byte[]> httpUrlCache = new ConcurrentHashMap<>();

    @Nullable
    public static byte[] retrieveHttpBytes(@NotNull String urlString) {
        try {
            try (InputStream in = new URL(urlString).openStream()) {
                return httpUrlCache.computeIfAbsent(urlString, WrapperUtil.wrapperThrowerFunction((url) -> IOUtils.toByteArray(in)));
            }
        } catch (Throwable t) {
            return null;
        }
    }
}
