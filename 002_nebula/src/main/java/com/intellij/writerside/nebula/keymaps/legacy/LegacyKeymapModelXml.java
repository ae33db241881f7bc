/*
 * Binds legacy keymap XML to objects through Jackson annotations and exposes them through the
 * IAction, IShortcut and ILayout interfaces. A Keymap root holds Action elements, and each Action
 * holds Shortcut elements whose layout attribute names a layout and whose text is the key
 * sequence. Layout is not bound from XML; package code fills it through addAction and
 * registerAvailableInProduct. The package-private Impl accessors return the live lists, while the
 * public getters wrap them in unmodifiable views.
 */
package com.intellij.writerside.nebula.keymaps.legacy;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlText;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.keymaps.IAction;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.ILayout;
import com.intellij.writerside.nebula.keymaps.IShortcut;
import com.jetbrains.webhelp.shortcuttery.shortcuts.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nebula.core.project.caches.ItemInfoImpl;
import nebula.util.TokenFilter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LegacyKeymapModelXml {
    /**
     * Shared by the Keymap root annotation, so the root element name is defined in one place.
     */
    static final String ROOT_TAG_KEYMAP = "Keymap";

    @JacksonXmlRootElement(localName = ROOT_TAG_KEYMAP)
    static class Keymap {

        @JacksonXmlProperty(isAttribute = true, localName = "id")
        private String id;

        /**
         * With wrapping turned off, Action elements sit directly under Keymap rather than inside
         * an extra container element.
         */
        @JacksonXmlProperty(localName = Action.ACTION)
        @JacksonXmlElementWrapper(useWrapping = false)
        private List<Action> actions = new ArrayList<>();

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        /**
         * This is a read-only view of the same list, so actions added through getActionsImpl still
         * show up here.
         */
        public List<IAction> getActions() {
            return Collections.unmodifiableList(getActionsImpl());
        }

        List<Action> getActionsImpl() {
            return this.actions;
        }

        /**
         * Scans the actions in document order, so when ids repeat the first matching action wins.
         */
        @Nullable
        public Action getActionById(@Nullable String id) {
            if (id == null) {
                return null;
            }
            // When the XML has no Action elements Jackson never sets the field, so it stays an
            // empty list and nothing matches.
            for (Action action : this.actions) {
                if (id.equals(action.getId())) {
                    return action;
                }
            }
            return null;
        }
    }

    @JacksonXmlRootElement(localName = "Shortcut")
    static class Shortcut implements IShortcut {

        /**
         * Jackson ignores this field, so reading the XML never fills it; it is public and
         * getBelongsTo only reads it back.
         */
        @JsonIgnore
        public String belongsTo;

        @JacksonXmlProperty(isAttribute = true, localName = "layout")
        private String layout;

        /**
         * The key sequence is the element's text content, not an attribute.
         */
        @JacksonXmlText
        private String keys;

        public String getBelongsTo() {
            return this.belongsTo;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IShortcut
        @NotNull
        public String getLayout() {
            // A Shortcut with no layout attribute reports an empty string, so the layout filters
            // in Action match it only when they are asked for "".
            String layout = this.layout;
            return layout == null ? "" : layout;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IShortcut
        @NotNull
        public String getKeys() {
            return this.keys;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IShortcut
        public boolean equalsTo(@NotNull String that) {
            // Both strings pass through the same normalizeModifiers call, so the comparison is
            // made on normalized forms rather than raw text.
            return IShortcut.normalizeModifiers(that).equals(IShortcut.normalizeModifiers(this.keys));
        }
    }

    @JacksonXmlRootElement(localName = Action.ACTION)
    static class Action extends ItemInfoImpl implements IAction {

        @JacksonXmlProperty(isAttribute = true, localName = "menupath")
        private String menupath;

        @JacksonXmlProperty(isAttribute = true, localName = "id")
        private String id;

        @JacksonXmlProperty(isAttribute = true, localName = "title")
        private String title;

        /**
         * Shortcut children appear directly under Action, with no wrapper element.
         */
        @JacksonXmlProperty(localName = "Shortcut")
        @JacksonXmlElementWrapper(useWrapping = false)
        private List<Shortcut> shortcuts;

        @JacksonXmlProperty(localName = "Description")
        private String description;
        /**
         * Only the one-argument constructor sets this, so an Action built with the no-argument
         * constructor returns null from getModel.
         */
        private IKeymapModel model;
        public static final String ACTION = "Action";

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        @NotNull
        public String getId() {
            return this.id;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        @NotNull
        public List<IShortcut> getShortcuts() {
            return Collections.unmodifiableList(getShortcutsImpl());
        }

        @NotNull
        List<Shortcut> getShortcutsImpl() {
            // A null list reads as empty, so callers can always iterate the result.
            return this.shortcuts == null ? Collections.emptyList() : this.shortcuts;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        @NotNull
        public String getDescription() {
            // When there is no Description element, the text is the placeholder "?".
            return this.description == null ? "?" : this.description;
        }

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        @NotNull
        public IKeymapModel getModel() {
            return this.model;
        }

        Action(IKeymapModel model) {
            this.model = model;
            this.shortcuts = new ArrayList<>();
        }

        Action() {
            this.shortcuts = new ArrayList<>();
        }

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        @NotNull
        public List<IShortcut> getShortcutsForLayout(@NotNull String layout) {
            // This matches through getLayout, so shortcuts without a layout attribute are counted
            // as layout "".
            return ContainerUtil.filter(this.shortcuts, shortcut -> {
                return layout.equals(shortcut.getLayout());
            });
        }

        @Override // com.intellij.writerside.nebula.keymaps.IAction
        public boolean hasShortcutsForLayout(@NotNull String layout) {
            // Uses the same layout test as getShortcutsForLayout, but stops at the first match
            // instead of collecting every match.
            return ContainerUtil.exists(this.shortcuts, shortcut -> {
                return layout.equals(shortcut.getLayout());
            });
        }
    }

    static class Layout implements ILayout {
        private String name;
        /**
         * getActions returns this list itself, so anything the caller does to it changes the
         * layout.
         */
        private final List<IAction> actions;

        private TokenFilter availableInProducts;

        @Override // com.intellij.writerside.nebula.keymaps.ILayout
        @NotNull
        public String getName() {
            return this.name;
        }

        Layout(String name) {
            this.name = name;
            this.actions = new ArrayList<>();
            // The product filter starts empty and grows with each registerAvailableInProduct call.
            this.availableInProducts = TokenFilter.EMPTY_FILTER;
        }

        void addAction(@NotNull Action action) {
            this.actions.add(action);
        }

        // Layouts named "secondary_..." are the macOS ones
        @Override // com.intellij.writerside.nebula.keymaps.ILayout
        @NotNull
        public Key.Platform getPlatform() {
            // The prefix check is case-sensitive, so "secondary_default" gives MAC while
            // "Secondary_default" or "default" gives PC.
            return getName().startsWith("secondary_") ? Key.Platform.MAC : Key.Platform.PC;
        }

        void registerAvailableInProduct(@NotNull String keymapId) {
            // Each call adds the given keymap id as one more token, so the filter gathers every
            // keymap registered for this layout.
            this.availableInProducts = this.availableInProducts.extend(TokenFilter.from(keymapId, null));
        }

        @Override // com.intellij.writerside.nebula.keymaps.ILayout
        @NotNull
        public TokenFilter getAvailableInProducts() {
            return this.availableInProducts;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override // com.intellij.writerside.nebula.keymaps.ILayout
        @NotNull
        public List<IAction> getActions() {
            return this.actions;
        }
    }
}
