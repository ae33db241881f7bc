/*
 * Models the list of builds stored as instance subtags.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Build;

public abstract class Builds extends DomItemContainer<Build> {
    @NotNull
    public abstract List<Build> getBuilds();

    public abstract Build addBuild();

    public abstract Build addBuild(int index);

    /**
     * Shares the instance tag name with getItems, so builds added here appear in that list.
     */
    @SubTagList("instance")
    public abstract Build addItem(int index);

    @NotNull
    @Override
    public Build newItem() {
        // Inserts at index 0, so a new build becomes the first instance tag, ahead of existing
        // ones.
        return modify(() -> addItem(0));
    }

    @Override
    @NotNull
    @Stubbed
    @SubTagList("instance")
    public abstract List<Build> getItems();
}
