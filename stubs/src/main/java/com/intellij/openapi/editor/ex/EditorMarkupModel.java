// Stand-in for the host platform's EditorMarkupModel: an editor's markup with its error stripe switch.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.MarkupModel;

public class EditorMarkupModel extends MarkupModel {
  private boolean errorStripeVisible = true;

  public boolean isErrorStripeVisible() {
    return errorStripeVisible;
  }

  public void setErrorStripeVisible(boolean value) {
    errorStripeVisible = value;
  }
}
