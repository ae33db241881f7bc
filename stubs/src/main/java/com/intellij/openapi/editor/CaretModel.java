// Stand-in for the host platform's CaretModel: the editor's caret (one here), its offset and listeners.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.event.CaretListener;

import java.util.List;
import java.util.function.Consumer;

public interface CaretModel {
  int getOffset();

  void moveToOffset(int offset);

  LogicalPosition getLogicalPosition();

  VisualPosition getVisualPosition();

  Caret getCurrentCaret();

  Caret getPrimaryCaret();

  List<Caret> getAllCarets();

  int getCaretCount();

  void runForEachCaret(Consumer<? super Caret> action);

  void runForEachCaret(Consumer<? super Caret> action, boolean reverseOrder);

  void addCaretListener(CaretListener listener);

  void removeCaretListener(CaretListener listener);
}
