// Stand-in for the host platform's Separator: a divider (optionally titled) between actions in a group.
package com.intellij.openapi.actionSystem;

public final class Separator extends AnAction {
  private static final Separator INSTANCE = new Separator();
  private final String text;

  public Separator() {
    this(null);
  }

  public Separator(String text) {
    this.text = text;
  }

  public static Separator getInstance() {
    return INSTANCE;
  }

  public static Separator create() {
    return INSTANCE;
  }

  public static Separator create(String text) {
    return text == null || text.isEmpty() ? INSTANCE : new Separator(text);
  }

  public String getText() {
    return text;
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    throw new UnsupportedOperationException("A separator is not performed");
  }
}
