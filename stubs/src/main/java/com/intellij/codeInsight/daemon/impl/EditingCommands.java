// Stand-in for the host's editing gestures: the start's commands that run the plug-in's editing extensions on a file and
// print what they report (inspect, fix, intentions, intention, complete, fold, markers, goto, rename).
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkers;
import com.intellij.codeInsight.folding.CodeFoldingManager;
import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.codeInsight.intention.IntentionManager;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInspection.InspectionEngine;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.annotation.Annotation;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.Command;
import host.HostProject;

import java.io.PrintStream;
import java.util.List;

public final class EditingCommands {
  private EditingCommands() {
  }

  /** A file of the project (a path relative to its folder, or absolute) with its PSI. */
  private record Target(VirtualFile file, PsiFile psi) {
  }

  private static Target target(HostProject project, String path, PrintStream out) {
    java.nio.file.Path nio = project.getFolder().resolve(path);
    VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(nio);
    PsiFile psi = file == null ? null : PsiManager.getInstance(project).findFile(file);
    if (psi == null) {
      out.println("No such file: " + nio);
      return null;
    }
    return new Target(file, psi);
  }

  /** The file's PSI in the language at the offset (the HTML of a Markdown topic in its HTML blocks and tags). */
  private static PsiFile psiAt(Target target, int offset) {
    return target.psi().getViewProvider().getPsi(com.intellij.psi.util.PsiUtilCore.getLanguageAtOffset(target.psi(), offset));
  }

  /** The fixes of the annotations whose range holds the offset, as the open editor's Alt+Enter offers them. */
  private static List<IntentionAction> annotationFixes(HostProject project, Editor editor, PsiFile file, int offset) {
    List<IntentionAction> result = new java.util.ArrayList<>();
    for (Annotation annotation : AnnotationHolderImpl.run(file)) {
      if (offset < annotation.getStartOffset() || offset > annotation.getEndOffset()) continue;
      for (IntentionAction fix : annotation.fixes()) {
        if (fix.isAvailable(project, editor, file)) result.add(fix);
      }
    }
    return result;
  }

  /** The editor of the file, its caret at the offset. */
  private static Editor editor(HostProject project, Target target, int offset) {
    return FileEditorManager.getInstance(project).openTextEditor(new OpenFileDescriptor(project, target.file(), offset), true);
  }

  /** OFFSET, or START-END: the text between is selected as a user's drag does, the caret at its end. */
  private static Editor selectingEditor(HostProject project, Target target, String offsets) {
    int dash = offsets.indexOf('-', 1);
    int end = Integer.parseInt(dash < 0 ? offsets : offsets.substring(dash + 1));
    Editor editor = editor(project, target, end);
    if (dash < 0) editor.getSelectionModel().removeSelection();
    else editor.getSelectionModel().setSelection(Integer.parseInt(offsets.substring(0, dash)), end);
    return editor;
  }

  private static String position(Document document, int offset) {
    int line = document.getLineNumber(offset);
    return (line + 1) + ":" + (offset - document.getLineStartOffset(line) + 1);
  }

  private static Document document(Target target) {
    return PsiDocumentManager.getInstance(target.psi().getProject()).getDocument(target.psi());
  }

