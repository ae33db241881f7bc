/*
 * Container of use-keymaps items with required keymap entries and optional src, delimiter and
 * mappings sub-tags. It also has a required directory separator taken from the tag text. Its
 * completion tip is its id text.
 */
package stardust.project.dom.config.items;

import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.Required;
import com.intellij.util.xml.SubTag;
import com.intellij.util.xml.SubTagList;
import com.intellij.util.xml.TagValue;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.base.DomItemContainer;

public abstract class Platform extends DomItemContainer<UseKeymaps> {

    @Required
    @SubTagList("use-keymaps")
    @NotNull
    public abstract List<UseKeymaps> getKeymaps();

    @SubTag("src")
    public abstract GenericDomValue<String> getSrc();

    /**
     * Declared as String instead of a DOM value, so it returns the sub-tag text directly.
     */
    @SubTag("delimiter")
    public abstract String getShortcutDelimiter();

    @SubTag("mappings")
    public abstract String getKeyMappings();

    @Required
    @TagValue
    @NotNull
    public abstract String getDirectorySeparator();

    @Nullable
    @Override
    public String getCompletionTipToDisplay() {
        // May be null when the id attribute is absent, which matches the Nullable contract.
        return getId().getStringValue();
    }

}
