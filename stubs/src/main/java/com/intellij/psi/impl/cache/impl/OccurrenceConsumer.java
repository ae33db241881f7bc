// Stand-in for the host platform's OccurrenceConsumer: counts words and to-do items a filter lexer finds.
package com.intellij.psi.impl.cache.impl;

public class OccurrenceConsumer {
  private int wordCount;
  private int todoCount;

  public void addOccurrence(CharSequence text, int start, int end, int occurrenceMask) {
    wordCount++;
  }

  public void incTodoOccurrence() {
    todoCount++;
  }

  public int getWordCount() {
    return wordCount;
  }

  public int getTodoCount() {
    return todoCount;
  }
}
