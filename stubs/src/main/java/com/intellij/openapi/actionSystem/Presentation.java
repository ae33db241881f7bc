// Stand-in for the host platform's Presentation: text, description, icon, enabled and visible state of an action in one place.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.function.Supplier;

public final class Presentation implements Cloneable {
  public static final String PROP_TEXT = "text";
  public static final String PROP_DESCRIPTION = "description";
  public static final String PROP_ICON = "icon";
  public static final String PROP_ENABLED = "enabled";
  public static final String PROP_VISIBLE = "visible";

  private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
  private Supplier<String> text = () -> null;
  private Supplier<String> description = () -> null;
  private Icon icon;
  private Icon selectedIcon;
  private boolean enabled = true;
  private boolean visible = true;
  private boolean popupGroup;

  public Presentation() {
  }

  public Presentation(String text) {
    this.text = () -> text;
  }

  public String getText() {
    return text.get();
  }

  /**
   * Keeps the text as is. The platform's one-argument setText treats '_' and '&' as mnemonic
   * marks. Here a mnemonic is dropped only through setText(text, true).
   */
  public void setText(String text) {
    String old = getText();
    this.text = () -> text;
    changeSupport.firePropertyChange(PROP_TEXT, old, text);
  }

  /** Sets the text; with {@code mayContainMnemonic} the first '_' or '&' marks the mnemonic and is dropped. */
  public void setText(String text, boolean mayContainMnemonic) {
    // Only the first '_' is dropped, or the first '&' when there is no '_'. The mnemonic is not
    // kept. For "Save_As" this gives "SaveAs". The platform also reads doubled marks as literal
    // characters and remembers the mnemonic.
    if (mayContainMnemonic && text != null) {
      int index = text.indexOf('_') >= 0 ? text.indexOf('_') : text.indexOf('&');
      if (index >= 0) text = text.substring(0, index) + text.substring(index + 1);
    }
    setText(text);
  }

  public void setText(Supplier<String> text) {
    String old = getText();
    this.text = text;
    changeSupport.firePropertyChange(PROP_TEXT, old, getText());
  }

  public String getDescription() {
    return description.get();
  }

  public void setDescription(String description) {
    String old = getDescription();
    this.description = () -> description;
    changeSupport.firePropertyChange(PROP_DESCRIPTION, old, description);
  }

  public void setDescription(Supplier<String> description) {
    this.description = description;
  }

  public Icon getIcon() {
    return icon;
  }

  public void setIcon(Icon icon) {
    Icon old = this.icon;
    this.icon = icon;
    changeSupport.firePropertyChange(PROP_ICON, old, icon);
  }

  public Icon getSelectedIcon() {
    return selectedIcon;
  }

  public void setSelectedIcon(Icon selectedIcon) {
    this.selectedIcon = selectedIcon;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    boolean old = this.enabled;
    this.enabled = enabled;
    changeSupport.firePropertyChange(PROP_ENABLED, old, enabled);
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    boolean old = this.visible;
    this.visible = visible;
    changeSupport.firePropertyChange(PROP_VISIBLE, old, visible);
  }

  public boolean isEnabledAndVisible() {
    return enabled && visible;
  }

  public void setEnabledAndVisible(boolean enabled) {
    setEnabled(enabled);
    setVisible(enabled);
  }

  public boolean isPopupGroup() {
    return popupGroup;
  }

  public void setPopupGroup(boolean popupGroup) {
    this.popupGroup = popupGroup;
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public Presentation clone() {
    try {
      Presentation copy = (Presentation) super.clone();
      copy.changeSupport = new PropertyChangeSupport(copy);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }
}
