/*
 * Base for structure-view filters that match nodes by content element class. A subclass passes one
 * or more classes to the constructor. isVisible then tests each topic node's wrapped element
 * against them, and the simple class names form the filter's name.
 */
package stardust.views.topic;

import com.intellij.ide.util.treeView.smartTree.Filter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.ContentElement;

public abstract class TopicContentFilterBase implements Filter {

    /**
     * Raw Class values, hence the unchecked suppression. A class passed twice is stored once here
     * and once in classesNames.
     */
    private final Set<Class> elementClasses = new HashSet<>();
    private final Set<String> classesNames = new HashSet<>();

    /*
    Returns true if tree element should be visible in the tree
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean isVisible(TreeElement treeNode) {
        // Matching uses isInstance, so subclasses of a listed class also match. Tree elements that
        // are not TopicTreeViewElement always get false.
        if (treeNode instanceof TopicTreeViewElement node) {
            ContentElement value = node.getValue();

            for (Class aClass : elementClasses) {
                if (aClass.isInstance(value)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    protected TopicContentFilterBase(Class... elementClasses) {
        this.elementClasses.addAll(Arrays.asList(elementClasses));
        Arrays.asList(elementClasses).forEach(aClass -> classesNames.add(aClass.getSimpleName()));
    }

    @Override
    public final @NotNull String getName() {
        // Final, so every filter is named by toString. For example, P.class gives FILTER_FOR_P,
        // and several classes are joined in HashSet order, which is not fixed.
        return toString();
    }

    /*
    Revert enabling / disabling of filter
    It is need for make filter works inversed logic - i.e. works only for selected elements
     */
    @Override
    public boolean isReverted() {
        return true;
    }

    @Override
    public String toString() {
        return "FILTER_FOR_" + String.join("_", classesNames);
    }
}
