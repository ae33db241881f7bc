// Stand-in for the host platform's DumbAwareAction: an action that may run while indexes are being built.
package com.intellij.openapi.project;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.Icon;
import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class DumbAwareAction extends AnAction implements DumbAware {
  protected DumbAwareAction() {
  }

  protected DumbAwareAction(Icon icon) {
    super(icon);
  }

  protected DumbAwareAction(String text) {
    super(text);
  }

  protected DumbAwareAction(String text, String description, Icon icon) {
    super(text, description, icon);
  }

  protected DumbAwareAction(Supplier<String> text) {
    super(text);
  }

  protected DumbAwareAction(Supplier<String> text, Icon icon) {
    super(text, icon);
  }

  protected DumbAwareAction(Supplier<String> text, Supplier<String> description, Icon icon) {
    super(text, description, icon);
  }

  public static DumbAwareAction create(String text, Consumer<? super AnActionEvent> actionPerformed) {
    return new DumbAwareAction(text) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        actionPerformed.accept(e);
      }
    };
  }

  @Override
  public boolean isDumbAware() {
    return true;
  }
}
