// Stand-in for the host platform's ReferencesSearch: finds the references to an element by reading every text file of
// the project in the scope and asking each element's references whether they point at it, then runs the registered
// searchers (<referencesSearch>) and the word searches they ask for.
package com.intellij.psi.search.searches;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.util.Processor;
import com.intellij.util.Query;

public final class ReferencesSearch {
  private ReferencesSearch() {
  }

  /** What to look for and where. */
  public static class SearchParameters {
    private final PsiElement elementToSearch;
    private final SearchScope scope;
    private final boolean ignoreAccessScope;

    public SearchParameters(PsiElement elementToSearch, SearchScope scope, boolean ignoreAccessScope) {
      this.elementToSearch = elementToSearch;
      this.scope = scope;
      this.ignoreAccessScope = ignoreAccessScope;
    }

    public PsiElement getElementToSearch() {
      return elementToSearch;
    }

    public SearchScope getScopeDeterminedByUser() {
      return scope;
    }

    /**
     * This stub returns the scope exactly as given, whereas the platform narrows it to the
     * element's use scope unless the access scope is ignored, so the ignoreAccessScope flag
     * changes nothing here.
     */
    public SearchScope getEffectiveSearchScope() {
      return scope;
    }

    private com.intellij.psi.search.SearchRequestCollector optimizer = new com.intellij.psi.search.SearchRequestCollector();

    /** Collects the word searches that references searchers ask for. */
    public com.intellij.psi.search.SearchRequestCollector getOptimizer() {
      return optimizer;
    }

    public boolean isIgnoreAccessScope() {
      return ignoreAccessScope;
    }

    public Project getProject() {
      return elementToSearch.getProject();
    }
  }

  public static Query<PsiReference> search(PsiElement element) {
    return search(new SearchParameters(element, GlobalSearchScope.allScope(element.getProject()), false));
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope) {
    return search(new SearchParameters(element, scope, false));
  }

  public static Query<PsiReference> search(PsiElement element, SearchScope scope, boolean ignoreAccessScope) {
    return search(new SearchParameters(element, scope, ignoreAccessScope));
  }

  public static Query<PsiReference> search(SearchParameters parameters) {
    return consumer -> searchAll(parameters, consumer);
  }

  @SuppressWarnings("unchecked")
  private static boolean searchAll(SearchParameters parameters, Processor<? super PsiReference> consumer) {
    PsiElement target = parameters.getElementToSearch();
    // Unlike the platform, which narrows the candidate files through the word index, this stub
    // asks every element of every language file under the project folder whether its references
    // resolve to the target.
    if (!forEachFile(parameters, psi -> searchIn(psi, target, consumer))) return false;
    parameters.optimizer = new com.intellij.psi.search.SearchRequestCollector();
    for (Object searcher : host.Extensions.instances("com.intellij.referencesSearch")) {
      if (searcher instanceof com.intellij.openapi.application.QueryExecutorBase<?, ?> executor
          && !((com.intellij.openapi.application.QueryExecutorBase<PsiReference, SearchParameters>)executor).execute(parameters, consumer)) {
        return false;
      }
    }
    return forEachFile(parameters, psi -> parameters.getOptimizer().processFile(psi, consumer));
  }

  /** Hands the PSI of each text file of the project in the search scope to the processor, until it returns false. */
  private static boolean forEachFile(SearchParameters parameters, Processor<PsiFile> processor) {
    Project project = parameters.getProject();
    String basePath = project.getBasePath();
    VirtualFile root = basePath == null ? null : LocalFileSystem.getInstance().findFileByPath(basePath);
    if (root == null) return true;
    SearchScope scope = parameters.getEffectiveSearchScope();
    PsiManager manager = PsiManager.getInstance(project);
    boolean[] goOn = {true};
    VfsUtilCore.visitChildrenRecursively(root, new VirtualFileVisitor<Void>(VirtualFileVisitor.NO_FOLLOW_SYMLINKS) {
      @Override
      public Result visitFileEx(VirtualFile file) {
        if (!goOn[0]) return skipTo(root);
        if (file.isDirectory()) return file.getName().startsWith(".") && !file.equals(root) ? SKIP_CHILDREN : CONTINUE;
        if (!(file.getFileType() instanceof LanguageFileType)) return CONTINUE;
        if (scope instanceof GlobalSearchScope globalScope && !globalScope.contains(file)) return CONTINUE;
        PsiFile psi = manager.findFile(file);
        if (psi != null && !processor.process(psi)) goOn[0] = false;
        return CONTINUE;
      }
    });
    return goOn[0];
  }

  private static boolean searchIn(PsiElement element, PsiElement target, Processor<? super PsiReference> consumer) {
    for (PsiReference reference : element.getReferences()) {
      if (reference.isReferenceTo(target) && !consumer.process(reference)) return false;
    }
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!searchIn(child, target, consumer)) return false;
    }
    return true;
  }
}
