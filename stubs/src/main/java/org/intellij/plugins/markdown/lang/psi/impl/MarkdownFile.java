// Stand-in for the Markdown plug-in's MarkdownFile: the PSI of a Markdown file, built from the tree of the Markdown
// parser (org.jetbrains:markdown) in the file's flavour.
package org.intellij.plugins.markdown.lang.psi.impl;

import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.impl.source.tree.CompositePsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiTreeNode;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.tree.IElementType;
import org.intellij.markdown.ast.ASTNode;
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor;
import org.intellij.markdown.flavours.gfm.GFMFlavourDescriptor;
import org.intellij.markdown.parser.MarkdownParser;
import org.intellij.plugins.markdown.lang.MarkdownElementType;
import org.intellij.plugins.markdown.lang.MarkdownElementTypes;
import org.intellij.plugins.markdown.lang.MarkdownLanguage;
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes;
import org.intellij.plugins.markdown.lang.parser.MarkdownParserAdapter;
import org.intellij.plugins.markdown.lang.parser.MarkdownParserDefinition;
import org.intellij.plugins.markdown.lang.parser.MarkdownParserManager;
import org.intellij.plugins.markdown.lang.psi.MarkdownElementVisitor;
import org.intellij.plugins.markdown.lang.psi.MarkdownPsiElement;

public class MarkdownFile extends PsiFileImpl implements MarkdownPsiElement {
  public MarkdownFile(FileViewProvider viewProvider) {
    super(MarkdownParserDefinition.MARKDOWN_FILE_ELEMENT_TYPE, viewProvider);
  }

  /** The flavour put on the file, else that of the registered Markdown parser definition, else GitHub's. */
  private MarkdownFlavourDescriptor flavour() {
    MarkdownFlavourDescriptor flavour = getUserData(MarkdownParserManager.FLAVOUR_DESCRIPTION);
    if (flavour != null) return flavour;
    ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(MarkdownLanguage.INSTANCE);
    if (definition != null) {
      try {
        if (definition.createParser(getProject()) instanceof MarkdownParserAdapter adapter) return adapter.getFlavour();
      }
      catch (RuntimeException ignored) {
      }
    }
    return new GFMFlavourDescriptor();
  }

  @Override
  protected void parseContent(String text) {
    // Builds the PSI straight from the Markdown parser's tree in one pass, not through a lexer and
    // PsiBuilder as the plug-in's file does.
    ASTNode root = new MarkdownParser(flavour()).buildMarkdownTreeFromString(text);
    addChildren(this, root, text);
  }

  /**
   * As the host's Markdown formatter does after an edit, a header put in front of another block gets a blank line
   * between the two.
   */
  @Override
  protected PsiTreeNode insertCopy(int index, com.intellij.psi.PsiElement element) {
    PsiTreeNode copy = super.insertCopy(index, element);
    if (copy instanceof MarkdownHeader && copy.getNextSibling() != null && !(copy.getNextSibling() instanceof PsiWhiteSpace)) {
      insertRaw(index + 1, new LineBreak("\n\n"));
    }
    return copy;
  }

  /** The ranges of HTML (blocks and inline tags) in a Markdown text, read in this file's flavour, in order. */
  public java.util.List<com.intellij.openapi.util.TextRange> htmlRanges(String text) {
    java.util.List<com.intellij.openapi.util.TextRange> result = new java.util.ArrayList<>();
    collectHtml(new MarkdownParser(flavour()).buildMarkdownTreeFromString(text), result);
    return result;
  }

  private static void collectHtml(ASTNode node, java.util.List<com.intellij.openapi.util.TextRange> result) {
    IElementType type = MarkdownElementType.platformType(node.getType());
    if (type == MarkdownElementTypes.HTML_BLOCK || type == MarkdownTokenTypes.HTML_TAG) {
      result.add(new com.intellij.openapi.util.TextRange(node.getStartOffset(), node.getEndOffset()));
      return;
    }
    for (ASTNode child : node.getChildren()) collectHtml(child, result);
  }

  /** Adds PSI for the children of the node, filling any text the parser's tree leaves out with text leaves. */
  private static void addChildren(CompositePsiElement parent, ASTNode node, String text) {
    int cursor = node.getStartOffset();
    for (ASTNode child : node.getChildren()) {
      if (child.getStartOffset() > cursor) {
        parent.rawAddChild(new LeafPsiElement(MarkdownTokenTypes.TEXT, text.substring(cursor, child.getStartOffset())));
      }
      parent.rawAddChild(create(child, text));
      cursor = Math.max(cursor, child.getEndOffset());
    }
    if (!node.getChildren().isEmpty() && node.getEndOffset() > cursor) {
      parent.rawAddChild(new LeafPsiElement(MarkdownTokenTypes.TEXT, text.substring(cursor, node.getEndOffset())));
    }
  }

