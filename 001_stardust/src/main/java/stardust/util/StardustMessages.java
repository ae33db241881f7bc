/*
 * Reads the same i18n.StardustBundle through a plain ResourceBundle, loaded once at class
 * initialisation, and formats entries with MessageFormat.
 */
package stardust.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

@Deprecated
public class StardustMessages {

    private static final StardustMessages INSTANCE = new StardustMessages();

    private final ResourceBundle bundle;

    private StardustMessages() {
        bundle = ResourceBundle.getBundle("i18n.StardustBundle");
    }

    public static StardustMessages getInstance() {
        return INSTANCE;
    }

    public String getMessage(@NonNls @NotNull String key, Object... inserts) {
        // ResourceBundle.getString throws MissingResourceException for an unknown key; inserts
        // fill the {0}, {1}… placeholders in order.
        return MessageFormat.format(bundle.getString(key), inserts);
    }
}
