// Stand-in for the host platform's UsageViewPresentation: the texts and switches of a usage view.
package com.intellij.usages;

/**
 * Each setter stores its value as given, with no defaults: every text starts null and every flag
 * false.
 */
public class UsageViewPresentation {
  private String tabText;
  private String targetsNodeText;
  private String codeUsagesString;
  private String nonCodeUsagesString;
  private String searchString;
  private boolean openInNewTab;
  private boolean showReadOnlyStatusAsRed;
  private boolean showCancelButton;

  public String getTabText() {
    return tabText;
  }

  public void setTabText(String tabText) {
    this.tabText = tabText;
  }

  public String getTargetsNodeText() {
    return targetsNodeText;
  }

  public void setTargetsNodeText(String text) {
    this.targetsNodeText = text;
  }

  public String getCodeUsagesString() {
    return codeUsagesString;
  }

  public void setCodeUsagesString(String text) {
    this.codeUsagesString = text;
  }

  public String getNonCodeUsagesString() {
    return nonCodeUsagesString;
  }

  public void setNonCodeUsagesString(String text) {
    this.nonCodeUsagesString = text;
  }

  public String getSearchString() {
    return searchString;
  }

  public void setSearchString(String text) {
    this.searchString = text;
  }

  public boolean isOpenInNewTab() {
    return openInNewTab;
  }

  public void setOpenInNewTab(boolean value) {
    this.openInNewTab = value;
  }

  public boolean isShowReadOnlyStatusAsRed() {
    return showReadOnlyStatusAsRed;
  }

  public void setShowReadOnlyStatusAsRed(boolean value) {
    this.showReadOnlyStatusAsRed = value;
  }

  public boolean isShowCancelButton() {
    return showCancelButton;
  }

  public void setShowCancelButton(boolean value) {
    this.showCancelButton = value;
  }
}
