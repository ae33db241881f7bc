// Stand-in for the host platform's DocumentImpl: a Document held in memory, telling its listeners of each change.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
  private volatile String text;
  private volatile long modificationStamp = 1;
  private boolean readOnly;

  public DocumentImpl(CharSequence text) {
    this.text = normalize(text);
  }

  /** Documents hold line breaks as '\n' only. */
  private static String normalize(CharSequence text) {
    // Line breaks are turned into '\n' here, while the platform's document does not accept text
    // holding '\r' by default.
    return text.toString().replace("\r\n", "\n").replace('\r', '\n');
  }

  @Override
  public String getText() {
    return text;
  }

  @Override
  public CharSequence getCharsSequence() {
    return text;
  }

  @Override
  public int getTextLength() {
    return text.length();
  }

  @Override
  public int getLineCount() {
    int count = 1;
    String current = text;
    for (int i = 0; i < current.length(); i++) {
      if (current.charAt(i) == '\n') count++;
    }
    return count;
  }

  @Override
  public int getLineNumber(int offset) {
    String current = text;
    int line = 0;
    for (int i = 0; i < Math.min(offset, current.length()); i++) {
      if (current.charAt(i) == '\n') line++;
    }
    return line;
  }

  @Override
  public int getLineStartOffset(int line) {
    String current = text;
    int offset = 0;
    for (int i = 0; i < line; i++) {
      int next = current.indexOf('\n', offset);
      if (next < 0) throw new IndexOutOfBoundsException("Line " + line + " is past the end of the document");
      offset = next + 1;
    }
    return offset;
  }

  @Override
  public int getLineEndOffset(int line) {
    int start = getLineStartOffset(line);
    int end = text.indexOf('\n', start);
    return end < 0 ? text.length() : end;
  }

  @Override
  public void setText(CharSequence newText) {
    replaceString(0, text.length(), newText);
  }

  @Override
  public synchronized void replaceString(int startOffset, int endOffset, CharSequence replacement) {
    String current = text;
    String newFragment = normalize(replacement);
    DocumentEvent event = new DocumentEvent(this, startOffset, current.substring(startOffset, endOffset), newFragment);
    for (DocumentListener listener : listeners) listener.beforeDocumentChange(event);
    text = current.substring(0, startOffset) + newFragment + current.substring(endOffset);
    modificationStamp++;
    for (DocumentListener listener : listeners) listener.documentChanged(event);
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public boolean isWritable() {
    return !readOnly;
  }

  @Override
  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  @Override
  public long getModificationStamp() {
    return modificationStamp;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  @Override
  public void addDocumentListener(DocumentListener listener, Disposable parentDisposable) {
    listeners.add(listener);
    Disposer.register(parentDisposable, () -> listeners.remove(listener));
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }

  @Override
  public String toString() {
    return "Document(" + text.length() + " chars)";
  }
}
