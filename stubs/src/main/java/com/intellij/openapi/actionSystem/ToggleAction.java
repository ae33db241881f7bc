// Stand-in for the host platform's ToggleAction: an action with a selected state that performing flips.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class ToggleAction extends AnAction {
  public ToggleAction() {
  }

  public ToggleAction(String text) {
    super(text);
  }

  public ToggleAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  public ToggleAction(Supplier<String> text) {
    super(text);
  }

  public ToggleAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  public abstract boolean isSelected(AnActionEvent e);

  public abstract void setSelected(AnActionEvent e, boolean state);

  @Override
  public void actionPerformed(AnActionEvent e) {
    // Only flips the state through setSelected. The platform's ToggleAction also records the new
    // selected state on the event's presentation.
    setSelected(e, !isSelected(e));
  }
}
