/*
 * Sends debug messages to a dedicated logger category, which emits them only when debug logging is
 * enabled for it.
 */
package stardust.util;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.NlsSafe;

public class DebugLogUtil {

    private static final Logger DEBUG_LOG =
            Logger.getInstance("Stardust.Extended.Debug");

    public static void debug(@NlsSafe String s) {
        DEBUG_LOG.debug(s);
    }

}
