/*
 * Offers a static debug hook whose body discards every message, so calls produce no log output.
 */
package nebula.util;

import com.intellij.openapi.diagnostic.Logger;

import org.jetbrains.annotations.NonNls;

public class DebugLogUtil {

    private static final Logger DEBUG_LOG = Logger.getInstance("Stardust.Extended.Debug");

    @NonNls
    public static void debug(String message) {
        // Debug output is disabled.
    }

}
