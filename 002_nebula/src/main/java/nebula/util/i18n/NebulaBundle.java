/*
 * Resolves localized strings from the "i18n.NebulaBundle" resource bundle through one shared
 * instance. message looks the text up and formats it at once, while messagePointer returns a
 * supplier that does the lookup only when it is called.
 */
package nebula.util.i18n;

import com.intellij.DynamicBundle;

import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.PropertyKey;

public class NebulaBundle extends DynamicBundle {
  private final static @NonNls String BUNDLE = "i18n.NebulaBundle";

  /**
   * Created when the class loads and used by both static helpers, so callers need no bundle
   * instance of their own.
   */
  private final static NebulaBundle INSTANCE = new NebulaBundle();

  public NebulaBundle() {
    super(BUNDLE);
  }

  public static @Nls
  @NotNull String message(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object @NotNull ... params) {
    // The params fill the placeholders of the message stored under the key.
    return INSTANCE.getMessage(key, params);
  }

  public static @NotNull Supplier<@Nls String> messagePointer(@NotNull @PropertyKey(resourceBundle = BUNDLE) String key, @NotNull Object @NotNull ... params) {
    return INSTANCE.getLazyMessage(key, params);
  }
}
