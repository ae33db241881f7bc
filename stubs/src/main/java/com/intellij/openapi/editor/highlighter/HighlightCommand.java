// Stand-in for the user's look at an editor's syntax colors in the start: "highlight FILE" lists the tokens of the
// highlighter the file's editor gets, and the tokens a layer of it (another language's highlighter) lexes again.
package com.intellij.openapi.editor.highlighter;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.ex.util.LayerDescriptor;
import com.intellij.openapi.editor.ex.util.LayeredLexerEditorHighlighter;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import host.Command;
import host.HostProject;

import java.io.PrintStream;

public final class HighlightCommand implements Command {
  @Override
  public String name() {
    return "highlight";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    VirtualFile file = Command.file(project, args, out);
    if (file == null) return;
    EditorHighlighter highlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, file);
    out.println("highlighter " + (highlighter.getClass().isAnonymousClass() ? "plain" : highlighter.getClass().getSimpleName()));
    if (!(highlighter instanceof LayeredLexerEditorHighlighter layered)) return;
    CharSequence text = FileDocumentManager.getInstance().getDocument(file).getText();
    int count = 0;
    Lexer lexer = layered.getSyntaxHighlighter().getHighlightingLexer();
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance(), count++) {
      LayerDescriptor layer = layered.getLayers().get(lexer.getTokenType());
      out.println(token(lexer, text) + (layer == null ? "" : " layer " + layer.getLayerHighlighter().getClass().getSimpleName()));
      if (layer == null) continue;
      Lexer inner = layer.getLayerHighlighter().getHighlightingLexer();
      for (inner.start(text, lexer.getTokenStart(), lexer.getTokenEnd(), 0); inner.getTokenType() != null; inner.advance()) {
        out.println("  " + token(inner, text));
      }
    }
    out.println(count + " token(s)");
  }

  private static String token(Lexer lexer, CharSequence text) {
    return "[" + lexer.getTokenStart() + ".." + lexer.getTokenEnd() + "] " + lexer.getTokenType() + " '"
           + text.subSequence(lexer.getTokenStart(), lexer.getTokenEnd()).toString().replace("\n", "\\n") + "'";
  }
}
