// Stand-in for the Markdown plug-in's MarkdownTokenTypes: the PSI element types of Markdown's tokens, one for each
// token type of the Markdown parser (org.jetbrains:markdown).
package org.intellij.plugins.markdown.lang;

import com.intellij.psi.tree.IElementType;

public interface MarkdownTokenTypes {
  IElementType TEXT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.TEXT);
  IElementType CODE_LINE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.CODE_LINE);
  IElementType BLOCK_QUOTE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.BLOCK_QUOTE);
  IElementType HTML_BLOCK_CONTENT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.HTML_BLOCK_CONTENT);
  IElementType SINGLE_QUOTE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.SINGLE_QUOTE);
  IElementType DOUBLE_QUOTE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.DOUBLE_QUOTE);
  IElementType LPAREN = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LPAREN);
  IElementType RPAREN = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.RPAREN);
  IElementType LBRACKET = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LBRACKET);
  IElementType RBRACKET = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.RBRACKET);
  IElementType LT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LT);
  IElementType GT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.GT);
  IElementType COLON = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.COLON);
  IElementType EXCLAMATION_MARK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.EXCLAMATION_MARK);
  IElementType HARD_LINE_BREAK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.HARD_LINE_BREAK);
  IElementType EOL = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.EOL);
  IElementType LINK_ID = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LINK_ID);
  IElementType ATX_HEADER = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.ATX_HEADER);
  IElementType ATX_CONTENT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.ATX_CONTENT);
  IElementType SETEXT_1 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.SETEXT_1);
  IElementType SETEXT_2 = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.SETEXT_2);
  IElementType SETEXT_CONTENT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.SETEXT_CONTENT);
  IElementType EMPH = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.EMPH);
  IElementType BACKTICK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.BACKTICK);
  IElementType ESCAPED_BACKTICKS = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.ESCAPED_BACKTICKS);
  IElementType LIST_BULLET = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LIST_BULLET);
  IElementType URL = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.URL);
  IElementType HORIZONTAL_RULE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.HORIZONTAL_RULE);
  IElementType LIST_NUMBER = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LIST_NUMBER);
  IElementType FENCE_LANG = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.FENCE_LANG);
  IElementType CODE_FENCE_START = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.CODE_FENCE_START);
  IElementType CODE_FENCE_CONTENT = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.CODE_FENCE_CONTENT);
  IElementType CODE_FENCE_END = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.CODE_FENCE_END);
  IElementType LINK_TITLE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.LINK_TITLE);
  IElementType AUTOLINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.AUTOLINK);
  IElementType EMAIL_AUTOLINK = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.EMAIL_AUTOLINK);
  IElementType HTML_TAG = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.HTML_TAG);
  IElementType BAD_CHARACTER = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.BAD_CHARACTER);
  IElementType WHITE_SPACE = MarkdownElementType.platformType(org.intellij.markdown.MarkdownTokenTypes.WHITE_SPACE);
  IElementType TILDE = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.TILDE);
  IElementType TABLE_SEPARATOR = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.TABLE_SEPARATOR);
  IElementType GFM_AUTOLINK = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.GFM_AUTOLINK);
  IElementType CHECK_BOX = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.CHECK_BOX);
  IElementType CELL = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.CELL);
  IElementType DOLLAR = MarkdownElementType.platformType(org.intellij.markdown.flavours.gfm.GFMTokenTypes.DOLLAR);
}
