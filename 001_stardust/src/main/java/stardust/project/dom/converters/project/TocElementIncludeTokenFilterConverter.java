/*
 * Supplies the base include token converter with a target and a list of elements. The target is
 * the element an Include points to through its included element value. The list is that target
 * together with all its descendants. An include whose target does not resolve gives an empty list
 * instead of null.
 */
package stardust.project.dom.converters.project;

import com.intellij.util.xml.ConvertContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.items.trees.Include;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.dom.shared.VariableAwareAttributeValue;

public class TocElementIncludeTokenFilterConverter extends IncludeTokenConverterBase<Include, TocElement> {

    @NotNull
    @Override
    protected List<TocElement> getElementsList(ConvertContext context) {
        TocElement targetElement = getTargetElement(context);
        // descendantsAndSelf includes the target itself along with everything below it.
        return targetElement == null ? Collections.emptyList() : targetElement.descendantsAndSelf();
    }

    @Override
    @Nullable
    protected TocElement getTargetElement(ConvertContext context) {
        Include mainElement = getElement(context);
        // Returns null when no include element is available for the context.
        if (mainElement == null) return null;
        VariableAwareAttributeValue<TocElement> resolved = mainElement.getIncludedElement();
        // The included element may be unset, or set to a value that resolves to null, and both
        // cases give no target.
        return resolved == null ? null : resolved.getValue();
    }
}
