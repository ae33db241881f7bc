// Stand-in for the host's views that show what registered providers give, in the start: "view symbols TEXT" (Go to Symbol:
// the names the gotoSymbolContributors offer that hold TEXT, with their items), "view select-in FILE [OFFSET]" (Select In: the
// selectInTargets that can select the element there, and the first selects it), "view structure FILE" (the structure view an
// xmlStructureViewBuilderProvider builds), "view breadcrumbs FILE OFFSET" (the breadcrumbs of the breadcrumbsInfoProviders of the
// file's language), "view hints FILE" (code vision hints over the file's elements), "view scopes [FILE]" (the search scopes the
// searchScopesProviders offer, with the project files each holds).
package com.intellij.ide;

import com.intellij.codeInsight.hints.codeVision.CodeVisionProviderBase;
import com.intellij.ide.impl.SelectInTargetPsiWrapper;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.structureView.xml.XmlStructureViewBuilderProvider;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.impl.ToolWindowManagerImpl;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.SearchScopeProvider;
import com.intellij.psi.xml.XmlFile;
import com.intellij.ui.breadcrumbs.BreadcrumbsProvider;
import host.Command;
import host.Extensions;
import host.HostProject;
import host.PluginDescriptor;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import java.awt.Component;
import java.awt.Container;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Stream;

/**
 * Runs the "view" command off the UI thread and chooses the view from the first word of its
 * arguments, running each PSI or Swing step on the UI thread through invokeAndWait. A FILE word is
 * resolved against the project folder, and an optional third word is parsed as an offset, which
 * defaults to 0. The symbols, structure, breadcrumbs, hints and scopes views print what the
 * registered extensions return. Select-in tries the selectInTarget extensions in descriptor order
 * and stops at the first one that selects. It then polls the tool windows' tree selections up to
 * 50 times, 100 ms apart, until the selection changes, and prints the last selection it read.
 */
public final class ViewCommand implements Command {
  @Override
  public String name() {
    return "view";
  }

  /** Select In's target may select in the tree later: the command waits for the UI thread between steps. */
  @Override
  public boolean onUiThread() {
    return false;
  }

