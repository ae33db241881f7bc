package nebula.core.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import nebula.core.config.product.ProductProfile;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Common base of {@link HelpSolution} and {@link HelpModule}: a folder of the opened project in
 * which files are looked up by name, limited by {@link PathRequirement}s.
 */
public abstract class HelpSolutionComponent implements Disposable {
  private volatile boolean disposed = false;

  protected HelpSolutionComponent() {
  }

  @Override
  public void dispose() {
    disposed = true;
  }

  public boolean isDisposed() {
    return disposed;
  }

  public abstract boolean isValid();

  @NotNull
  public abstract List<ProductProfile> productList();

  @NotNull
  public abstract VirtualFile getRoot();

  @Nullable
  public abstract ProductProfile getProductById(@Nullable String id);

  @NotNull
  public abstract Project getIdeaProject();

  @NotNull
  public abstract String getName();

  @NotNull
  public abstract GlobalSearchScope getSearchScope();

  @NotNull
  public abstract HelpSolution getSolution();

  @Nullable
  public PsiFile psiFileFromVirtual(@Nullable VirtualFile vf) {
    if (vf == null) return null;
    // PSI lookup needs read access; one is taken only when the caller does not hold it already.
    return ReadActionsKt.readActionIfNeeded(() -> PsiManager.getInstance(getIdeaProject()).findFile(vf));
  }

  /**
   * The excluded roots of every module of the IDE project; files below them are never found.
   */
  @NotNull
  public List<VirtualFile> getExcludedRoots() {
    return Arrays.stream(ModuleManager.getInstance(getIdeaProject()).getModules())
      .flatMap(it -> Arrays.stream(ModuleRootManager.getInstance(it).getExcludeRoots()))
      .toList();
  }

  /**
   * Finds a file by its exact name under the given folder.
   */
  @Nullable
  public VirtualFile findFile(@Nullable String name, @Nullable PathRequirement<?> pathRequirement) {
    return findFile(name, pathRequirement == null ? Collections.emptySet() : Collections.singleton(pathRequirement));
  }

  /**
   * Finds a file by its exact name under one of the given folders; the folders are tried in the
   * set's order and the first hit wins. An empty set means no restriction: the whole root of this
   * component is searched.
   */
  @Nullable
  public VirtualFile findFile(@Nullable String name, @NotNull Set<? extends PathRequirement> pathRequirements) {
    if (name == null) return null;
    final List<VirtualFile> excludedRoots = getExcludedRoots();
    return findFileUsingIndex(name, effectiveRequirements(pathRequirements), () -> new NebulaSearchScope(getRoot()),
                              file -> isUnderAny(file, excludedRoots));
  }

  /**
   * Collects the files below the given folders that pass the name filter (all files when the filter
   * is null). With {@code scanAll} false the search stops at the first match. An empty set of
   * folders means the whole root of this component.
   */
  @NotNull
  public List<VirtualFile> findFiles(@Nullable Predicate<VirtualFile> nameFilter, boolean scanAll,
                                     @NotNull Set<? extends PathRequirement> pathRequirements) {
    final List<VirtualFile> excludedRoots = getExcludedRoots();
    final NebulaSearchScope scope = new NebulaSearchScope(getRoot());
    return ReadActionsKt.readActionIfNeeded(() -> {
      final List<VirtualFile> result = new ArrayList<>();
      for (PathRequirement<?> requirement : effectiveRequirements(pathRequirements)) {
        collect(requirement.getPath(), requirement.isRecursive(),
                file -> scope.contains(file) && !isUnderAny(file, excludedRoots)
                        && (nameFilter == null || nameFilter.test(file))
                        && !result.contains(file),
                result, scanAll);
        if (!scanAll && !result.isEmpty()) break;
      }
      return Collections.unmodifiableList(result);
    });
  }

  /**
   * Looks a file up by its exact name under the given folders, in the set's order. Candidates
   * outside the scope, and those the exclusion test rejects, are skipped.
   */
  @Nullable
  public static VirtualFile findFileUsingIndex(@NotNull String name,
                                               @NotNull Set<? extends PathRequirement> pathRequirements,
                                               @NotNull Supplier<? extends NebulaSearchScope> scopeSupplier,
                                               @NotNull Predicate<VirtualFile> isExcluded) {
    final NebulaSearchScope scope = scopeSupplier.get();
    return ReadActionsKt.readActionIfNeeded(() -> {
      final List<VirtualFile> result = new ArrayList<>(1);
      for (PathRequirement<?> requirement : pathRequirements) {
        if (requirement == null) continue;
        collect(requirement.getPath(), requirement.isRecursive(),
                file -> name.equals(file.getName()) && scope.contains(file) && !isExcluded.test(file),
                result, false);
        if (!result.isEmpty()) return result.get(0);
      }
      return null;
    });
  }

  private @NotNull Set<? extends PathRequirement> effectiveRequirements(@NotNull Set<? extends PathRequirement> pathRequirements) {
    if (!pathRequirements.isEmpty()) return pathRequirements;
    return Set.of(PathRequirement.of(getRoot()));
  }

  private static boolean isUnderAny(@NotNull VirtualFile file, @NotNull List<VirtualFile> roots) {
    for (VirtualFile root : roots) {
      if (VfsUtilCore.isAncestor(root, file, false)) return true;
    }
    return false;
  }

  /**
   * Walks the folder depth first (only its direct children when not recursive) and adds the
   * regular files that pass the filter. Returns false once a match was found and scanAll is false.
   */
  private static boolean collect(@NotNull VirtualFile folder, boolean recursive, @NotNull Predicate<VirtualFile> filter,
                                 @NotNull List<VirtualFile> result, boolean scanAll) {
    if (!folder.isValid() || !folder.isDirectory()) return true;
    for (VirtualFile child : folder.getChildren()) {
      if (child.isDirectory()) {
        if (recursive && !collect(child, true, filter, result, scanAll)) return false;
      }
      else if (filter.test(child)) {
        result.add(child);
        if (!scanAll) return false;
      }
    }
    return true;
  }
}
