/*
 * An intention on a Shortcut element that lets the user find an action by typing its keystroke.
 * The keymap id comes from the element's from-keymap-of value, or else from the current product's
 * id. isAvailable checks that this keymap can be loaded through withNebula. invoke loads the
 * keymap again and builds one KeystrokeInfo row for each distinct key sequence of each action. It
 * then shows a popup at the caret, filtered by readable key names. Choosing a row writes that
 * action's id into the shortcut's key inside a write command.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiFile;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;
import com.intellij.writerside.nebula.keymaps.IKeymapModel;
import com.intellij.writerside.nebula.keymaps.IShortcut;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.Shortcut;

public class LookUpShortcut extends DomBasedIntention {
    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
        return "Look up a shortcut by keystroke";
    }

    @Override
    public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
        return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        if (!super.isAvailable(project, editor, file)) {
            return false;
        }
        DomElement element = getCurrentElement(editor, file);
        if (element instanceof Shortcut) {
            HelpSolution helpSolution = HelpSolution.getInstance(project);
            ProductProfile currentProduct = helpSolution.getCurrentProduct();
            // The element's own from-keymap-of value wins. For example, an element naming no
            // keymap under a product with id "X" resolves to "X".
            String keymap = ((Shortcut)element).getFromKeymapOf().getStringValue()
                    != null ? ((Shortcut)element).getFromKeymapOf().getStringValue() : (currentProduct == null ? null : currentProduct.getId().getStringValue());
            if (keymap != null) {
                return HelpSolutionProviderKt.withNebula(project, nebula -> nebula.getSolution().getCacheStorage().getKeymap().getOrLoadItem(keymap, nebula.getCurrentModule())) != null;
            }
            return false;
        }
        return false;
    }

    @Override
    public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
        // No preview is produced; invoke only opens a chooser, and the edit happens later in its
        // callback.
        return IntentionPreviewInfo.EMPTY;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        DomElement element = getCurrentElement(editor, file);
        HelpSolution helpSolution = HelpSolution.getInstance(project);
        ProductProfile currentProduct = helpSolution.getCurrentProduct();
        // Like isAvailable, this returns early only when there is no product and the element names
        // no keymap of its own.
        if (currentProduct == null && ((Shortcut)element).getFromKeymapOf().getStringValue() == null) {
            return;
        }
        String keymap = ((Shortcut)element).getFromKeymapOf().getStringValue() != null
                ? ((Shortcut)element).getFromKeymapOf().getStringValue() : (currentProduct == null ? null : currentProduct.getId().getStringValue());
        if (keymap != null) {
            IKeymapModel keymapModel = HelpSolutionProviderKt.withNebula(project,
                    nebula -> nebula.getSolution().getCacheStorage().getKeymap().getOrLoadItem(keymap, nebula.getCurrentModule()));
            if (keymapModel != null) {
                // Flattening: each action contributes one row per distinct key string. A sequence
                // repeated within one action appears once, while the same keys bound to two
                // actions give two rows.
                List<KeystrokeInfo> actions = new ArrayList<>();
                keymapModel.actionsStream().forEach(action -> action.getShortcuts().stream().map(IShortcut::getKeys).distinct().forEach(k -> {
                    actions.add(new KeystrokeInfo(action.getId(), k));
                }));
                JBPopupFactory.getInstance()
                        .createPopupChooserBuilder(actions)
                        .setTitle("Locate Shortcuts by Keystroke (No Need + as Delimiter, Just Type Key Names)")
                        .setResizable(false)
                        .setNamerForFiltering(KeystrokeInfo::getKey)
                        .setItemChosenCallback(action -> WriteCommandAction.runWriteCommandAction(project, () -> ((Shortcut)getCurrentElement(editor, file)).getKey().setStringValue(((KeystrokeInfo)action).id)))
                        .createPopup()
                        .show(new RelativePoint(editor.getContentComponent(), editor.visualPositionToXY(editor.getCaretModel().getVisualPosition())));
            }
        }
    }

    @Override
    public boolean startInWriteAction() {
        // False because invoke only builds and shows a popup; the later edit runs in its own write
        // command.
        return false;
    }

    /**
     * One popup row: an action id paired with its keystroke text, with key symbols rewritten as
     * names.
     */
    private static class KeystrokeInfo {
        /**
         * Replacements run in list order, and each replaces every occurrence. Modifier names carry
         * a trailing space, so "⌘⇧A" becomes "Meta ⇧A" and then "Meta Shift A".
         */
        private static final List<Pair<String, String>> KEY_REPLACEMENTS = new ArrayList(Arrays.asList(
                new Pair("⌘", "Meta "),
                new Pair("⌃", "Ctrl "),
                new Pair("⌥", "Alt "),
                new Pair("⎋", "Esc"),
                new Pair("⇧", "Shift "),
                new Pair("⌦", "Delete"),
                new Pair("⌫", "Backspace"),
                new Pair("⏎", "Enter"),
                new Pair("↑", "Up"),
                new Pair("↓", "Down"),
                new Pair("↖", "Home"),
                new Pair("↘", "End"),
                new Pair("←", "Left"),
                new Pair("→", "Right"),
                new Pair("⇥", "Tab")));

        private final String id;
        private String key;

        private KeystrokeInfo(String id, String key) {
            this.id = id;
            this.key = key;
            // The conversion is done once, at construction; a null key would throw
            // NullPointerException on replace.
            KEY_REPLACEMENTS.forEach(p -> {
                this.key = this.key.replace(p.first, p.second);
            });
        }

        public String getKey() {
            return this.key;
        }

        @Override
        public String toString() {
            // Formats a row as converted keys followed by the action id, for example "Meta Shift A
            // (SomeAction)".
            return key + " (" + id + ")";
        }
    }
}
