/*
 * DOM container for tag sub-tags. newItem inserts a tag at the front and gives it an id, either
 * the caller's or a generated one that does not clash with existing ids.
 */
package stardust.project.dom.config.containers;

import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTagList;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.base.DomItemContainer;
import stardust.project.dom.config.items.Tag;
import stardust.util.StardustMessages;

public abstract class Tags extends DomItemContainer<Tag> {

    @NotNull
    public abstract List<Tag> getTags();

    public abstract Tag addTag();

    public abstract Tag addTag(int pos);

    @NotNull
    public Tag newItem(@Nullable final String id) {
        // The one-element array lets the block passed to modify hand the created tag back, since
        // that block returns nothing.
        final Tag[] newTag = new Tag[1];
        modify(() -> {
            newTag[0] = addTag(0);
            // Without a caller id, the localized default name goes through createId, which appends
            // suffixes until no existing tag has that exact id.
            newTag[0].getId().setStringValue(
                    id != null ? id : createId(StardustMessages.getInstance().getMessage("config.new.tag")));
        });
        return newTag[0];
    }

    @Override
    @SubTagList("tag")
    @NotNull
    @Stubbed
    public abstract List<Tag> getItems();
}
