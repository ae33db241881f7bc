// Stand-in for the host platform's ConsoleViewImpl: a console that prints everything to the standard output (links as their text).
package com.intellij.execution.impl;

import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class ConsoleViewImpl implements ConsoleView {
  private final Project project;
  private final boolean viewer;
  private final PrintStream out = System.out;
  private final List<HyperlinkInfo> links = new ArrayList<>();
  private int contentSize;
  private boolean paused;
  private JTextArea component;

  public ConsoleViewImpl(Project project, boolean viewer) {
    this.project = project;
    this.viewer = viewer;
  }

  public Project getProject() {
    return project;
  }

  public boolean isViewer() {
    return viewer;
  }

  @Override
  public synchronized void print(String text, ConsoleViewContentType contentType) {
    out.print(text);
    out.flush();
    contentSize += text.length();
  }

  /** Prints the link text; the link itself is kept and can be followed with {@link #followHyperlink(int)}. */
  @Override
  public synchronized void printHyperlink(String hyperlinkText, HyperlinkInfo info) {
    out.print(hyperlinkText);
    out.flush();
    contentSize += hyperlinkText.length();
    if (info != null) links.add(info);
  }

  /** The links printed so far, in order. */
  public synchronized List<HyperlinkInfo> getHyperlinks() {
    return List.copyOf(links);
  }

  public void followHyperlink(int index) {
    HyperlinkInfo info;
    synchronized (this) {
      info = links.get(index);
    }
    info.navigate(project);
  }

  @Override
  public synchronized void clear() {
    // Text already printed stays on standard output; only the size count and the kept links are
    // reset, whereas the platform's console empties its view.
    contentSize = 0;
    links.clear();
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessListener() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  @Override
  public boolean isOutputPaused() {
    return paused;
  }

  @Override
  public void setOutputPaused(boolean value) {
    // Only the flag is stored: print goes on writing while paused, unlike the platform's console,
    // which holds output back.
    paused = value;
  }

  @Override
  public synchronized int getContentSize() {
    return contentSize;
  }

  @Override
  public synchronized JComponent getComponent() {
    if (component == null) {
      // This text area never receives the printed text, unlike the platform console's component,
      // which shows it.
      component = new JTextArea();
      component.setEditable(false);
    }
    return component;
  }

  @Override
  public JComponent getPreferredFocusableComponent() {
    return getComponent();
  }

  @Override
  public void dispose() {
  }
}
