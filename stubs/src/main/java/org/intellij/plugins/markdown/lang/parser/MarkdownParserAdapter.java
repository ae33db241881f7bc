// Stand-in for the Markdown plug-in's MarkdownParserAdapter: the Markdown parser of one flavour.
package org.intellij.plugins.markdown.lang.parser;

import com.intellij.lang.PsiParser;
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;

/**
 * Only holds a flavour; unlike the plug-in's adapter, it parses nothing, since
 * MarkdownFile.parseContent builds the tree with this flavour.
 */
public class MarkdownParserAdapter implements PsiParser {
  private final MarkdownFlavourDescriptor flavour;

  public MarkdownParserAdapter() {
    this(new GFMFlavourDescriptor());
  }

  public MarkdownParserAdapter(MarkdownFlavourDescriptor flavour) {
    this.flavour = flavour;
  }

  public MarkdownFlavourDescriptor getFlavour() {
    return flavour;
  }
}
