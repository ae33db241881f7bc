/*
 * Abstract base for a help-solution component whose subclasses supply the root folder, IDE
 * project, message bus, search scope and product profiles, while this class builds file lookups on
 * top of them. A name lookup first asks the nebula file index, limited to a path under the root,
 * and if that finds nothing it walks the virtual file system through findFiles, skipping every
 * module's excluded roots. The PSI helpers turn the found virtual file into a PsiFile under a read
 * action. Two message-bus topics carry internal solution events and live-preview refresh requests.
 */
package stardust.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.text.StringUtilRt;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileVisitor;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.messages.Topic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import nebula.core.project.NebulaSearchScope;
import nebula.core.project.PathRequirement;
import nebula.util.ReadActionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;

public abstract class HelpSolutionComponent extends UserDataHolderBase implements Disposable {
    /**
     * Subscribers implement StardustInternalEventsListener, whose methods all default to no-ops,
     * so a subscriber overrides only the events it needs.
     */
    public static final Topic<StardustInternalEventsListener> STARDUST_INTERNAL_EVENTS =
            new Topic<>("Stardust Internal Events", StardustInternalEventsListener.class);

    public static final Topic<StardustLivePreviewTracker> STARDUST_LIVE_PREVIEW_TRACKER =
            new Topic<>("Stardust Live Preview Tracker", StardustLivePreviewTracker.class);

    static final Logger LOG = Logger.getInstance(HelpSolutionComponent.class);
    protected String name;

    HelpSolutionComponent() {
    }

    @Override
    public void dispose() {
    }

    @NotNull
    public abstract MessageBus getMessageBus();

    public abstract boolean isValid();

    @NotNull
    public abstract List<ProductProfile> productList();

    @NotNull
    public abstract VirtualFile getRoot();

    @Nullable
    public VirtualFile findChild(@NotNull String name) {
        VirtualFile root = getRoot();
        // An invalid root yields null instead of a child lookup on a stale file.
        return root.isValid() ? root.findChild(name) : null;
    }

    @Nullable
    public abstract ProductProfile getProductById(@Nullable String id);

    @NotNull
    public abstract Project getIdeaProject();

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public abstract GlobalSearchScope getSearchScope();

    @Nullable
    public static PsiFile findPsiFileByVirtualFile(@NotNull Project project, @Nullable VirtualFile psiFile) {
        if (psiFile == null) return null;
        // PSI access needs read access, so the lookup goes through readActionIfNeeded.
        return ReadActionsKt.readActionIfNeeded(() -> PsiManager.getInstance(project).findFile(psiFile));
    }

    @Nullable
    public PsiFile psiFileFromVirtual(@Nullable VirtualFile vf) {
        return findPsiFileByVirtualFile(getIdeaProject(), vf);
    }

    @Nullable
    public <T extends PsiFile> T findPsiFile(@Nullable String name, @Nullable VirtualFile pathRequirement) {
        var vf = findFileByName(name, pathRequirement);
        // The cast to T is unchecked, so callers must ask for the PSI type the found file really
        // has.
        return vf == null ? null : (T) psiFileFromVirtual(vf);
    }

    @Nullable
    public <T extends PsiFile> T findPsiFileInOneOf(@Nullable String name, @NotNull List<VirtualFile> pathRequirement) {
        var vf = findFileByNameInOneOf(name, pathRequirement);
        return vf == null ? null : (T) psiFileFromVirtual(vf);
    }

    @Nullable
    public VirtualFile findFileByName(@Nullable String name, @Nullable VirtualFile pathRequirement) {
        if (name == null) return null;
        VirtualFile searchRoot = getRoot();
        PathRequirement nebulaPathRequirement = null;
        // Both branches search recursively; with no requirement the whole root is the limit.
        if (pathRequirement != null)
            nebulaPathRequirement = PathRequirement.of(pathRequirement).recursive();
        else
            nebulaPathRequirement = PathRequirement.of(searchRoot).recursive();
        // The index search scope is always built from the root, even when a narrower path
        // requirement is given.
        var result = nebula.core.project.HelpSolutionComponent.findFileUsingIndex(name, Set.of(nebulaPathRequirement), () -> new NebulaSearchScope(searchRoot), it -> false);
        if (result != null) return result;
        // fall back to a recursive VFS scan when the index lookup finds nothing
        return findFiles(f -> StringUtilRt.equal(name, f.getName(), true), pathRequirement, false).stream().findFirst().orElse(null);
    }

