/*
 * Adds optional nodes of one content element type to the file structure view. For a topic tree
 * node, provideNodes asks the wrapped element for its children of elementClass and wraps each one
 * in a new TopicTreeViewElement. Subclasses fix that type by passing its class to the constructor.
 */
package stardust.views.topic;

import com.intellij.ide.util.FileStructureNodeProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.ContentElement;

public abstract class TopicContentBaseProvider<T extends ContentElement> implements FileStructureNodeProvider<TopicTreeViewElement> {

    private final Class<T> elementClass;

    TopicContentBaseProvider(@NotNull Class<T> elementClass) {
        this.elementClass = elementClass;
    }

    @SuppressWarnings("unchecked")
    @Override
    public @NotNull Collection<TopicTreeViewElement> provideNodes(@NotNull TreeElement treeElement) {

        if (treeElement instanceof TopicTreeViewElement) {
            List<TopicTreeViewElement> result = ((TopicTreeViewElement) treeElement).getValue().children(elementClass)
                    .stream()
                    .map(TopicTreeViewElement::new)
                    .collect(Collectors.toList());

            // A node with no matching children falls through to the shared empty list, as does any
            // tree element that is not a TopicTreeViewElement.
            if (!result.isEmpty()) {
                return result;
            }
        }
        return Collections.emptyList();
    }
}
