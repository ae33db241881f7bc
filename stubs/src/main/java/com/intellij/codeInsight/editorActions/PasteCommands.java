// Stand-in for the host's copy, paste and drop gestures in an editor: the start's commands that hand the clipboard and
// dropped files to the registered copy-paste processors (<copyPastePostProcessor>), paste providers (<customPasteProvider>)
// and file drop handlers (<fileDropHandler>), as the editor does for a user's Ctrl+C, Ctrl+V and drag and drop.
package com.intellij.codeInsight.editorActions;

import com.intellij.ide.PasteProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.impl.ActionCommand;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.FileDropEvent;
import com.intellij.openapi.editor.FileDropHandler;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.Command;
import host.Extensions;
import host.HostProject;
import host.Work;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public final class PasteCommands {
  private PasteCommands() {
  }

  private static VirtualFile file(HostProject project, String path, PrintStream out) {
    java.nio.file.Path nio = project.getFolder().resolve(path);
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(nio);
    if (file == null) out.println("No such file: " + nio);
    return file;
  }

  private static Editor editor(HostProject project, VirtualFile file, int offset) {
    return FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, file, offset), true);
  }

  /** What the editor gives the extensions it asks: the project, the editor, its file and PSI. */
  private static DataContext dataContext(HostProject project, Editor editor) {
    PsiFile psi = PsiDocumentManager.getInstance(project).getPsiFile(editor.getDocument());
    return dataId -> {
      if (CommonDataKeys.PROJECT.is(dataId)) return project;
      if (CommonDataKeys.EDITOR.is(dataId)) return editor;
      if (CommonDataKeys.PSI_FILE.is(dataId)) return psi;
      if (CommonDataKeys.VIRTUAL_FILE.is(dataId)) return psi == null ? null : psi.getVirtualFile();
      return null;
    };
  }

  /** Runs the gesture on the UI thread; returns when it is done or when a modal dialog it opened waits for an answer. */
  private static void runOnUiThread(String name, PrintStream out, Runnable gesture) throws InterruptedException {
    CountDownLatch done = new CountDownLatch(1);
    SwingUtilities.invokeLater(() -> {
      try {
        gesture.run();
      }
      catch (Throwable t) {
        out.println("Command '" + name + "' failed: " + t);
        com.intellij.openapi.diagnostic.Logger.getInstance(PasteCommands.class).warn(name + " failed", t);
      }
      finally {
        done.countDown();
      }
    });
    while (!done.await(50, TimeUnit.MILLISECONDS)) {
      for (Window window : Window.getWindows()) {
        if (window instanceof JDialog dialog && dialog.isModal() && dialog.isShowing()) return;
      }
    }
  }

  /** Clipboard content: the text and the data the processors collected for it, or files. */
  private record Content(Map<DataFlavor, Object> data) implements Transferable {
    @Override
    public DataFlavor[] getTransferDataFlavors() {
      return data.keySet().toArray(new DataFlavor[0]);
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
      return data.containsKey(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
      if (!data.containsKey(flavor)) throw new UnsupportedFlavorException(flavor);
      return data.get(flavor);
    }
  }

  /**
   * copy FILE START-END: copies the selected text of the file as Ctrl+C does, with what the registered processors
   * collect for it; copy FILE: copies the file itself, as a file manager does.
   */
  public static final class Copy implements Command {
    @Override
    public String name() {
      return "copy";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 2);
      VirtualFile file = words.isEmpty() ? null : file(project, words.get(0), out);
      if (file == null) return;
      Map<DataFlavor, Object> data = new LinkedHashMap<>();
      if (words.size() < 2) {
        data.put(DataFlavor.javaFileListFlavor, List.of(file.toNioPath().toFile()));
        CopyPasteManager.getInstance().setContents(new Content(data));
        out.println("Copied file " + file.getName());
        return;
      }
      String range = words.get(1);
      int dash = range.indexOf('-', 1);
      int start = Integer.parseInt(range.substring(0, dash));
      int end = Integer.parseInt(range.substring(dash + 1));
      Editor editor = editor(project, file, end);
      editor.getSelectionModel().setSelection(start, end);
      PsiFile psi = PsiManager.getInstance(project).findFile(file);
      String text = editor.getDocument().getText().substring(start, end);
      data.put(DataFlavor.stringFlavor, text);
      for (Object o : Extensions.instances("com.intellij.copyPastePostProcessor")) {
        if (!(o instanceof CopyPastePostProcessor<?> processor)) continue;
        for (TextBlockTransferableData block : processor.collectTransferableData(psi, editor, new int[]{start}, new int[]{end})) {
          if (block != null) data.put(block.getFlavor(), block);
        }
      }
      CopyPasteManager.getInstance().setContents(new Content(data));
      out.println("Copied '" + text + "'");
    }
  }

  /**
   * paste FILE OFFSET [TEXT]: pastes at the offset as Ctrl+V does (TEXT: what was copied outside the program is put on
   * the clipboard first). A registered paste provider that takes the clipboard pastes it; otherwise the text goes in
   * and the registered processors get the data they find in the clipboard.
   */
  public static final class Paste implements Command {
    @Override
    public String name() {
      return "paste";
    }

    @Override
    public boolean onUiThread() {
      return false;
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) throws InterruptedException {
      runOnUiThread("paste", out, () -> paste(project, args, out));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void paste(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      VirtualFile file = words.size() < 2 ? null : file(project, words.get(0), out);
      if (file == null) return;
      if (words.size() == 3) CopyPasteManager.getInstance().setContents(new Content(Map.of(DataFlavor.stringFlavor, words.get(2))));
      Editor editor = editor(project, file, Integer.parseInt(words.get(1)));
      DataContext context = dataContext(project, editor);
      for (Object o : Extensions.instances("com.intellij.customPasteProvider")) {
        if (o instanceof PasteProvider provider && provider.isPastePossible(context) && provider.isPasteEnabled(context)) {
          provider.performPaste(context);
          done(project, editor, out, "Pasted by " + provider.getClass().getSimpleName());
          return;
        }
      }
      Transferable content = CopyPasteManager.getInstance().getContents();
      String text;
      try {
        text = content == null || !content.isDataFlavorSupported(DataFlavor.stringFlavor) ? null
          : (String)content.getTransferData(DataFlavor.stringFlavor);
      }
      catch (UnsupportedFlavorException | IOException e) {
        text = null;
      }
      if (text == null) {
        out.println("Nothing to paste.");
        return;
      }
      Map<CopyPastePostProcessor, List> found = new LinkedHashMap<>();
      for (Object o : Extensions.instances("com.intellij.copyPastePostProcessor")) {
        if (o instanceof CopyPastePostProcessor processor) {
          List data = processor.extractTransferableData(content);
          if (!data.isEmpty()) found.put(processor, data);
        }
      }
      Document document = editor.getDocument();
      int offset = editor.getCaretModel().getOffset();
      String pasted = text;
      WriteCommandAction.runWriteCommandAction(project, () -> {
        document.insertString(offset, pasted);
        editor.getCaretModel().moveToOffset(offset + pasted.length());
        PsiDocumentManager.getInstance(project).commitDocument(document);
      });
      RangeMarker bounds = new RangeMarker() {
        @Override
        public Document getDocument() {
          return document;
        }

        @Override
        public int getStartOffset() {
          return offset;
        }

        @Override
        public int getEndOffset() {
          return offset + pasted.length();
        }

        @Override
        public boolean isValid() {
          return true;
        }

        @Override
        public void dispose() {
        }
      };
      for (Map.Entry<CopyPastePostProcessor, List> entry : found.entrySet()) {
        entry.getKey().processTransferableData(project, editor, bounds, editor.getCaretModel().getOffset(), new Ref<>(false), entry.getValue());
      }
      done(project, editor, out, "Pasted");
    }
  }

  /** Saves what the gesture changed and prints the editor's text under the header. */
  private static void done(HostProject project, Editor editor, PrintStream out, String header) {
    PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    FileDocumentManager.getInstance().saveAllDocuments();
    out.println(header);
    out.println(editor.getDocument().getText());
  }

  /**
   * drop FILE OFFSET PATH...: drops the files (paths relative to the folder) on the editor of FILE, its caret at OFFSET.
   * A dialog a handler shows (a copy of files from outside the project) waits for the next gestures (press ...); the drop
   * is reported once it is answered.
   */
  public static final class Drop implements Command {
    /** The drop still running behind a dialog: what reports it once it is done. */
    private static volatile Future<Runnable> pending;

    @Override
    public String name() {
      return "drop";
    }

    @Override
    public boolean onUiThread() {
      return false;
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) throws Exception {
      String[] words = args.strip().split("\\s+");
      VirtualFile file = words.length < 3 ? null : file(project, words[0], out);
      if (file == null) return;
      List<File> files = new ArrayList<>();
      for (int i = 2; i < words.length; i++) files.add(project.getFolder().resolve(words[i]).toFile());
      Editor[] editor = new Editor[1];
      SwingUtilities.invokeAndWait(() -> editor[0] = editor(project, file, Integer.parseInt(words[1])));
      FileDropEvent event = new FileDropEvent(project, files, editor[0]);
      // The handlers are asked in turn, on a pooled thread, until one takes the files.
      pending = ApplicationManager.getApplication().executeOnPooledThread(() -> {
        for (Object o : Extensions.instances("com.intellij.fileDropHandler")) {
          if (!(o instanceof FileDropHandler handler)) continue;
          Boolean handled = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> handler.handleDrop(event, continuation));
          if (Boolean.TRUE.equals(handled)) {
            return (Runnable)() -> done(project, editor[0], out, "Dropped, taken by " + handler.getClass().getSimpleName());
          }
        }
        return (Runnable)() -> out.println("No handler took the files.");
      });
      report(out);
    }

    /** After a dialog answer: reports the drop behind it once it is done (or says nothing while a dialog waits). */
    public static void afterAnswer(PrintStream out) {
      if (pending != null) report(out);
    }

    private static void report(PrintStream out) {
      Future<Runnable> drop = pending;
      boolean settled = Work.awaitQuiet(ActionCommand.WAIT_MILLIS);
      if (!drop.isDone()) {
        if (!settled) out.println("The drop is still running.");
        return;
      }
      pending = null;
      try {
        ApplicationManager.getApplication().invokeAndWait(drop.get());
      }
      catch (ExecutionException | InterruptedException e) {
        out.println("Command 'drop' failed: " + (e.getCause() == null ? e : e.getCause()));
      }
    }
  }
}
