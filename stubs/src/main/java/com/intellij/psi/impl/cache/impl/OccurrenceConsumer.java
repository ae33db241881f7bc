// Stand-in for the host platform's OccurrenceConsumer: collects the words and to-do items a filter lexer finds.
package com.intellij.psi.impl.cache.impl;

import java.util.ArrayList;
import java.util.List;

public class OccurrenceConsumer {
  /** A to-do item: where its text starts in the file, and the text up to the end of its line. */
  public record TodoItem(int start, String text) {
  }

  private int wordCount;
  private final List<TodoItem> todoItems = new ArrayList<>();

  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
    wordCount++;
  }

  public void incTodoOccurrence(int start, String text) {
    todoItems.add(new TodoItem(start, text));
  }

  public int getWordCount() {
    return wordCount;
  }

  public List<TodoItem> getTodoItems() {
    return todoItems;
  }
}
