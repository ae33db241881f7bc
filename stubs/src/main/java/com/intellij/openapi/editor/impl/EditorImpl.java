// Stand-in for the host platform's EditorImpl: the editor model over a document (one caret with its selection,
// scrolling, folding, markup, settings); lines stand for the pixel rows of the absent painting.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.FoldingModel;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.VisibleAreaEvent;
import com.intellij.openapi.editor.event.VisibleAreaListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.ex.EditorMarkupModel;
import com.intellij.openapi.editor.ex.FocusChangeListener;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  /**
   * Line height is fixed at 16 pixels here, while the platform's editor takes it from the editor
   * font and settings.
   */
  private static final int LINE_HEIGHT = 16;
  private static final int VISIBLE_LINES = 40;

  private final Document document;
  private final Project project;
  private VirtualFile file;
  private boolean viewer;
  private boolean disposed;
  private final JPanel contentComponent = new JPanel();
  private final JScrollPane scrollPane = new JScrollPane(contentComponent);
  private final CaretImpl caret = new CaretImpl();
  private final CaretModelImpl caretModel = new CaretModelImpl();
  private final ScrollingModelImpl scrollingModel = new ScrollingModelImpl();
  private final FoldingModel foldingModel = new FoldingModel();
  private final EditorMarkupModel markupModel = new EditorMarkupModel();
  private final EditorSettings settings = new EditorSettings();
  private final List<EditorMouseListener> mouseListeners = new ArrayList<>();
  private final List<FocusChangeListener> focusListeners = new ArrayList<>();
  private EditorHighlighter highlighter;
  private Color backgroundColor;
  private ContextMenuPopupHandler popupHandler;

  public EditorImpl(Document document, Project project, VirtualFile file, boolean viewer) {
    this.document = document;
    this.project = project;
    this.file = file;
    this.viewer = viewer;
    // The editor's component answers its data, as the real editor's does: project, editor, caret, file and PSI file.
    com.intellij.ide.DataManager.registerDataProvider(scrollPane, dataId -> {
      if (com.intellij.openapi.actionSystem.CommonDataKeys.CARET.is(dataId)) return caret;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR_EVEN_IF_INACTIVE.is(dataId)) return this;
      return com.intellij.openapi.editor.ex.util.EditorUtil.getEditorDataContext(this).getData(dataId);
    });
    document.addDocumentListener(new DocumentListener() {
      @Override
      public void documentChanged(DocumentEvent event) {
        // The caret and selection keep their place in the text after an edit before them; text inserted right at the
        // caret goes after it (the caret stays before the insertion).
        int delta = event.getNewLength() - event.getOldLength();
        int at = event.getOffset() + event.getOldLength();
        if (caret.offset > at || caret.offset == at && event.getOldLength() > 0) caret.offset += delta;
        else if (caret.offset > event.getOffset()) caret.offset = event.getOffset() + event.getNewLength();
        if (caret.selectionStart >= at) caret.selectionStart += delta;
        if (caret.selectionEnd >= at) caret.selectionEnd += delta;
        caret.clamp();
      }
    });
  }

  @Override
  public JComponent getComponent() {
    return scrollPane;
  }

  @Override
  public JComponent getContentComponent() {
    return contentComponent;
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  @Override
  public void setFile(VirtualFile file) {
    this.file = file;
  }

  @Override
  public CaretModel getCaretModel() {
    return caretModel;
  }

  @Override
  public SelectionModel getSelectionModel() {
    return caret;
  }

  @Override
  public ScrollingModel getScrollingModel() {
    return scrollingModel;
  }

  @Override
  public FoldingModel getFoldingModel() {
    return foldingModel;
  }

  @Override
  public EditorMarkupModel getMarkupModel() {
    return markupModel;
  }

  @Override
  public EditorSettings getSettings() {
    return settings;
  }

  @Override
  public EditorColorsScheme getColorsScheme() {
    return EditorColorsManager.getInstance().getGlobalScheme();
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  public void release() {
    disposed = true;
  }

  @Override
  public boolean isViewer() {
    return viewer;
  }

  @Override
  public void setViewer(boolean isViewer) {
    viewer = isViewer;
  }

  @Override
  public int getLineHeight() {
    return LINE_HEIGHT;
  }

  @Override
  public LogicalPosition offsetToLogicalPosition(int offset) {
    int line = document.getLineNumber(Math.min(offset, document.getTextLength()));
    // Columns count characters from the line start, so a tab counts as one column, while the
    // platform expands tabs to the tab size.
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  @Override
  public int logicalPositionToOffset(LogicalPosition position) {
    if (document.getLineCount() == 0) return 0;
    int line = Math.max(0, Math.min(position.line, document.getLineCount() - 1));
    int start = document.getLineStartOffset(line);
    return Math.min(start + Math.max(0, position.column), document.getLineEndOffset(line));
  }

  @Override
  public LogicalPosition xyToLogicalPosition(Point point) {
    // Columns come from a fixed 8-pixel width, while the platform measures the editor font.
    return new LogicalPosition(Math.max(0, point.y / LINE_HEIGHT), Math.max(0, point.x / 8));
  }

  @Override
  public VisualPosition offsetToVisualPosition(int offset) {
    LogicalPosition position = offsetToLogicalPosition(offset);
    return new VisualPosition(position.line, position.column);
  }

  @Override
  public Point visualPositionToXY(VisualPosition position) {
    return new Point(position.column * 8, position.line * LINE_HEIGHT);
  }

  @Override
  public Point logicalPositionToXY(LogicalPosition position) {
    return new Point(position.column * 8, position.line * LINE_HEIGHT);
  }

  @Override
  public void addEditorMouseListener(EditorMouseListener listener) {
    // No mouse events are raised in this stub, so the listeners added here are kept but never
    // called.
    mouseListeners.add(listener);
  }

  @Override
  public EditorHighlighter getHighlighter() {
    // This stays null until setHighlighter is called, while the platform's editor always has a
    // highlighter.
    return highlighter;
  }

  @Override
  public void setHighlighter(EditorHighlighter highlighter) {
    this.highlighter = highlighter;
  }

  @Override
  public void setBorder(Border border) {
    scrollPane.setBorder(border);
  }

  @Override
  public JScrollPane getScrollPane() {
    return scrollPane;
  }

  @Override
  public Color getBackgroundColor() {
    return backgroundColor != null ? backgroundColor : getColorsScheme().getDefaultBackground();
  }

  @Override
  public void setBackgroundColor(Color color) {
    backgroundColor = color;
  }

  @Override
  public void installPopupHandler(ContextMenuPopupHandler popupHandler) {
    this.popupHandler = popupHandler;
  }

  @Override
  public void addFocusListener(FocusChangeListener listener) {
    focusListeners.add(listener);
  }

  private final class CaretImpl implements Caret, SelectionModel {
    int offset;
    int selectionStart;
    int selectionEnd;

    void clamp() {
      int length = document.getTextLength();
      offset = Math.max(0, Math.min(offset, length));
      selectionStart = Math.max(0, Math.min(selectionStart, length));
      selectionEnd = Math.max(selectionStart, Math.min(selectionEnd, length));
    }

    @Override
    public int getOffset() {
      return offset;
    }

    @Override
    public EditorImpl getEditor() {
      return EditorImpl.this;
    }

    @Override
    public CaretModel getCaretModel() {
      return caretModel;
    }

    @Override
    public void moveToOffset(int newOffset) {
      LogicalPosition old = offsetToLogicalPosition(offset);
      offset = Math.max(0, Math.min(newOffset, document.getTextLength()));
      LogicalPosition now = offsetToLogicalPosition(offset);
      if (!old.equals(now)) {
        for (CaretListener listener : List.copyOf(caretModel.listeners)) listener.caretPositionChanged(new CaretEvent(this, old, now));
      }
    }

    @Override
    public LogicalPosition getLogicalPosition() {
      return offsetToLogicalPosition(offset);
    }

    @Override
    public boolean hasSelection() {
      return selectionEnd > selectionStart;
    }

    @Override
    public int getSelectionStart() {
      return hasSelection() ? selectionStart : offset;
    }

    @Override
    public int getSelectionEnd() {
      return hasSelection() ? selectionEnd : offset;
    }

    @Override
    public String getSelectedText() {
      return hasSelection() ? document.getText().substring(selectionStart, selectionEnd) : null;
    }

    @Override
    public void setSelection(int startOffset, int endOffset) {
      selectionStart = Math.min(startOffset, endOffset);
      selectionEnd = Math.max(startOffset, endOffset);
      clamp();
    }

    @Override
    public void removeSelection() {
      selectionStart = selectionEnd = 0;
    }

    @Override
    public void selectLineAtCaret() {
      int line = document.getLineNumber(offset);
      setSelection(document.getLineStartOffset(line), Math.min(document.getLineEndOffset(line) + 1, document.getTextLength()));
    }
  }

  private final class CaretModelImpl implements CaretModel {
    final List<CaretListener> listeners = new ArrayList<>();

    @Override
    public int getOffset() {
      return caret.getOffset();
    }

    @Override
    public void moveToOffset(int offset) {
      caret.moveToOffset(offset);
    }

    @Override
    public LogicalPosition getLogicalPosition() {
      return caret.getLogicalPosition();
    }

    @Override
    public VisualPosition getVisualPosition() {
      return offsetToVisualPosition(caret.getOffset());
    }

    @Override
    public Caret getCurrentCaret() {
      return caret;
    }

    @Override
    public Caret getPrimaryCaret() {
      return caret;
    }

    @Override
    public List<Caret> getAllCarets() {
      return List.of(caret);
    }

    @Override
    public int getCaretCount() {
      // Only one caret exists, so every caret method works on that caret and runForEachCaret
      // ignores its order argument.
      return 1;
    }

    @Override
    public void runForEachCaret(Consumer<? super Caret> action) {
      action.accept(caret);
    }

    @Override
    public void runForEachCaret(Consumer<? super Caret> action, boolean reverseOrder) {
      action.accept(caret);
    }

    @Override
    public void addCaretListener(CaretListener listener) {
      listeners.add(listener);
    }

    @Override
    public void removeCaretListener(CaretListener listener) {
      listeners.remove(listener);
    }
  }

  private final class ScrollingModelImpl implements ScrollingModel {
    private final List<VisibleAreaListener> listeners = new ArrayList<>();
    private int firstLine;

    @Override
    public void scrollToCaret(ScrollType scrollType) {
      scrollTo(caret.getLogicalPosition(), scrollType);
    }

    @Override
    public void scrollTo(LogicalPosition position, ScrollType scrollType) {
      Rectangle old = getVisibleArea();
      if (position.line < firstLine || position.line >= firstLine + VISIBLE_LINES || scrollType == ScrollType.CENTER) {
        firstLine = Math.max(0, scrollType == ScrollType.MAKE_VISIBLE || scrollType == ScrollType.RELATIVE && position.line < firstLine
                                ? (position.line < firstLine ? position.line : position.line - VISIBLE_LINES + 1)
                                : position.line - VISIBLE_LINES / 2);
      }
      Rectangle now = getVisibleArea();
      if (!old.equals(now)) {
        for (VisibleAreaListener listener : List.copyOf(listeners)) listener.visibleAreaChanged(new VisibleAreaEvent(EditorImpl.this, old, now));
      }
    }

    @Override
    public Rectangle getVisibleArea() {
      // The visible area is a fixed 800-pixel by 40-line window, not the size of a real viewport.
      return new Rectangle(0, firstLine * LINE_HEIGHT, 800, VISIBLE_LINES * LINE_HEIGHT);
    }

    @Override
    public int getVerticalScrollOffset() {
      return firstLine * LINE_HEIGHT;
    }

    @Override
    public void addVisibleAreaListener(VisibleAreaListener listener) {
      listeners.add(listener);
    }

    @Override
    public void removeVisibleAreaListener(VisibleAreaListener listener) {
      listeners.remove(listener);
    }
  }
}
