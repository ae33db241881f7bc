/*
 * Converts XML text to a Boolean and back, and offers true and false as completion variants for
 * the value.
 */
package stardust.project.dom.converters;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BooleanValueConverter extends ResolvingConverter<Boolean> {
  /**
   * Backs the variant list; true is listed before false.
   */
  private static final Boolean[] BOOLEAN_ARRAY = {true, false};

  @Override
  @Nullable
  public Boolean fromString(@Nullable @NonNls String s, ConvertContext context) {
    // Boolean.parseBoolean gives true only for "true" in any letter case, so null, empty or any
    // other text becomes false and this method never returns null.
    return Boolean.parseBoolean(s);
  }

  @Override
  @Nullable
  public String toString(@Nullable Boolean aBoolean, ConvertContext context) {
    return aBoolean == null ? null : aBoolean.toString();
  }

  @Override
  @NotNull
  public Collection<? extends Boolean> getVariants(ConvertContext convertContext) {
    return Arrays.asList(BOOLEAN_ARRAY);
  }
}
