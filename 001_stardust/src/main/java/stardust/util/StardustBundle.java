/*
 * Exposes the i18n.StardustBundle resource bundle through the platform's DynamicBundle, with all
 * static calls going to one shared instance created at class load.
 */
package stardust.util;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class StardustBundle extends DynamicBundle {
    private static final String BUNDLE = "i18n.StardustBundle";
    private static final StardustBundle INSTANCE = new StardustBundle();

    public StardustBundle() {
        super(BUNDLE);
    }

    /**
     * Resolves and formats the message right away, filling placeholders from params.
     */
    public static @NotNull @Nls String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NonNls @NotNull ... params) {
        return INSTANCE.getMessage(key, params);
    }

    /**
     * Returns a Supplier, so the key is resolved and formatted only when get() is called rather
     * than now.
     */
    public static @NotNull Supplier<String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, Object @NonNls @NotNull ... params) {
        return INSTANCE.getLazyMessage(key, params);
    }
}
