/*
 * Converts the poll interval attribute to a Long, falling back to DEFAULT_INTERVAL (180000) when
 * the value is absent or is not a valid long.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class PollIntervalConverter extends Converter<Long> {
    private static final Logger LOG = Logger.getInstance(PollIntervalConverter.class);
    private static final long DEFAULT_INTERVAL = 180000;

    @Nullable
    @Override
    public Long fromString(@Nullable @NonNls String s, ConvertContext convertContext) {
        if (s == null) return DEFAULT_INTERVAL;
        try {
            return Long.valueOf(s);
        } catch (NumberFormatException nfe) {
            // Text such as 3m, or a number beyond the long range, fails parsing. It is logged at
            // info level and then yields the default instead of an error.
            LOG.info("Exception in PollIntervalConverter.fromString()", nfe);
        }

        return DEFAULT_INTERVAL;
    }

    @Nullable
    @Override
    public String toString(@Nullable Long o, ConvertContext convertContext) {
        return o == null ? null : String.valueOf(o);
    }
}
