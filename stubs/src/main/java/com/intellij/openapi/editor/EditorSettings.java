// Stand-in for the host platform's EditorSettings: the display switches of an editor (kept, nothing is painted).
package com.intellij.openapi.editor;

public class EditorSettings {
  private boolean caretRowShown = true;
  private boolean useSoftWraps;
  private boolean lineNumbersShown = true;
  private boolean lineMarkerAreaShown = true;
  private boolean foldingOutlineShown = true;
  private boolean rightMarginShown = true;
  private int additionalLinesCount;

  public boolean isCaretRowShown() {
    return caretRowShown;
  }

  public void setCaretRowShown(boolean value) {
    caretRowShown = value;
  }

  public boolean isUseSoftWraps() {
    return useSoftWraps;
  }

  public void setUseSoftWraps(boolean value) {
    useSoftWraps = value;
  }

  /**
   * The value is dropped here, while the platform's editor settings store it and give it back
   * through a getter.
   */
  public void setPaintSoftWraps(boolean value) {
  }

  public boolean isLineNumbersShown() {
    return lineNumbersShown;
  }

  public void setLineNumbersShown(boolean value) {
    lineNumbersShown = value;
  }

  public void setLineMarkerAreaShown(boolean value) {
    lineMarkerAreaShown = value;
  }

  public void setFoldingOutlineShown(boolean value) {
    foldingOutlineShown = value;
  }

  public void setRightMarginShown(boolean value) {
    rightMarginShown = value;
  }

  public void setAdditionalLinesCount(int value) {
    additionalLinesCount = value;
  }

  /**
   * This setter and the three below also drop their value, unlike the platform's settings.
   */
  public void setAdditionalPageAtBottom(boolean value) {
  }

  public void setRefrainFromScrolling(boolean value) {
  }

  public void setDndEnabled(boolean value) {
  }

  public void setShowIntentionBulb(boolean value) {
  }
}