  private static PsiTreeNode create(ASTNode node, String text) {
    IElementType type = MarkdownElementType.platformType(node.getType());
    String nodeText = text.substring(node.getStartOffset(), node.getEndOffset());
    CompositePsiElement composite = composite(type);
    if (composite == null) {
      if (!node.getChildren().isEmpty()) composite = new MarkdownCompositePsiElementBase(type);
      else if (type == MarkdownTokenTypes.WHITE_SPACE) return new PsiWhiteSpaceImpl(nodeText);
      else if (type == MarkdownTokenTypes.EOL) return new LineBreak(nodeText);
      else return new LeafPsiElement(type, nodeText);
    }
    if (node.getChildren().isEmpty()) {
      if (!nodeText.isEmpty()) composite.rawAddChild(new LeafPsiElement(MarkdownTokenTypes.TEXT, nodeText));
    }
    else {
      addChildren(composite, node, text);
    }
    return composite;
  }

  /** A line break: white space that keeps its Markdown type. */
  private static final class LineBreak extends LeafPsiElement implements PsiWhiteSpace {
    LineBreak(CharSequence text) {
      super(MarkdownTokenTypes.EOL, text);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
      visitor.visitWhiteSpace(this);
    }
  }

  /** The PSI class of a Markdown element type; null for types that stay plain tokens or plain composites. */
  private static CompositePsiElement composite(IElementType type) {
    if (type == MarkdownElementTypes.PARAGRAPH) return new MarkdownParagraph(type);
    if (type == MarkdownElementTypes.ATX_1 || type == MarkdownElementTypes.ATX_2 || type == MarkdownElementTypes.ATX_3
        || type == MarkdownElementTypes.ATX_4 || type == MarkdownElementTypes.ATX_5 || type == MarkdownElementTypes.ATX_6
        || type == MarkdownElementTypes.SETEXT_1 || type == MarkdownElementTypes.SETEXT_2) {
      return new MarkdownHeader(type);
    }
    if (type == MarkdownTokenTypes.ATX_CONTENT || type == MarkdownTokenTypes.SETEXT_CONTENT) return new MarkdownHeaderContent(type);
    if (type == MarkdownElementTypes.CODE_FENCE) return new MarkdownCodeFence(type);
    if (type == MarkdownElementTypes.CODE_BLOCK) return new MarkdownCodeBlock(type);
    if (type == MarkdownElementTypes.LINK_DEFINITION) return new MarkdownLinkDefinition(type);
    if (type == MarkdownElementTypes.LINK_DESTINATION) return new MarkdownLinkDestination(type);
    if (type == MarkdownElementTypes.LINK_TEXT) return new MarkdownLinkText(type);
    if (type == MarkdownElementTypes.LINK_LABEL) return new MarkdownLinkLabel(type);
    if (type == MarkdownElementTypes.INLINE_LINK) return new MarkdownInlineLink(type);
    if (type == MarkdownElementTypes.FULL_REFERENCE_LINK || type == MarkdownElementTypes.SHORT_REFERENCE_LINK
        || type == MarkdownElementTypes.AUTOLINK) {
      return new MarkdownLink(type);
    }
    if (type == MarkdownElementTypes.IMAGE) return new MarkdownImage(type);
    if (type == MarkdownElementTypes.ORDERED_LIST || type == MarkdownElementTypes.UNORDERED_LIST) return new MarkdownList(type);
    if (type == MarkdownElementTypes.LIST_ITEM) return new MarkdownListItem(type);
    if (type == MarkdownElementTypes.TABLE) return new MarkdownTable(type);
    if (type == MarkdownElementTypes.TABLE_ROW || type == MarkdownElementTypes.TABLE_HEADER) return new MarkdownTableRow(type);
    if (type == MarkdownTokenTypes.CELL) return new MarkdownTableCell(type);
    if (type == MarkdownElementTypes.BLOCK_QUOTE) return new MarkdownBlockQuote(type);
    return null;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    if (visitor instanceof MarkdownElementVisitor markdownVisitor) markdownVisitor.visitMarkdownFile(this);
    else visitor.visitFile(this);
  }
}