  @Override
  public void run(HostProject project, String args, PrintStream out) throws Exception {
    List<String> words = Command.words(args, 3);
    String view = words.isEmpty() ? "" : words.get(0);
    if (view.equals("symbols")) {
      String text = words.size() > 1 ? args.strip().substring(view.length()).strip() : "";
      SwingUtilities.invokeAndWait(() -> symbols(project, text, out));
      return;
    }
    PsiFile[] file = {null};
    if (words.size() > 1) {
      VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(project.getFolder().resolve(words.get(1)));
      SwingUtilities.invokeAndWait(() -> file[0] = virtualFile == null ? null : PsiManager.getInstance(project).findFile(virtualFile));
    }
    int offset = words.size() > 2 ? Integer.parseInt(words.get(2).strip()) : 0;
    switch (view) {
      case "scopes" -> SwingUtilities.invokeAndWait(() -> scopes(project, file[0], out));
      case "select-in", "structure", "breadcrumbs", "hints" -> {
        if (file[0] == null) {
          out.println("No file " + (words.size() > 1 ? words.get(1) : "given") + ".");
          return;
        }
        List<List<String>> before = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> before.add(selection(project)));
        SwingUtilities.invokeAndWait(() -> {
          switch (view) {
            case "select-in" -> selectIn(project, file[0], offset, out);
            case "structure" -> structure(file[0], out);
            case "breadcrumbs" -> breadcrumbs(file[0], offset, out);
            default -> hints(file[0], out);
          }
        });
        // What the target selects shows in its tool window's trees, which may find the node in the background (a user waits a
        // few seconds).
        if (view.equals("select-in")) {
          List<List<String>> after = new ArrayList<>(before);
          for (int i = 0; i < 50 && after.get(after.size() - 1).equals(before.get(0)); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(() -> after.add(selection(project)));
          }
          out.println("Selected in the trees: " + after.get(after.size() - 1));
        }
      }
      default -> out.println("Usage: view symbols TEXT | select-in FILE [OFFSET] | structure FILE | breadcrumbs FILE OFFSET | hints FILE"
                             + " | scopes [FILE]");
    }
  }

  private static void symbols(HostProject project, String text, PrintStream out) {
    int found = 0;
    for (Object registered : Extensions.instances("com.intellij.gotoSymbolContributor")) {
      ChooseByNameContributor contributor = (ChooseByNameContributor)registered;
      for (String name : new TreeSet<>(Arrays.asList(contributor.getNames(project, false)))) {
        if (!name.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT))) continue;
        for (NavigationItem item : contributor.getItemsByName(name, text, project, false)) {
          ItemPresentation presentation = item.getPresentation();
          out.println("Symbol '" + name + "': " + presentation.getPresentableText()
                      + (presentation.getLocationString() == null ? "" : " " + presentation.getLocationString()));
          found++;
        }
      }
    }
    if (found == 0) out.println("No symbol holds '" + text + "'.");
  }

  private static void selectIn(HostProject project, PsiFile file, int offset, PrintStream out) {
    PsiElement element = file.findElementAt(offset) != null ? file.findElementAt(offset) : file;
    for (PluginDescriptor.Element registered : PluginDescriptor.get().extensions("com.intellij.selectInTarget")) {
      SelectInTargetPsiWrapper target = (SelectInTargetPsiWrapper)Extensions.create(Extensions.className(registered), project);
      boolean selected = target.selectIn(element, true);
      out.println("Select In '" + target + "' (tool window " + target.getToolWindowId() + "): " + (selected ? "selected" : "cannot select it"));
      if (selected) return;
    }
  }

  /** The selected nodes of the tool windows' trees, as they show them. */
  private static List<String> selection(HostProject project) {
    List<JTree> trees = new ArrayList<>();
    for (ToolWindow toolWindow : ToolWindowManagerImpl.getInstance(project).getToolWindows()) trees(toolWindow.getComponent(), trees);
    List<String> selected = new ArrayList<>();
    for (JTree tree : trees) {
      int[] rows = tree.getSelectionRows();
      for (int row : rows == null ? new int[0] : rows) selected.add(com.intellij.openapi.actionSystem.impl.ActionCommand.shownText(tree, row));
    }
    return selected;
  }

  private static void trees(Container container, List<JTree> into) {
    for (Component component : container.getComponents()) {
      if (component instanceof JTree tree && tree.isShowing()) into.add(tree);
      if (component instanceof Container child) trees(child, into);
    }
  }

  private static void structure(PsiFile file, PrintStream out) {
    if (file instanceof XmlFile xml) {
      for (Object registered : Extensions.instances("com.intellij.xmlStructureViewBuilderProvider")) {
        StructureViewBuilder builder = ((XmlStructureViewBuilderProvider)registered).createStructureViewBuilder(xml);
        if (builder instanceof TreeBasedStructureViewBuilder tree) {
          TreeElement root = tree.createStructureViewModel(null).getRoot();
          if (tree.isRootNodeShown()) print(root, "", out);
          else for (TreeElement child : root.getChildren()) print(child, "", out);
          return;
        }
      }
    }
    out.println("No structure view is registered for " + file.getName() + ".");
  }

  private static void print(TreeElement element, String indent, PrintStream out) {
    ItemPresentation presentation = element.getPresentation();
    out.println(indent + presentation.getPresentableText()
                + (presentation.getLocationString() == null || presentation.getLocationString().isEmpty() ? "" : " (" + presentation.getLocationString() + ")"));
    for (TreeElement child : element.getChildren()) print(child, indent + "  ", out);
  }

  private static void breadcrumbs(PsiFile file, int offset, PrintStream out) {
    for (Object registered : Extensions.instances("com.intellij.breadcrumbsInfoProvider")) {
      BreadcrumbsProvider provider = (BreadcrumbsProvider)registered;
      if (!Arrays.asList(provider.getLanguages()).contains(file.getLanguage())) continue;
      List<String> crumbs = new ArrayList<>();
      for (PsiElement element = file.findElementAt(offset); element != null && !(element instanceof PsiFile); element = provider.getParent(element)) {
        if (provider.acceptElement(element)) crumbs.add(0, provider.getElementInfo(element));
      }
      out.println("Breadcrumbs: " + String.join(" > ", crumbs));
      return;
    }
    out.println("No breadcrumbs are registered for the language of " + file.getName() + ".");
  }

  private static void hints(PsiFile file, PrintStream out) {
    Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
    int found = 0;
    for (Object registered : Extensions.instances("com.intellij.codeInsight.codeVisionProvider")) {
      for (kotlin.Pair<PsiElement, String> hint : ((CodeVisionProviderBase)registered).hints(file)) {
        int offset = hint.getFirst().getTextRange().getStartOffset();
        out.println("line " + (document.getLineNumber(offset) + 1) + ": " + hint.getSecond() + " (over '"
                    + hint.getFirst().getText().lines().findFirst().orElse("") + "')");
        found++;
      }
    }
    if (found == 0) out.println("No hints in " + file.getName() + ".");
  }

  private static void scopes(HostProject project, PsiFile file, PrintStream out) {
    List<VirtualFile> files = new ArrayList<>();
    try (Stream<Path> paths = Files.walk(project.getFolder())) {
      for (Path path : paths.filter(Files::isRegularFile).sorted().toList()) {
        if (project.getFolder().relativize(path).startsWith(".idea")) continue;
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path);
        if (virtualFile != null) files.add(virtualFile);
      }
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    int found = 0;
    for (Object registered : Extensions.instances("com.intellij.searchScopesProvider")) {
      SearchScopeProvider provider = (SearchScopeProvider)registered;
      List<SearchScope> scopes = provider.getGeneralSearchScopes(project, dataId -> CommonDataKeys.PROJECT.is(dataId) ? project
        : CommonDataKeys.PSI_FILE.is(dataId) ? file : CommonDataKeys.VIRTUAL_FILE.is(dataId) && file != null ? file.getVirtualFile() : null);
      for (SearchScope scope : scopes) {
        List<String> held = new ArrayList<>();
        for (VirtualFile candidate : files) {
          if (scope instanceof com.intellij.psi.search.GlobalSearchScope global && global.contains(candidate)) held.add(project.getFolder().relativize(candidate.toNioPath()).toString());
        }
        out.println("Scope '" + scope.getDisplayName() + "'" + (provider.getDisplayName() == null ? "" : " (" + provider.getDisplayName() + ")")
                    + ": " + held);
        found++;
      }
    }
    if (found == 0) out.println("No search scopes are offered here.");
  }
}
