// Stand-in for the host platform's MessageDialogBuilder: builds a yes/no question dialog.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

/**
 * The project is passed on, but Messages here ignores it.
 */
public abstract class MessageDialogBuilder {
  protected final String title;
  protected final String message;

  private MessageDialogBuilder(String title, String message) {
    this.title = title;
    this.message = message;
  }

  public static YesNo yesNo(String title, String message) {
    return new YesNo(title, message);
  }

  public static final class YesNo extends MessageDialogBuilder {
    private YesNo(String title, String message) {
      super(title, message);
    }

    public boolean ask(Project project) {
      return Messages.showYesNoDialog(project, message, title, Messages.getQuestionIcon()) == Messages.YES;
    }
  }
}
