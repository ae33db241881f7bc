/*
 * Models a content element that embeds a config category, together with expand and collapse
 * settings, sort order and anchor, snippet, link and include children. The required ref attribute
 * is resolved to the config Category, and that resolved value is also what the element reports as
 * its bound item.
 */
package stardust.project.dom.content;

import com.intellij.util.xml.Convert;
import com.intellij.util.xml.Required;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.converters.content.CategoryRefConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;

/**
 * Shares its simple name with the config Category, so the bound type is written fully qualified to
 * avoid a name clash.
 */
public abstract class Category extends ContentElement implements BoundContentElement<stardust.project.dom.config.items.Category> {

    @Required
    @Convert(CategoryRefConverter.class)
    public abstract @NotNull VariableAwareAttributeValue<stardust.project.dom.config.items.Category> getRef();

    public abstract @NotNull VariableAwareAttributeValue<ExpandableElement> getExpand();

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandTitle();

    @Override
    public @Nullable stardust.project.dom.config.items.Category getBoundItem() {
        return getRef().getValue();
    }

    public abstract @NotNull VariableAwareAttributeValue<String> getExpandLabel();

    public abstract @NotNull VariableAwareAttributeValue<String> getCollapseLabel();

    public abstract @NotNull VariableAwareAttributeValue<Sort> getSorted();

    public abstract @NotNull java.util.List<Anchor> getAnchors();
    public abstract Anchor addAnchor();

    public abstract @NotNull java.util.List<Snippet> getSnippets();
    public abstract Snippet addSnippet();

    public abstract @NotNull java.util.List<A> getAs();
    public abstract A addA();

    public abstract @NotNull java.util.List<Include> getIncludes();
    public abstract Include addInclude();

}
