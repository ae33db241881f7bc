/*
 * Supplies the IDE's go-to-symbol popup with help article titles, read from a file-based index,
 * and with image file names from the current product's help module. getNames builds the candidate
 * name set, and getItemsByName then rebuilds clickable NavigationItem objects for a chosen name:
 * article items are anonymous classes, and image items come from createNavigationItem. Both
 * methods return nothing when HelpSolution reports no current product. Navigating to an article
 * opens the file and, when the current product's TOC contains it, moves the main tool window tree
 * there. Navigating to an image opens it, then jumps to offset 0 or shows an error.
 */
package stardust.actions;

import com.intellij.icons.AllIcons;
import com.intellij.navigation.ChooseByNameContributor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.writerside.indexes.ArticleTitlesIndexer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.PatternSyntaxException;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.ui.icons.StardustIcons;
import stardust.util.ImageFileInfo;
import stardust.util.StardustBundle;
import stardust.util.Utils;

/**
 * Search contributor for article titles and image names.
 */
public class GotoSymbolProjectItemContributor implements ChooseByNameContributor {
    /**
     * Shared empty result that getNames returns when no product is selected.
     */
    private static final String[] EMPTY_ARRAY = ArrayUtil.EMPTY_STRING_ARRAY;
    private static final Logger LOG = Logger.getInstance(GotoSymbolProjectItemContributor.class);

    /**
     * Returns the symbol names.
     * @param project the project
     * @return the symbol names.
     */
    @Override
    public String @NotNull [] getNames(Project project, boolean includeNonProjectItems) {
        // Without a current product there is no help module to draw images from, so nothing is
        // offered at all.
        final ProductProfile currentProduct = HelpSolution.getInstance(project).getCurrentProduct();
        if (currentProduct == null) {
            return EMPTY_ARRAY;
        }

        // A set keeps each name once, even when the same title appears in several files or an
        // image name comes from both image sources; the order of the returned array is
        // unspecified.
        final Set<String> symbols = new HashSet<>();

        // Index symbols.
        FileBasedIndex.getInstance().processValues(ArticleTitlesIndexer.NAME, "title",
                null,
                (VirtualFile file, ArticleTitlesIndexer.ArticleTitle value) -> {
                    // The lambda reads values under the fixed "title" key with no file filter
                    // across allScope, so includeNonProjectItems has no effect here; returning
                    // true keeps the index walk going over every entry.
                    symbols.add(value.defTitle.title);
                    return true;
                },
                GlobalSearchScope.allScope(project));

        // Article titles are added even when the product has no help module; only the image part
        // is skipped.
        final HelpModule currentModule = currentProduct.getHelpModule();
        if (currentModule != null) {
            // Index images.
            currentModule.imageFiles().forEach(e -> {
                symbols.add(e.getName());
            });
            // Names from imageList are merged with those from imageFiles above, and any overlap
            // collapses in the set.
            symbols.addAll(ContainerUtil.map(currentModule.imageList(), i -> i.getFile().getName()));
        }

        return ArrayUtil.toStringArray(symbols);
    }

