/*
 * Wraps a content element as a node of the topic structure tree and supplies its text, icon,
 * children and navigation. Text comes from the element's getDescriptionForStructure, and the icon
 * comes from IconForStructure; both are also exposed through getPresentation. Children are
 * rewrapped on every getChildren call, so equality rests on the wrapped element rather than on
 * wrapper identity.
 */
package stardust.views.topic;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ItemPresentation;
import com.intellij.pom.Navigatable;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.content.Chapter;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Include;
import stardust.project.dom.content.Procedure;
import stardust.util.IconForStructure;

public class TopicTreeViewElement implements StructureViewTreeElement, ItemPresentation {

    private final ContentElement baseElement;

    TopicTreeViewElement(@NotNull ContentElement baseElement){
        this.baseElement = baseElement;
    }

    @Override
    public ContentElement getValue() {
        return baseElement;
    }

    @Override
    public @NotNull ItemPresentation getPresentation() {
        // A separate presentation object that delegates back to this node, so both paths return
        // the same text and icon.
        return new ItemPresentation() {
            @Override
            public @Nullable String getPresentableText() {
                return TopicTreeViewElement.this.getPresentableText();
            }

            @Override
            public @Nullable String getLocationString() {
                return null;
            }

            @Override
            public @Nullable Icon getIcon(boolean open) {
                return TopicTreeViewElement.this.getIcon(open);
            }
        };
    }

    @Override
    public TreeElement @NotNull [] getChildren() {
        // Include, Procedure and Chapter children are dropped here. The matching providers add
        // them back through provideNodes when they are enabled.
        return baseElement.children(ContentElement.class, true).stream().
                filter(el -> !(el instanceof Include) && !(el instanceof Procedure) && !(el instanceof Chapter))
                .
                map(TopicTreeViewElement::new).toArray(TopicTreeViewElement[]::new);
    }

    /**
     * Moves to the element's XML tag by treating it as Navigatable.
     */
    @Override
    public void navigate(boolean requestFocus) {
        ((Navigatable) baseElement.getXmlTag()).navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        return true;
    }

    @Override
    public boolean canNavigateToSource() {
        return true;
    }

    @Override
    public @Nullable String getPresentableText() {
        return baseElement.getDescriptionForStructure();
    }

    @Override
    public @Nullable String getLocationString() {
        return null;
    }

    @Override
    public @Nullable Icon getIcon(boolean open) {
        return IconForStructure.getIconForStructure(baseElement);
    }

    @Override
    public boolean equals(Object o) {
        // Nodes are equal when their wrapped elements are equal, so a freshly built node for the
        // same element matches an existing one. The null branch is reached only if getValue
        // returns null.
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        TopicTreeViewElement that = (TopicTreeViewElement) o;
        ContentElement value = this.getValue();
        return value == null ? that.getValue() == null : value.equals(that.getValue());
    }

    @Override
    public int hashCode() {
        ContentElement value = this.getValue();
        return value == null ? 0 : value.hashCode();
    }
}
