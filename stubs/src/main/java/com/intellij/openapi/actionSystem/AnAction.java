// Stand-in for the host platform's AnAction: a user command with a template presentation, updated and performed with an AnActionEvent.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];

  private final Presentation templatePresentation = new Presentation();
  private final Map<String, Supplier<String>> textOverrides = new HashMap<>();
  private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

  public AnAction() {
  }

  public AnAction(Icon icon) {
    this((String) null, null, icon);
  }

  public AnAction(String text) {
    this(text, null, null);
  }

  public AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public AnAction(Supplier<String> text) {
    this(text, () -> null, null);
  }

  public AnAction(Supplier<String> text, Icon icon) {
    this(text, () -> null, icon);
  }

  public AnAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  /** The project of the event's context. */
  public static Project getEventProject(AnActionEvent e) {
    return e == null ? null : e.getProject();
  }

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  /**
   * Always false here, whatever the class. The platform answers true for an action that implements
   * its DumbAware marker, so such an action is treated as not dumb-aware in this stub.
   */
  public boolean isDumbAware() {
    return false;
  }

  public boolean displayTextInToolbar() {
    return false;
  }

  public boolean useSmallerFontForTextInToolbar() {
    return false;
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  /** Shows the given text instead of the template text where the action is invoked from the given place. */
  public void addTextOverride(String place, Supplier<String> text) {
    textOverrides.put(place, text);
  }

  Supplier<String> getTextOverride(String place) {
    return textOverrides.get(place);
  }

  public ShortcutSet getShortcutSet() {
    return shortcutSet;
  }

  public void setShortcutSet(ShortcutSet shortcutSet) {
    this.shortcutSet = shortcutSet;
  }

  public void registerCustomShortcutSet(int keyCode, int modifiers, JComponent component) {
    registerCustomShortcutSet(new CustomShortcutSet(new KeyboardShortcut(KeyStroke.getKeyStroke(keyCode, modifiers), null)), component);
  }

  /**
   * Only stores the set; the component is ignored. The platform also binds the shortcut to that
   * component, so pressing the keys there performs the action. Here no key binding is made.
   */
  public void registerCustomShortcutSet(ShortcutSet shortcutSet, JComponent component) {
    this.shortcutSet = shortcutSet;
  }

  @Override
  public String toString() {
    String text = templatePresentation.getText();
    return text != null ? text : getClass().getName();
  }
}
