// Stand-in for the host's TODO view in the start: "todo FILE" scans the file with the to-do indexer registered for its
// file type (<todoIndexer filetype=...>) and lists the to-do items it reports.
package com.intellij.ide.todo;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;
import com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer;
import host.Command;
import host.Extensions;
import host.HostProject;
import host.PluginDescriptor;

import java.io.PrintStream;

/**
 * Runs the first to-do indexer whose filetype attribute matches the file type's name over the
 * document text by driving its lexer to the end. It then prints each reported item as line:column,
 * both counted from 1, and finally the item count.
 */
public final class TodoCommand implements Command {
  @Override
  public String name() {
    return "todo";
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) {
    VirtualFile file = Command.file(project, args, out);
    if (file == null) return;
    LexerBasedTodoIndexer indexer = null;
    for (PluginDescriptor.Element element : PluginDescriptor.get().extensions("com.intellij.todoIndexer")) {
      if (indexer == null && file.getFileType().getName().equals(element.attr("filetype"))
          && Extensions.instance(element) instanceof LexerBasedTodoIndexer registered) {
        indexer = registered;
      }
    }
    if (indexer == null) {
      out.println("No to-do indexer for file type " + file.getFileType().getName());
      return;
    }
    Document document = FileDocumentManager.getInstance().getDocument(file);
    OccurrenceConsumer consumer = new OccurrenceConsumer();
    Lexer lexer = indexer.createLexer(consumer);
    for (lexer.start(document.getText()); lexer.getTokenType() != null; ) lexer.advance();
    for (OccurrenceConsumer.TodoItem item : consumer.getTodoItems()) {
      int line = document.getLineNumber(item.start());
      out.println((line + 1) + ":" + (item.start() - document.getLineStartOffset(line) + 1) + " " + item.text());
    }
    out.println(consumer.getTodoItems().size() + " TODO item(s) (" + indexer.getClass().getSimpleName() + ")");
  }
}