    @Nullable
    protected VirtualFile findFileByNameInOneOf(@Nullable String name, @NotNull List<VirtualFile> pathRequirements) {
        // An empty list searches the whole root; otherwise requirements are tried in list order
        // and the first hit wins.
        if (pathRequirements.isEmpty()) return findFileByName(name, null);
        for (var nextRequirement : pathRequirements) {
            var result = findFileByName(name, nextRequirement);
            if (result != null) return result;
        }

        return null;
    }

    @NotNull
    List<VirtualFile> getExcludedRoots() {
        // Exclude roots are gathered from every module of the project into one flat list.
        return Arrays.stream(ModuleManager.getInstance(getIdeaProject()).getModules())
                .flatMap(it -> Arrays.stream(ModuleRootManager.getInstance(it).getExcludeRoots())).toList();
    }

    @Nullable
    public VirtualFile findFirstTopLevelFile(@NotNull String requiredName) {
        return getRoot().findChild(requiredName);
    }

    /**
     * @param nameFilter    predicate
     * @param pathRequirement limits search direction
     * @param scanAll       scan all matching
     * @return list of files matching {@code nameFilter}
     */
    @NotNull
    public List<VirtualFile> findFiles(@NotNull Function<VirtualFile, Boolean> nameFilter, @Nullable VirtualFile pathRequirement, boolean scanAll) {
        // A requirement is used only if it lies under the root, the root itself included because
        // the check is non-strict; for example, a folder outside the root makes the walk start at
        // the root instead.
        final var ceiling = pathRequirement != null && VfsUtilCore.isAncestor(getRoot(), pathRequirement, false)
                ? pathRequirement
                : getRoot();
        // Excluded roots are computed once, before the walk, and then reused for each visited
        // file.
        final var excludedRoots = getExcludedRoots();

        return ReadActionsKt.readActionIfNeeded(() -> {
            final var result = new ArrayList<VirtualFile>();
            VfsUtilCore.visitChildrenRecursively(ceiling, new VirtualFileVisitor<VirtualFile>() {
                @Override
                public boolean visitFile(@NotNull VirtualFile file) {
                    // Directories always return true, so the walk descends into them; files are
                    // then rejected one by one if any excluded root is their ancestor.
                    if (!file.isDirectory() && excludedRoots.stream().noneMatch(it -> VfsUtil.isAncestor(it, file, false))) {
                        if (nameFilter.apply(file)) {
                            result.add(file);
                            return scanAll;
                        }
                    }

                    return true;
                }
            });
            // Callers get a read-only view and cannot change the list.
            return Collections.unmodifiableList(result);
        });
    }

    /**
     * @param name unique name (without wildcards)
     * @return the folder with the given name, or null
     */
    @Nullable
    public VirtualFile findFolder(@NotNull String name) {
        return ReadActionsKt.readActionIfNeeded(() -> {
            // The final true makes the index return directories as well as files, within this
            // component's search scope.
            PsiFileSystemItem[] files = FilenameIndex.getFilesByName(getIdeaProject(), name, getSearchScope(), true);
            for (PsiFileSystemItem f : files) {
                if (f.isDirectory() && (f instanceof PsiDirectory)) {
                    VirtualFile dir = ((PsiDirectory) f).getVirtualFile();
                    // The match is exact and case-sensitive, and the first qualifying directory is
                    // returned.
                    if (name.equals(dir.getName())) {
                        return dir;
                    }
                }
            }
            return null;
        });
    }

    public abstract HelpSolution getSolution();

    /**
     * Events raised inside a solution: modules added or removed, changed DOM or Markdown items,
     * product selection, snippet library and table-of-contents requests, and solution recreation.
     */
    public interface StardustInternalEventsListener {
        default void helpModuleAdded(@NotNull HelpModule module) {
        }

        default void helpModuleRemoved(@NotNull String module) {
        }

        default void solutionDomItemChanged(@NotNull DomItem item) {
        }

        default void solutionMdItemChanged(@NotNull VirtualFile virtualFile) {
        }

        /**
         * A null product is a valid argument.
         */
        default void productSelectionChanged(@Nullable ProductProfile product) {
        }

        default void openSnippetsLibrary(@NotNull HelpModule module) {
        }

        default void showToc() {
        }

        default void solutionRecreated() {
        }
    }

    public interface StardustLivePreviewTracker {
        /**
         * The preview editor may be null; implementations must handle that case.
         */
        void needRefresh(@Nullable TextEditor previewEditor);
    }
}
