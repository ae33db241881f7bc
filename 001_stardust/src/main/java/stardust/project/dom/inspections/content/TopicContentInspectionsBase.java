/*
 * Base for DOM inspections over topic content elements of type T, also passing ContentElement to
 * the superclass as an extra DOM class. It turns off resolve-problem reporting for generic DOM
 * values and defaults to error level. It puts every subclass in one inspection group whose name
 * comes from StardustMessages.
 */
package stardust.project.dom.inspections.content;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.highlighting.BasicDomElementsInspection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.ContentElement;
import stardust.util.StardustMessages;

public abstract class TopicContentInspectionsBase<T extends ContentElement> extends BasicDomElementsInspection<T> {
    public TopicContentInspectionsBase(@NotNull Class<T> domClass) {
        super(domClass, ContentElement.class);
    }

    /**
     * Always false, so resolve problems in GenericDomValue children are never reported by these
     * inspections.
     */
    @Override
    protected boolean shouldCheckResolveProblems(final GenericDomValue value) {
        return false;
    }

    @Override
    public @NotNull HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }

    @Nls
    @NotNull
    @Override
    public String getGroupDisplayName() {
        // Shared key, so all subclasses appear under the same group in the inspection settings.
        return StardustMessages.getInstance().getMessage("inspection.content.topiccontentinspections.groupname");
    }
}
