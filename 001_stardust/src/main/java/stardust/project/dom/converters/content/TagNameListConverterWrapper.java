/*
 * Hands every DOM value a fresh TagNameListConverter, with listablesOnly false only when that
 * value's XML element name is exactly "stop-at".
 */
package stardust.project.dom.converters.content;

import com.intellij.util.xml.Converter;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.WrappingConverter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a TagNameListConverter that is restricted to listables for every element except 'stop-at'.
 */
public class TagNameListConverterWrapper extends WrappingConverter
{
    private static final String STOP_AT = "stop-at";

    @Override
    public @Nullable Converter getConverter(@NotNull GenericDomValue domElement)
    {
        // A new converter is built on each call, so no state is shared between values.
        return new TagNameListConverter(!STOP_AT.equals(domElement.getXmlElementName()));
    }
}
