/*
 * Base for DOM elements that own a list of identified child items plus one settings sub-tag.
 * Subclasses supply the item list and newItem. The lookups here scan that list in order, comparing
 * either the item's id attribute or a caller-supplied extractor. createId uses the exact-id lookup
 * to pick a free id. The class also builds a tooltip naming the module and navigates to an item
 * inside the container's file.
 */
package stardust.project.dom.config.containers.base;

import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.Function;
import com.intellij.util.xml.Stubbed;
import com.intellij.util.xml.SubTag;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.IhpSettings;
import stardust.project.dom.config.items.base.DomItem;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public abstract class DomItemContainer<T extends DomItem> extends DomItem {

    @SubTag("settings")
    @NotNull
    public abstract IhpSettings getSettings();

    @NotNull
    public abstract IhpSettings addSettings();


    @NotNull
    public abstract IhpSettings addSettings(int pos);

    @NotNull
    public List<T> getItemsById(@Nullable String id) {
        return getItemsById(id, item -> item.getId().getStringValue());
    }

    @NotNull
    public List<T> getItemsById(@Nullable String id, @NotNull Function<T, String> idExtractor) {
        List<T> result = new ArrayList<>();
        if (id != null) {
            // A null id yields an empty list; otherwise every match is kept in item order,
            // duplicates included.
            result.addAll(getItems().stream().filter(item -> id.equals(idExtractor.fun(item))).collect(Collectors.toList()));
        }
        return result;
    }

    @Override
    @NotNull
    public String getQuickNavTooltip() {
        return StardustMessages.getInstance().getMessage("config.module.0.1",
                Utils.unknownIfNull(getContainingModule(), m -> m.getName()),
                getPresentation().getTypeName());
    }

    @Nullable
    public T getItemById(@Nullable String id) {
        return getItemById(id, item -> item.getId().getStringValue());
    }

    @Override
    public boolean shouldCheckIfUnused() {
        // Returning false excludes containers from the unused check that DomItem consults.
        return false;
    }

    @Nullable
    public T getItemById(@Nullable String id, @NotNull Function<T, String> idExtractor) {
        // A null id returns null without scanning; otherwise the first matching item in list order
        // wins.
        if (id == null) {
            return null;
        }
        for (T item : getItems()) {
            if (id.equals(idExtractor.fun(item))) {
                return item;
            }
        }
        return null;
    }

    @NotNull
    public String createId(@Nullable String id) {
        // With no base id, the first letter of the suffix alphabet is used, so a null id starts
        // from "a".
        if (id == null) {
            id = String.valueOf("abcdefghijklmnopqrstuvwz".charAt(0));
        }
        // The lowercase form is checked only here, so "New" counts as taken when an item "new"
        // exists.
        T testItem = getItemById(id);
        if (testItem == null) {
            testItem = getItemById(id.toLowerCase());
            if (testItem == null) {
                return id;
            }
        }
        int i = 0;
        // Suffixes accumulate because id is reassigned each pass. Example: with items "New" and
        // "New_a", "New_a" is tried and found, then "New_a_b" is free and returned. Only exact ids
        // are checked inside the loop.
        do {
            id = id + "_" + "abcdefghijklmnopqrstuvwz".charAt(i);
            testItem = getItemById(id);
            i++;
        } while (testItem != null);

        return id;
    }

    @NotNull
    public XmlFile getContainerTopic() {
        // The cast requires the tag's containing file to be an XmlFile, or a ClassCastException
        // follows.
        return (XmlFile) getXmlTag().getContainingFile();
    }

    @NotNull
    public abstract T newItem();

    @Stubbed
    @NotNull
    public abstract List<T> getItems();

    public void openItemDefinition(@NotNull T item) {
        XmlElement xmlElement = item.getXmlElement();
        // Navigation happens only when both the item's element and the container's file exist;
        // otherwise the call does nothing.
        if (xmlElement != null) {
            VirtualFile vFile = getContainerFile();
            if (vFile != null) {
                // The caret lands one character past the element's start offset, in the
                // container's file, and navigation requests focus.
                OpenFileDescriptor fd = new OpenFileDescriptor(xmlElement.getProject(),
                        vFile, xmlElement.getTextRange().getStartOffset() + 1);
                fd.navigate(true);
            }
        }
    }

    public boolean isEmpty() {
        // Emptiness counts item sub-tags only; a settings sub-tag alone still reports empty.
        return getItems().isEmpty();
    }
}
