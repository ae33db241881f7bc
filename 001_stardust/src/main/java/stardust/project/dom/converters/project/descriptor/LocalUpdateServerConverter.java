/*
 * Reads the local update server value, substituting the fixed string local-server.example when the
 * attribute is absent, and writes any value back unchanged.
 */
package stardust.project.dom.converters.project.descriptor;

import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.Converter;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class LocalUpdateServerConverter extends Converter<String> {
    @Nullable
    @Override
    public String fromString(@Nullable @NonNls String s, ConvertContext convertContext) {
        return s == null ? "local-server.example" : s;
    }

    @Nullable
    @Override
    public String toString(@Nullable String s, ConvertContext convertContext) {
        // Null stays null here, so the default appears only when reading.
        return s;
    }
}