    /**
     * Returns the navigation items that match the name.
     * @param name    the symbol name.
     * @param pattern the pattern.
     * @param project the project.
     * @param includeNonProjectItems <tt>true</tt> to include items from libraries and the SDK.
     * @return the navigation items.
     */
    @Override
    public NavigationItem @NotNull [] getItemsByName(final String name, final String pattern, final Project project, boolean includeNonProjectItems) {
        // Filled by both the image loop and the index callback; it stays empty when no product is
        // selected.
        final List<NavigationItem> symbols = new ArrayList<>();
        final ProductProfile currentProduct = HelpSolution.getInstance(project).getCurrentProduct();

        if (currentProduct != null) {

            // Finds the current module or null if no module is found.
            final HelpModule currentModule = currentProduct.getHelpModule();
            if (currentModule != null) {
                // Find matching images and create navigation items.
                for (final ImageFileInfo imageResource : currentProduct.getHelpModule().imageList()) {
                    final String id = imageResource.getFile().getName();
                    // Matching is a case-insensitive substring test on the image file name, or a
                    // full regex match of the pattern string against it; an invalid regex in
                    // pattern matches nothing.
                    if (StringUtil.containsIgnoreCase(id, name) || matchesRegex(id, pattern)) {
                        // The item's display name is the bare file name, for example "logo.png".
                        symbols.add(createNavigationItem(id, imageResource, project, currentProduct));
                    }
                }
            }

            // Find matching articles and create navigation items.
            FileBasedIndex.getInstance().processValues(ArticleTitlesIndexer.NAME, "title",
                    null,
                    (VirtualFile file, ArticleTitlesIndexer.ArticleTitle value) -> {
                        // The article's file name serves as the second searchable text and as the
                        // location shown beside the title.
                        final String id = file.getName();
                        final String defaultTitle = value.defTitle.title;
                        // Articles are matched only by case-insensitive substring on the title or
                        // file name, and pattern is ignored here; for example, name "intro"
                        // matches the title "Introduction" or the file "intro.md".
                        if (StringUtil.containsIgnoreCase(defaultTitle, name) ||
                                StringUtil.containsIgnoreCase(id, name)) {
                            symbols.add(new NavigationItem() {

                                @Override
                                public @NotNull String getName() {
                                    return defaultTitle;
                                }

                                @Override
                                public ItemPresentation getPresentation() {
                                    return new ItemPresentation() {
                                        @Override
                                        public @NotNull String getPresentableText() {
                                            return defaultTitle;
                                        }

                                        @Override
                                        public String getLocationString() {
                                            // Shows the file name in quotes next to the title, for
                                            // example "setup.md", so articles with the same title
                                            // can be told apart.
                                            return "\"" + id + "\"";
                                        }

                                        @Override
                                        public @NotNull Icon getIcon(boolean b) {
                                            return AllIcons.FileTypes.Text;
                                        }
                                    };
                                }

                                @Override
                                public void navigate(boolean b) {
                                    FileEditorManager.getInstance(project).openFile(file, true);
                                    // Synchronize Main-Toolwindow to show the topics TOC, +
                                    // ensure that the article is accessible from the current TOC.
                                    String target = file.getName();
                                    final HelpSolution solution = HelpSolution.getInstance(project);
                                    // The product is looked up again at click time because it may
                                    // be unset by then; in that case hasTarget falls back to false
                                    // and only the file opens.
                                    final Boolean hasTarget = Optional.ofNullable(solution.getCurrentProduct())
                                            .map(pr -> pr.hasDescendantTocFor(target))
                                            .orElse(false);
                                    // The tree is moved only when the TOC actually contains the
                                    // file, so the editor and the tool window don't point at
                                    // different articles.
                                    if (hasTarget) {
                                        solution.getMainToolWindowManager().tryOpenTreeAt(target);
                                    }
                                }

                                @Override
                                public boolean canNavigate() {
                                    return true;
                                }

                                @Override
                                public boolean canNavigateToSource() {
                                    return false;
                                }
                            });
                        }
                        // Returning true for every entry, matched or not, makes the index scan the
                        // whole scope.
                        return true;
                    },
                    GlobalSearchScope.allScope(project));
        }

        return symbols.toArray(new NavigationItem[]{});
    }

    /**
     * String.matches needs the whole id to match: pattern ".*png" matches "logo.png" but "png"
     * alone does not. A half-typed pattern such as "[a" throws PatternSyntaxException, which is
     * turned into false.
     */
    private static boolean matchesRegex(String id, String pattern) {
        try {
            return id.matches(pattern);
        } catch (PatternSyntaxException e) {
            return false;
        }
    }

    /**
     * Creates a <tt>NavigationItem</tt> for an image file.
     * @param name       the image file name.
     * @param imageResource the image resource.
     * @param project    the project.
     * @param current    the curreent Product.
     */
    private static NavigationItem createNavigationItem(String name, ImageFileInfo imageResource, Project project, ProductProfile current) {
        // Each item captures the image info, project and product; nothing is resolved until the
        // user picks the item.
        return new NavigationItem() {

            @Override
            public @Nullable String getName() {
                return name;
            }

            @Override
            public @NotNull ItemPresentation getPresentation() {
                return new ItemPresentation() {
                    @Override
                    public @Nullable String getPresentableText() {
                        return name;
                    }

                    @Override
                    public String getLocationString() {
                        // The location column shows the image's pixel width and height, formatted
                        // through the message bundle.
                        return StardustBundle.message("actions.image.location",
                                imageResource.getImage().width,
                                imageResource.getImage().height);
                    }

                    @Override
                    public @NotNull Icon getIcon(boolean b) {
                        return StardustIcons.ImageFile;
                    }
                };
            }

            @Override
            public void navigate(boolean b) {
                FileEditorManager.getInstance(project).openFile(imageResource.getFile(), true);
                // Navigation checks the product's containing module, while the search used
                // getHelpModule, so an image listed there can still fail here.
                final HelpModule currentModule = current.getContainingModule();
                // Jump to image in editor
                final PsiFile targetImage =
                        currentModule == null
                                ? null
                                : currentModule.findImage(imageResource.getFile().getName());
                if (targetImage != null) {
                    // The file is already open; this descriptor just moves the editor to offset 0
                    // of the image file.
                    new OpenFileDescriptor(project, imageResource.getFile(), 0).navigate(true);
                } else {
                    // When the module can't resolve the image by name, the already opened file
                    // stays open and the user gets an error naming the file.
                    Utils.showError(
                            StardustBundle.message("actions.file.is.not.in.the.current.view", imageResource.getFile().getName()),
                            project, null);
                }
            }

            @Override
            public boolean canNavigate() {
                return true;
            }

            @Override
            public boolean canNavigateToSource() {
                return false;
            }
        };
    }
}
