// Stand-in for the Markdown plug-in's MarkdownMergingLexer: the Markdown lexer used for the inline parts of a text.
package org.intellij.plugins.markdown.lang.lexer;

public class MarkdownMergingLexer extends MarkdownToplevelLexer {
}
