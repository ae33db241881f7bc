// Stand-in for the host platform's SearchWordQueryBuilder: a word search over the project's files (in a scope), each
// occurrence handed to a mapper.
package com.intellij.model.search;

import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class SearchWordQueryBuilder {
  private final Project project;
  private final String word;
  private final boolean caseSensitive;
  private final Set<SearchContext> contexts;
  private final SearchScope scope;

  SearchWordQueryBuilder(Project project, String word, boolean caseSensitive, Set<SearchContext> contexts, SearchScope scope) {
    this.project = project;
    this.word = word;
    this.caseSensitive = caseSensitive;
    this.contexts = contexts;
    this.scope = scope;
  }

  public SearchWordQueryBuilder caseSensitive(boolean value) {
    return new SearchWordQueryBuilder(project, word, value, contexts, scope);
  }

  public SearchWordQueryBuilder inContexts(SearchContext... values) {
    return new SearchWordQueryBuilder(project, word, caseSensitive, Set.of(values), scope);
  }

  public SearchWordQueryBuilder inScope(SearchScope value) {
    return new SearchWordQueryBuilder(project, word, caseSensitive, contexts, value);
  }

  public <R> Query<R> buildQuery(LeafOccurrenceMapper<R> mapper) {
    return consumer -> {
      String base = project.getBasePath();
      VirtualFile root = base == null ? null : LocalFileSystem.getInstance().findFileByPath(base);
      return root == null || visit(root, mapper, consumer);
    };
  }

  private <R> boolean visit(VirtualFile file, LeafOccurrenceMapper<R> mapper, Processor<? super R> consumer) {
    if (file.isDirectory()) {
      if (file.getName().startsWith(".")) return true;
      for (VirtualFile child : file.getChildren()) {
        if (!visit(child, mapper, consumer)) return false;
      }
      return true;
    }
    // Only a GlobalSearchScope narrows this walk, so any other scope, such as a local one, still
    // searches every file under the project base path, unlike the platform, which keeps to the
    // scope.
    if (scope instanceof GlobalSearchScope global && !global.contains(file)) return true;
    List<R> results = ReadAction.compute(() -> {
      PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
      if (psiFile == null) return List.<R>of();
      // The contexts set by inContexts are never checked here, so code, comments and strings all
      // match. Any substring counts too, even inside a longer word, whereas the platform filters
      // occurrences by search context and looks words up in its index.
      String text = caseSensitive ? psiFile.getText() : psiFile.getText().toLowerCase(Locale.ROOT);
      String needle = caseSensitive ? word : word.toLowerCase(Locale.ROOT);
      List<R> found = new java.util.ArrayList<>();
      for (int i = text.indexOf(needle); i >= 0 && !needle.isEmpty(); i = text.indexOf(needle, i + 1)) {
        PsiElement leaf = psiFile.findElementAt(i);
        if (leaf == null) continue;
        found.addAll(mapper.mapOccurrence(new LeafOccurrence(psiFile, leaf, i - leaf.getTextRange().getStartOffset())));
      }
      return found;
    });
    for (R result : results) {
      if (!consumer.process(result)) return false;
    }
    return true;
  }
}
