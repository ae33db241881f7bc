// Stand-in for the bundled Markdown plug-in's action places.
package org.intellij.plugins.markdown.ui.actions;

public final class MarkdownActionPlaces {
  private MarkdownActionPlaces() {
  }

  /** The editor's "insert" popup of Markdown files. */
  public static final String INSERT_POPUP = "MarkdownInsertPopup";
}
