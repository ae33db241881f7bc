/*
 * Models a snippet in a table-of-contents tree, identified by its id attribute. It is hidden from
 * visible-element checks and shows in the structure view with its id in the display name and the
 * description. Equality depends only on the raw id string.
 */
package stardust.project.dom.config.items.trees;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

import stardust.ui.icons.StardustIcons;
import stardust.util.StardustBundle;

public abstract class Snippet extends TocElement {

    /**
     * Snippets are always reported as not visible, unlike Include, which always returns true.
     */
    @Override
    public boolean isVisibleElement() {
        return false;
    }

    @Override
    public @NotNull String getDisplayName() {
        return StardustBundle.message("config.toc.tree.snippet", getId().getStringValue());
    }

    @Override
    public String getCompletionTipToDisplay() {
        return StardustBundle.message("config.completion.tree.snippet");
    }

    /**
     * Only the raw id strings are compared. A snippet with no id is equal only to itself, because
     * the null check fails before equals is called.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof Snippet that) {
            final String thisId = getId().getStringValue();
            final String thatId = that.getId().getStringValue();
            return thisId != null && thisId.equals(thatId);
        }
        return false;
    }

    @Override
    public Icon getIconForStructure() {
        return StardustIcons.ChunkTag;
    }

    @Override
    public String getDescriptionForStructure() {
        return StardustBundle.message("config.snippet", getId().getStringValue());
    }

}
