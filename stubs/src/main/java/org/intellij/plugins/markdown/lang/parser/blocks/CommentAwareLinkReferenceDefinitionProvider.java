// Stand-in for the Markdown plug-in's CommentAwareLinkReferenceDefinitionProvider: finds link reference definitions,
// as the Markdown parser's own provider does.
package org.intellij.plugins.markdown.lang.parser.blocks;

import org.intellij.markdown.parser.LookaheadText;
import org.intellij.markdown.parser.MarkerProcessor;
import org.intellij.markdown.parser.ProductionHolder;
import org.intellij.markdown.parser.constraints.MarkdownConstraints;
import org.intellij.markdown.parser.markerblocks.MarkerBlock;
import org.intellij.markdown.parser.markerblocks.MarkerBlockProvider;
import org.intellij.markdown.parser.markerblocks.providers.LinkReferenceDefinitionProvider;

import java.util.List;

public class CommentAwareLinkReferenceDefinitionProvider implements MarkerBlockProvider<MarkerProcessor.StateInfo> {
  private final LinkReferenceDefinitionProvider delegate = new LinkReferenceDefinitionProvider();

  @Override
  public List<MarkerBlock> createMarkerBlocks(LookaheadText.Position pos, ProductionHolder productionHolder,
                                              MarkerProcessor.StateInfo stateInfo) {
    // Each call goes straight to the parser's own provider, so a link definition written as a
    // comment gets no comment element here, unlike in the plug-in.
    return delegate.createMarkerBlocks(pos, productionHolder, stateInfo);
  }

  @Override
  public boolean interruptsParagraph(LookaheadText.Position pos, MarkdownConstraints constraints) {
    return delegate.interruptsParagraph(pos, constraints);
  }
}