  /**
   * inspect FILE: the problems of the registered inspections and annotators, as the open editor shows them. inspect FOLDER
   * (or the project root: `inspect .`): "Inspect Code" over that scope, the batch inspections included; each file with
   * problems is named on a line `File PATH` before them.
   */
  public static final class Inspect implements Command {
    @Override
    public String name() {
      return "inspect";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      java.nio.file.Path folder = project.getFolder().resolve(args.strip()).normalize();
      if (java.nio.file.Files.isDirectory(folder)) {
        inspectScope(project, folder, out);
        return;
      }
      Target target = target(project, args.strip(), out);
      if (target == null) return;
      // The problems are those of the open editor, so the file is opened in one first.
      FileEditorManager.getInstance(project).openFile(target.file(), false);
      Document document = document(target);
      List<InspectionEngine.Problem> problems = InspectionEngine.inspect(target.psi(), true);
      for (InspectionEngine.Problem problem : problems) print(problem, document, out);
      List<Annotation> annotations = AnnotationHolderImpl.run(target.psi());
      for (Annotation annotation : annotations) out.println("annotation " + annotation);
      // The languages injected into parts of the file (code blocks, fences), as the editor highlights them.
      for (com.intellij.lang.injection.MultiHostInjector.Injection injection : com.intellij.lang.injection.MultiHostInjector.injectAll(target.psi())) {
        out.println("injection " + injection.language().getID() + (injection.extension() == null ? "" : " (" + injection.extension() + ")") + " " + String.join(" ", injection.places()));
      }
      // The spell checker's typos, as the editor marks them.
      for (com.intellij.spellchecker.inspections.SpellCheckingInspection.Typo typo : com.intellij.spellchecker.inspections.SpellCheckingInspection.typos(target.psi())) {
        out.println("typo " + typo.range() + " " + (document == null ? "" : position(document, typo.range().getStartOffset()) + " ") + "Typo: In word '" + typo.word() + "'");
      }
      // The grammar checkers' problems in the texts of the file, as the editor marks them.
      for (com.intellij.grazie.ide.inspection.grammar.GrazieInspection.Problem grammar : com.intellij.grazie.ide.inspection.grammar.GrazieInspection.problems(target.psi())) {
        out.println("grammar " + grammar.range() + " " + (document == null ? "" : position(document, grammar.range().getStartOffset()) + " ") + grammar.message());
      }
      out.println(problems.size() + " problem(s), " + annotations.size() + " annotation(s)");
    }

    private static void inspectScope(HostProject project, java.nio.file.Path folder, PrintStream out) {
      List<java.nio.file.Path> paths;
      try (java.util.stream.Stream<java.nio.file.Path> walk = java.nio.file.Files.walk(folder)) {
        paths = walk.filter(java.nio.file.Files::isRegularFile)
          .filter(p -> !hidden(folder.relativize(p)))
          .sorted().toList();
      }
      catch (java.io.IOException e) {
        out.println("Cannot read " + folder + ": " + e.getMessage());
        return;
      }
      int count = 0, files = 0;
      for (java.nio.file.Path path : paths) {
        VirtualFile file = LocalFileSystem.getInstance().findFileByNioFile(path);
        PsiFile psi = file == null ? null : PsiManager.getInstance(project).findFile(file);
        if (psi == null) continue;
        List<InspectionEngine.Problem> problems = InspectionEngine.inspectInBatch(psi);
        if (problems.isEmpty()) continue;
        out.println("File " + project.getFolder().relativize(path).toString().replace('\\', '/'));
        Document document = PsiDocumentManager.getInstance(project).getDocument(psi);
        for (InspectionEngine.Problem problem : problems) print(problem, document, out);
        count += problems.size();
        files++;
      }
      out.println(count + " problem(s) in " + files + " file(s)");
    }

    /** Whether a path has a hidden part (a folder or file whose name starts with a dot), which the scope leaves out. */
    private static boolean hidden(java.nio.file.Path relative) {
      for (java.nio.file.Path part : relative) if (part.toString().startsWith(".")) return true;
      return false;
    }

    private static void print(InspectionEngine.Problem problem, Document document, PrintStream out) {
      ProblemDescriptor d = problem.descriptor();
      TextRange range = d.getTextRange();
      StringBuilder fixes = new StringBuilder();
      for (LocalQuickFix fix : d.getFixes()) fixes.append(fixes.isEmpty() ? " fixes: " : ", ").append(fix.getName());
      out.println(problem.inspection() + " " + d.getHighlightType() + " [" + range.getStartOffset() + ".." + range.getEndOffset() + "] "
                  + (document == null ? "" : position(document, range.getStartOffset()) + " ") + d.getDescriptionTemplate() + fixes);
    }
  }

