/*
 * Abstract attribute value whose text resolves to a RedirectRule, because the converter comes from
 * the getConverter override rather than from a @Convert annotation.
 */
package stardust.project.dom.config.items.trees;

import com.intellij.util.xml.Converter;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.items.RedirectRule;
import stardust.project.dom.converters.project.TocElementRedirectionRefConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public abstract class AcceptsWebFileNamesRefAttribute extends VariableAwareAttributeValue<RedirectRule> {

    @Override
    public @NotNull Converter<RedirectRule> getConverter() {
        // A new converter instance is built on every call, so no converter state is shared between
        // attribute values.
        return new TocElementRedirectionRefConverter();
    }

}
