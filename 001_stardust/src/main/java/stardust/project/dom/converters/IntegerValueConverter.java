/*
 * Converts XML text to an Integer and back, logging a parse failure and turning it into -1 instead
 * of rejecting the value.
 */
package stardust.project.dom.converters;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class IntegerValueConverter extends Converter<Integer> {

  private static final Logger LOG = Logger.getInstance(IntegerValueConverter.class);

  @Override
  @Nullable
  public Integer fromString(@Nullable @NonNls String s, ConvertContext context) {
    // Absent text stays null, which keeps it distinct from the -1 used for text that is present
    // but unparsable.
    if (s == null) {
      return null;
    }

    try {
      // Accepts an optional sign and decimal digits only; spaces, a decimal point or a value past
      // the int range such as "2147483648" throws and ends in -1.
      return Integer.parseInt(s);
    }
    catch (NumberFormatException ne) {
      LOG.info("Exception in IntegerValueConverter.fromString()", ne);
      // An unparsable value maps to -1 rather than null
      return -1;
    }
  }

  @Override
  @Nullable
  public String toString(@Nullable Integer aInteger, ConvertContext context) {
    return aInteger == null ? null : aInteger.toString();
  }

}