  /**
   * fix FILE OFFSET NAME: applies the quick fix with this name of a problem (or of an annotation) whose range holds the
   * offset, as a user picks it.
   */
  public static final class Fix implements Command {
    @Override
    public String name() {
      return "fix";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      Target target = words.size() < 3 ? null : target(project, words.get(0), out);
      if (target == null) return;
      int offset = Integer.parseInt(words.get(1));
      Editor editor = editor(project, target, offset);
      for (InspectionEngine.Problem problem : InspectionEngine.inspect(target.psi(), true)) {
        ProblemDescriptor d = problem.descriptor();
        TextRange range = d.getTextRange();
        if (offset < range.getStartOffset() || offset > range.getEndOffset()) continue;
        for (LocalQuickFix fix : d.getFixes()) {
          String name = fix.getName();
          if (!name.equals(words.get(2))) continue;
          if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> fix.applyFix(project, d));
          else fix.applyFix(project, d);
          Document document = document(target);
          if (document != null) PsiDocumentManager.getInstance(project).commitDocument(document);
          com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
          out.println("Applied: " + name);
          if (document != null) out.println(document.getText());
          return;
        }
      }
      for (IntentionAction fix : annotationFixes(project, editor, target.psi(), offset)) {
        if (!fix.getText().equals(words.get(2))) continue;
        if (fix.startInWriteAction()) WriteCommandAction.runWriteCommandAction(project, () -> fix.invoke(project, editor, target.psi()));
        else fix.invoke(project, editor, target.psi());
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
        out.println("Applied: " + fix.getText());
        out.println(editor.getDocument().getText());
        return;
      }
      out.println("No fix here: " + words.get(2));
    }
  }

  /**
   * intentions FILE OFFSET: the fixes of the annotations there, then the intentions available at the offset (OFFSET may
   * be START-END, a selection).
   */
  public static final class Intentions implements Command {
    @Override
    public String name() {
      return "intentions";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 2);
      Target target = words.size() < 2 ? null : target(project, words.get(0), out);
      if (target == null) return;
      Editor editor = selectingEditor(project, target, words.get(1));
      List<IntentionAction> actions = new java.util.ArrayList<>(annotationFixes(project, editor, target.psi(), editor.getCaretModel().getOffset()));
      actions.addAll(IntentionManager.getInstance().getAvailableIntentions(project, editor, target.psi()));
      for (IntentionAction action : actions) out.println(action.getText() + " (" + action.getFamilyName() + ")");
      out.println(actions.size() + " intention(s)");
    }
  }

  /** intention FILE OFFSET TEXT: invokes the available intention (or annotation fix) with this text. */
  public static final class Intention implements Command {
    @Override
    public String name() {
      return "intention";
    }

    @Override
    public boolean onUiThread() {
      return false;
    }

    /** Runs on the UI thread as a user's pick does; a modal dialog the intention opens waits for the next gestures (press ...). */
    @Override
    public void run(HostProject project, String args, PrintStream out) throws InterruptedException {
      java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
      javax.swing.SwingUtilities.invokeLater(() -> {
        try {
          apply(project, args, out);
        }
        catch (Throwable t) {
          out.println("Command 'intention' failed: " + t);
          com.intellij.openapi.diagnostic.Logger.getInstance(EditingCommands.class).warn("Intention failed: " + args, t);
        }
        finally {
          done.countDown();
        }
      });
      while (!done.await(50, java.util.concurrent.TimeUnit.MILLISECONDS)) {
        for (java.awt.Window window : java.awt.Window.getWindows()) {
          if (window instanceof javax.swing.JDialog dialog && dialog.isModal() && dialog.isShowing()) return;
        }
      }
    }

    private static void apply(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      Target target = words.size() < 3 ? null : target(project, words.get(0), out);
      if (target == null) return;
      Editor editor = selectingEditor(project, target, words.get(1));
      List<IntentionAction> actions = new java.util.ArrayList<>(annotationFixes(project, editor, target.psi(), editor.getCaretModel().getOffset()));
      actions.addAll(IntentionManager.getInstance().getAvailableIntentions(project, editor, target.psi()));
      for (IntentionAction action : actions) {
        if (!action.getText().equals(words.get(2))) continue;
        if (action.startInWriteAction()) {
          WriteCommandAction.runWriteCommandAction(project, () -> action.invoke(project, editor, target.psi()));
        }
        else {
          action.invoke(project, editor, target.psi());
        }
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
        out.println("Invoked: " + action.getText());
        out.println(editor.getDocument().getText());
        return;
      }
      out.println("No available intention: " + words.get(2));
    }
  }

  /** complete FILE OFFSET: the completion variants at the offset; complete FILE OFFSET NAME: chooses that one (Enter). */
  public static final class Complete implements Command {
    @Override
    public String name() {
      return "complete";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      Target target = words.size() < 2 ? null : target(project, words.get(0), out);
      if (target == null) return;
      Editor editor = editor(project, target, Integer.parseInt(words.get(1)));
      CompletionService.Result result = CompletionService.complete(editor, target.psi(), CompletionType.BASIC, 1);
      if (words.size() > 2) {
        LookupElement chosen = result.items().stream().filter(i -> i.getLookupString().equals(words.get(2))).findFirst().orElse(null);
        if (chosen == null) {
          out.println("No such variant: " + words.get(2));
          return;
        }
        WriteCommandAction.runWriteCommandAction(project, () -> CompletionService.insert(editor, target.psi(), result.prefix(), chosen, '\n'));
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
        out.println("Inserted: " + chosen.getLookupString());
        out.println(editor.getDocument().getText());
        return;
      }
      out.println("prefix '" + result.prefix() + "'");
      print(result, out);
    }

    /** The variants as the lookup list shows them, its advertisements and their count. */
    static void print(CompletionService.Result result, PrintStream out) {
      for (LookupElement item : result.items()) {
        LookupElementPresentation p = item.getPresentation();
        out.println(item.getLookupString()
                    + (p.getItemText() != null && !p.getItemText().equals(item.getLookupString()) ? " [" + p.getItemText() + "]" : "")
                    + (p.getTailText() != null ? " " + p.getTailText() : "")
                    + (p.getTypeText() != null ? " : " + p.getTypeText() : ""));
      }
      for (String advertisement : result.advertisements()) out.println("ad: " + advertisement);
      out.println(result.items().size() + " variant(s)");
    }
  }

  /**
   * fold FILE: the fold regions of the file's open editor in their current state (the daemon's folding pass first brings
   * them up to date with the text); of a file with no editor open, those an editor would open with.
   */
  public static final class Fold implements Command {
    @Override
    public String name() {
      return "fold";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      Target target = target(project, args.strip(), out);
      if (target == null) return;
      if (FileEditorManager.getInstance(project).getSelectedEditor(target.file()) instanceof com.intellij.openapi.fileEditor.TextEditor open) {
        CodeFoldingManager.getInstance(project).updateFoldRegions(open.getEditor());
        com.intellij.openapi.editor.FoldRegion[] regions = open.getEditor().getFoldingModel().getAllFoldRegions();
        for (com.intellij.openapi.editor.FoldRegion region : regions) out.println(CodeFoldingManager.describe(region));
        out.println(regions.length + " fold region(s) in the open editor");
        return;
      }
      List<CodeFoldingManager.Folding> foldings = CodeFoldingManager.foldings(target.psi(), document(target));
      for (CodeFoldingManager.Folding folding : foldings) out.println(folding);
      out.println(foldings.size() + " fold region(s)");
    }
  }

  /** markers FILE: the gutter icons of the registered line-marker providers. */
  public static final class Markers implements Command {
    @Override
    public String name() {
      return "markers";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      Target target = target(project, args.strip(), out);
      if (target == null) return;
      Document document = document(target);
      List<LineMarkerInfo<?>> markers = LineMarkers.collect(target.psi());
      for (LineMarkerInfo<?> marker : markers) {
        out.println("[" + marker.getStartOffset() + ".." + marker.getEndOffset() + "] "
                    + (document == null ? "" : position(document, marker.getStartOffset()) + " ") + marker.getLineMarkerTooltip());
      }
      out.println(markers.size() + " line marker(s)");
    }
  }

  /** The PSI element a reference at the offset resolves to, or null. */
  private static com.intellij.psi.PsiElement resolvedAt(PsiFile file, int offset) {
    com.intellij.psi.PsiReference reference = file.getViewProvider().findReferenceAt(offset);
    if (reference == null) return null;
    if (reference instanceof com.intellij.psi.PsiPolyVariantReference poly) {
      for (com.intellij.psi.ResolveResult result : poly.multiResolve(false)) {
        if (result.isValidResult() && result.getElement() != null) return result.getElement();
      }
    }
    return reference.resolve();
  }

  /**
   * The named element whose name is at the offset, in the file's PSI trees (one per language): a tag or attribute with the
   * caret on its name; the value of a DOM element's name attribute (@NameValue), which the references to it resolve to.
   */
  private static com.intellij.psi.PsiElement namedAt(PsiFile file, int offset) {
    for (PsiFile tree : file.getViewProvider().getAllFiles()) {
      com.intellij.psi.PsiElement leaf = tree.findElementAt(offset);
      if (leaf == null) continue;
      if (leaf.getParent() instanceof com.intellij.psi.PsiNamedElement named && leaf.getText().equals(named.getName())) return named;
      if (leaf.getParent() instanceof com.intellij.psi.xml.XmlAttributeValue value && value.getParent() instanceof com.intellij.psi.xml.XmlAttribute attribute) {
        com.intellij.util.xml.GenericAttributeValue<?> dom = com.intellij.util.xml.DomManager.getDomManager(file.getProject()).getDomElement(attribute);
        if (dom != null && dom.getAnnotation(com.intellij.util.xml.NameValue.class) != null) return value;
      }
    }
    return null;
  }

  /** The symbols at the offset, as the data context of the file's editor there gives them (through the data rules). */
  @SuppressWarnings("unchecked")
  private static java.util.Collection<com.intellij.model.Symbol> symbolsAt(HostProject project, Target target, int offset) {
    Editor editor = editor(project, target, offset);
    Object symbols = com.intellij.ide.impl.dataRules.GetDataRule.derive("symbols", dataId -> {
      if (com.intellij.openapi.actionSystem.CommonDataKeys.PROJECT.is(dataId)) return project;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.EDITOR.is(dataId)) return editor;
      if (com.intellij.openapi.actionSystem.CommonDataKeys.CARET.is(dataId)) return editor.getCaretModel().getPrimaryCaret();
      if (com.intellij.openapi.actionSystem.CommonDataKeys.PSI_FILE.is(dataId)) return target.psi();
      return null;
    });
    return symbols instanceof java.util.Collection<?> collection ? (java.util.Collection<com.intellij.model.Symbol>)collection : List.of();
  }

  /** goto FILE OFFSET: where the reference or symbol at the offset leads (at a tag's name, its schema declaration). */
  public static final class Goto implements Command {
    @Override
    public String name() {
      return "goto";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 2);
      Target target = words.size() < 2 ? null : target(project, words.get(0), out);
      if (target == null) return;
      int offset = Integer.parseInt(words.get(1));
      int count = 0;
      com.intellij.psi.PsiElement resolved = resolvedAt(target.psi(), offset);
      if (resolved != null) {
        PsiFile file = resolved.getContainingFile();
        out.println("reference -> " + (file == null ? resolved : file.getName() + " [" + resolved.getTextRange().getStartOffset() + "]"));
        count++;
      }
      // At a tag's name: the declaration of its element in the schema that describes it.
      com.intellij.psi.xml.XmlTag declaration = com.intellij.xml.util.documentation.HtmlDocumentationProvider.tagDeclaration(psiAt(target, offset).findElementAt(offset));
      if (resolved == null && declaration != null) {
        out.println("declaration -> " + declaration.getContainingFile().getName() + " [" + declaration.getTextRange().getStartOffset() + "]");
        count++;
      }
      for (com.intellij.model.Symbol symbol : com.intellij.model.psi.impl.TargetSymbolsKt.targetDeclarationAndReferenceSymbols(target.psi(), offset).getFirst()) {
        if (!(symbol instanceof com.intellij.navigation.NavigatableSymbol navigatable)) continue;
        for (com.intellij.platform.backend.navigation.NavigationTarget navigationTarget : navigatable.getNavigationTargets(project)) {
          com.intellij.platform.backend.navigation.NavigationRequest request = navigationTarget.navigationRequest();
          if (request == null) continue;
          out.println("symbol -> " + request.getFile().getName() + " [" + request.getOffset() + "]");
          count++;
        }
      }
      out.println(count + " target(s)");
    }
  }

  /**
   * rename FILE OFFSET NEW: renames the element or symbol at the offset and its usages, through the PSI rename handler
   * (which says so) or else the symbol rename handler; at a tag's name, only the tag's names; rename FILE NEW: the file itself.
   */
  public static final class Rename implements Command {
    @Override
    public String name() {
      return "rename";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      Target target = words.size() < 2 ? null : target(project, words.get(0), out);
      if (target == null) return;
      if (words.size() == 2) {
        // As from the project view: the file is the element renamed.
        renamePsi(project, target.psi(), words.get(1), out);
        return;
      }
      int offset = Integer.parseInt(words.get(1));
      String newName = words.get(2);
      // The PSI rename handler takes the element at the caret unless a registered condition (<vetoRenameCondition>)
      // refuses it (or the place); else the symbol rename handler takes the symbol there.
      com.intellij.psi.PsiElement element = resolvedAt(target.psi(), offset);
      if (element == null && namedAt(target.psi(), offset) instanceof com.intellij.psi.xml.XmlTag tag) {
        // At a tag's own name the tag rename handler takes it: the start and end names change, no reference is searched.
        String oldName = tag.getName();
        WriteCommandAction.runWriteCommandAction(project, () -> { tag.setName(newName); });
        com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
        out.println("Renamed tag " + oldName + " to " + newName + " (tag rename handler)");
        return;
      }
      if (element == null) element = namedAt(target.psi(), offset);
      boolean psiHandler = element != null;
      for (Object condition : host.Extensions.instances("com.intellij.vetoRenameCondition")) {
        @SuppressWarnings("unchecked")
        var veto = (com.intellij.openapi.util.Condition<com.intellij.psi.PsiElement>)condition;
        for (PsiFile tree : target.psi().getViewProvider().getAllFiles()) {
          psiHandler = psiHandler && !veto.value(element) && !veto.value(tree.findElementAt(offset));
        }
      }
      if (psiHandler) {
        renamePsi(project, element, newName, out);
        return;
      }
      for (com.intellij.model.Symbol symbol : symbolsAt(project, target, offset)) {
        if (symbol instanceof com.intellij.refactoring.rename.api.RenameTarget renameTarget) {
          String oldName = renameTarget.getTargetName();
          int changes = RenameTargets.rename(project, renameTarget, newName);
          com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
          out.println("Renamed " + oldName + " to " + newName + ": " + changes + " change(s)");
          return;
        }
      }
      out.println("Cannot rename the element at " + offset);
    }

    private static void renamePsi(HostProject project, com.intellij.psi.PsiElement element, String newName, PrintStream out) {
      com.intellij.refactoring.RenameRefactoring refactoring = com.intellij.refactoring.RefactoringFactory.getInstance(project).createRename(element, newName);
      com.intellij.usageView.UsageInfo[] usages = refactoring.findUsages();
      refactoring.doRefactoring(usages);
      com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().saveAllDocuments();
      out.println("Renamed to " + newName + ": " + usages.length + " usage(s) (PSI rename handler)");
    }
  }

  /**
   * typed FILE OFFSET TEXT: types the text at the offset, character by character, through the registered typed handlers;
   * a completion popup they schedule is shown with its variants.
   */
  public static final class Type implements Command {
    @Override
    public String name() {
      return "typed";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 3);
      Target target = words.size() < 3 ? null : target(project, words.get(0), out);
      if (target == null) return;
      Editor editor = editor(project, target, Integer.parseInt(words.get(1)));
      PsiDocumentManager documents = PsiDocumentManager.getInstance(project);
      List<Object> delegates = host.Extensions.instances("com.intellij.typedHandler");
      com.intellij.codeInsight.AutoPopupController popups = com.intellij.codeInsight.AutoPopupController.getInstance(project);
      for (char c : words.get(2).toCharArray()) {
        PsiFile file = documents.getPsiFile(editor.getDocument());
        for (Object o : delegates) {
          var delegate = (com.intellij.codeInsight.editorActions.TypedHandlerDelegate)o;
          if (delegate.checkAutoPopup(c, project, editor, file) == com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.STOP) break;
        }
        for (Object o : delegates) {
          var delegate = (com.intellij.codeInsight.editorActions.TypedHandlerDelegate)o;
          if (delegate.beforeCharTyped(c, project, editor, file, file.getFileType()) == com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.STOP) break;
        }
        WriteCommandAction.runWriteCommandAction(project, () -> {
          int offset = editor.getCaretModel().getOffset();
          editor.getDocument().insertString(offset, String.valueOf(c));
          editor.getCaretModel().moveToOffset(offset + 1);
          documents.commitDocument(editor.getDocument());
          PsiFile typedIn = documents.getPsiFile(editor.getDocument());
          for (Object o : delegates) {
            var delegate = (com.intellij.codeInsight.editorActions.TypedHandlerDelegate)o;
            if (delegate.charTyped(c, project, editor, typedIn) == com.intellij.codeInsight.editorActions.TypedHandlerDelegate.Result.STOP) break;
          }
        });
        CompletionType popup = popups.takeScheduled(editor);
        if (popup == null) continue;
        out.println("'" + c + "': completion popup " + popup);
        // The popup shows the variants at the caret; with none, the host shows no list.
        CompletionService.Result shown = CompletionService.complete(editor, documents.getPsiFile(editor.getDocument()), popup, 0);
        if (!shown.items().isEmpty()) Complete.print(shown, out);
      }
      documents.commitDocument(editor.getDocument());
      Document document = editor.getDocument();
      int caret = editor.getCaretModel().getOffset();
      int line = document.getLineNumber(caret);
      String text = document.getText(new TextRange(document.getLineStartOffset(line), document.getLineEndOffset(line)));
      int column = caret - document.getLineStartOffset(line);
      out.println("line " + (line + 1) + ": " + text.substring(0, column) + "|" + text.substring(column));
    }
  }

  /**
   * doc FILE OFFSET: the hover info and quick documentation the registered providers (then the host's, for a tag in
   * HTML) give for what is at the offset, in the PSI of the language there.
   */
  public static final class Doc implements Command {
    @Override
    public String name() {
      return "doc";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 2);
      Target target = words.size() < 2 ? null : target(project, words.get(0), out);
      if (target == null) return;
      int offset = Integer.parseInt(words.get(1));
      PsiFile psi = psiAt(target, offset);
      com.intellij.psi.PsiElement original = psi.findElementAt(offset);
      if (original == null) {
        out.println("Nothing at " + offset);
        return;
      }
      // The documented element is what a reference there resolves to, else the element under the caret.
      com.intellij.psi.PsiElement resolved = resolvedAt(target.psi(), offset);
      com.intellij.psi.PsiElement element = resolved != null ? resolved : original;
      String hover = null;
      String doc = null;
      for (host.PluginDescriptor.Element registration : host.PluginDescriptor.get().extensions("com.intellij.lang.documentationProvider")) {
        if (!com.intellij.codeInspection.InspectionEngine.fitsLanguage(registration.attr("language"), psi)) continue;
        if (!(host.Extensions.instance(registration) instanceof com.intellij.lang.documentation.DocumentationProvider provider)) continue;
        if (hover == null) hover = provider.getQuickNavigateInfo(element, original);
        if (doc == null) doc = provider.generateDoc(element, original);
      }
      // Then the host's own for HTML (and its dialects): a tag's documentation from its schema.
      if (com.intellij.codeInspection.InspectionEngine.fitsLanguage("HTML", psi)) {
        var html = new com.intellij.xml.util.documentation.HtmlDocumentationProvider();
        if (hover == null) hover = html.getQuickNavigateInfo(element, original);
        if (doc == null) doc = html.generateDoc(element, original);
      }
      out.println("hover: " + hover);
      out.println("doc: " + doc);
    }
  }

  /** usages FILE OFFSET: the references to what is at the offset (a reference's target, else the element named there), with their usage types; usages FILE: to the file. */
  public static final class Usages implements Command {
    @Override
    public String name() {
      return "usages";
    }

    @Override
    public void run(HostProject project, String args, PrintStream out) {
      List<String> words = Command.words(args, 2);
      Target target = words.isEmpty() ? null : target(project, words.get(0), out);
      if (target == null) return;
      // usages FILE: of the file itself, as from the project view
      int offset = words.size() < 2 ? -1 : Integer.parseInt(words.get(1));
      com.intellij.psi.PsiElement element = offset < 0 ? target.psi() : resolvedAt(target.psi(), offset);
      // With no reference there: the symbols at the offset that can be searched, through the registered usage searchers.
      List<com.intellij.find.usages.api.SearchTarget> searchTargets = new java.util.ArrayList<>();
      if (element == null) {
        for (com.intellij.model.Symbol symbol : symbolsAt(project, target, offset)) {
          if (symbol instanceof com.intellij.find.usages.api.SearchTarget searchTarget) searchTargets.add(searchTarget);
        }
      }
      if (element == null && searchTargets.isEmpty()) element = namedAt(target.psi(), offset);
      if (element == null && searchTargets.isEmpty()) {
        out.println("Nothing to find usages of at " + offset);
        return;
      }
      com.intellij.psi.search.GlobalSearchScope scope = com.intellij.psi.search.GlobalSearchScope.projectScope(project);
      // Each usage: the element it is in and its range in the file.
      List<java.util.Map.Entry<com.intellij.psi.PsiElement, TextRange>> found = new java.util.ArrayList<>();
      if (element != null) {
        for (com.intellij.psi.PsiReference reference : com.intellij.psi.search.searches.ReferencesSearch.search(element, scope).findAll()) {
          com.intellij.psi.PsiElement at = reference.getElement();
          found.add(java.util.Map.entry(at, reference.getRangeInElement().shiftRight(at.getTextRange().getStartOffset())));
        }
      }
      for (com.intellij.find.usages.api.SearchTarget searchTarget : searchTargets) {
        for (com.intellij.find.usages.api.Usage usage : com.intellij.find.usages.api.UsageSearcher.searchUsages(project, searchTarget, scope)) {
          if (!(usage instanceof com.intellij.find.usages.api.PsiUsage psiUsage)) continue;
          // the usage is in the largest element of exactly its range, else in the leaf at its start
          com.intellij.psi.PsiElement at = psiUsage.getFile().findElementAt(psiUsage.getRange().getStartOffset());
          while (at != null && at.getParent() != null && !(at.getParent() instanceof PsiFile) && at.getParent().getTextRange().equals(psiUsage.getRange())) {
            at = at.getParent();
          }
          if (at != null) found.add(java.util.Map.entry(at, psiUsage.getRange()));
        }
      }
      List<Object> typeProviders = host.Extensions.instances("com.intellij.usageTypeProvider");
      // As in a usage view, usages at the same place (from several providers) make one usage.
      java.util.Set<String> places = new java.util.HashSet<>();
      for (java.util.Map.Entry<com.intellij.psi.PsiElement, TextRange> usage : found) {
        com.intellij.psi.PsiElement at = usage.getKey();
        PsiFile file = at.getContainingFile();
        if (!places.add(file.getVirtualFile() + " " + usage.getValue())) continue;
        com.intellij.usages.impl.rules.UsageType type = null;
        for (Object o : typeProviders) {
          if (type == null && o instanceof com.intellij.usages.impl.rules.UsageTypeProvider provider) type = provider.getUsageType(at);
        }
        int start = usage.getValue().getStartOffset();
        Document document = PsiDocumentManager.getInstance(project).getDocument(file);
        out.println(file.getName() + " " + (document == null ? "[" + start + "]" : position(document, start)) + " " + type);
      }
      out.println(places.size() + " usage(s)");
    }
  }
}
