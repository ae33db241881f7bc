// Stand-in for the Markdown plug-in's MarkdownElementTypes: the PSI element types of Markdown's composite elements,
// one for each element type of the Markdown parser (org.jetbrains:markdown).
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;

public interface MarkdownElementTypes {
  IElementType MARKDOWN_FILE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.MARKDOWN_FILE);
  IElementType UNORDERED_LIST = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.UNORDERED_LIST);
  IElementType ORDERED_LIST = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ORDERED_LIST);
  IElementType LIST_ITEM = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LIST_ITEM);
  IElementType BLOCK_QUOTE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.BLOCK_QUOTE);
  IElementType CODE_FENCE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.CODE_FENCE);
  IElementType CODE_BLOCK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.CODE_BLOCK);
  IElementType CODE_SPAN = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.CODE_SPAN);
  IElementType HTML_BLOCK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.HTML_BLOCK);
  IElementType PARAGRAPH = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.PARAGRAPH);
  IElementType EMPH = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.EMPH);
  IElementType STRONG = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.STRONG);
  IElementType LINK_DEFINITION = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LINK_DEFINITION);
  IElementType LINK_LABEL = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LINK_LABEL);
  IElementType LINK_DESTINATION = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LINK_DESTINATION);
  IElementType LINK_TITLE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LINK_TITLE);
  IElementType LINK_TEXT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.LINK_TEXT);
  IElementType INLINE_LINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.INLINE_LINK);
  IElementType FULL_REFERENCE_LINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.FULL_REFERENCE_LINK);
  IElementType SHORT_REFERENCE_LINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.SHORT_REFERENCE_LINK);
  IElementType IMAGE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.IMAGE);
  IElementType AUTOLINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.AUTOLINK);
  IElementType SETEXT_1 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.SETEXT_1);
  IElementType SETEXT_2 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.SETEXT_2);
  IElementType ATX_1 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_1);
  IElementType ATX_2 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_2);
  IElementType ATX_3 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_3);
  IElementType ATX_4 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_4);
  IElementType ATX_5 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_5);
  IElementType ATX_6 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownElementTypes.ATX_6);
  IElementType STRIKETHROUGH = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.STRIKETHROUGH);
  IElementType TABLE = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.TABLE);
  IElementType TABLE_HEADER = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.HEADER);
  IElementType TABLE_ROW = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.ROW);
  IElementType INLINE_MATH = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.INLINE_MATH);
  IElementType BLOCK_MATH = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMElementTypes.BLOCK_MATH);
  IElementType FRONT_MATTER_HEADER = MarkdownElementType.platformType(new org.intellij.markdown.MarkdownElementType("FRONT_MATTER_HEADER", false));
  IElementType MARKDOWN_OUTER_BLOCK = MarkdownElementType.platformType(new org.intellij.markdown.MarkdownElementType("MARKDOWN_OUTER_BLOCK", false));
  IElementType MARKDOWN_TEMPLATE_DATA = MarkdownElementType.platformType(new org.intellij.markdown.MarkdownElementType("MARKDOWN_TEMPLATE_DATA", false));
  IElementType COMMENT = MarkdownElementType.platformType(new org.intellij.markdown.MarkdownElementType("COMMENT", false));
}
