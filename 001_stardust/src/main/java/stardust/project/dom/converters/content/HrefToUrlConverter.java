/*
 * Converts href text to a java.net.URL and back, with no completion variants. Text that is not a
 * well-formed URL is logged and yields null, so the value stays unresolved.
 */
package stardust.project.dom.converters.content;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.ResolvingConverter;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HrefToUrlConverter extends ResolvingConverter<URL> {

    private static final Logger LOG = Logger.getInstance(HrefToUrlConverter.class);

    public @NotNull Collection<? extends URL> getVariants(ConvertContext convertContext) {
        return Collections.emptyList();
    }

    public @Nullable URL fromString(@Nullable String propertyName, ConvertContext convertContext) {
        try {
            // Null text short-circuits to null before the URL constructor is called.
            return propertyName == null ? null : new URL(propertyName);
        } catch (MalformedURLException e) {
            // The failure is logged at info level only, because malformed hrefs are an ordinary
            // editing state.
            LOG.info("Exception in HrefToUrlConverter.fromString()", e);
            return null;
        }
    }

    public @Nullable String toString(@Nullable URL o, ConvertContext context) {
        // toExternalForm returns the URL's full string form, which is written back to the
        // attribute.
        return o == null ? null : o.toExternalForm();
    }
}
