/*
 * Represents one documentation module rooted at a folder and answers lookups against that folder.
 * Its project descriptor (an Ihp) is held by a DomElementPointer that rebuilds it from the
 * descriptor file found under the root, and reports its invalidation to the owning solution. Most
 * accessors first read the descriptor, then resolve a file relative to the root or to the build
 * configuration folder, and wrap it as a typed DOM file through Utils.getDomFile. The module is
 * registered as a disposable child of its solution; on dispose it removes the solution's
 * helpModules entry under its current name.
 */
package stardust.project;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.util.text.Strings;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.messages.MessageBus;
import com.intellij.util.xml.DomUtil;
import com.intellij.util.xml.GenericDomValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import kotlin.Unit;

import nebula.core.config.descriptor.DescriptorSearch;
import nebula.util.ReadActionHelper;
import nebula.util.ReadActionsKt;
import nebula.util.TokenFilterAliasContext;

import org.intellij.images.index.ImageInfoIndex;
import org.intellij.images.util.ImageInfo;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.BuildGroups;
import stardust.project.dom.config.containers.BuildScript;
import stardust.project.dom.config.containers.Categories;
import stardust.project.dom.config.containers.CompletionDictionary;
import stardust.project.dom.config.containers.GlossaryTerms;
import stardust.project.dom.config.containers.Platforms;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.containers.RedirectRules;
import stardust.project.dom.config.containers.Resources;
import stardust.project.dom.config.containers.Tags;
import stardust.project.dom.config.containers.Vars;
import stardust.project.dom.config.descriptor.BuildConfigurationSource;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.TopicsSource;
import stardust.util.ImageFileInfo;
import stardust.util.Utils;

public class HelpModule extends HelpSolutionComponent {

  /**
   * File names kept as a fixed, immutable set; Set.of rejects duplicates and nulls.
   */
  public static final Set<String> WATCHED_FILES = Set.of(
          "writerside.cfg", "project.ihp", "current.help.version"
  );


  /**
   * Returns null when the root is no longer valid, or when the file located by DescriptorSearch is
   * not an XmlFile whose root tag maps to an Ihp DOM element.
   */
  private static @Nullable Ihp createDescriptor(@NotNull Project project, @NotNull VirtualFile root) {
    if (!root.isValid())
      return null;

    var search = new DescriptorSearch(root);
    var descriptorFile = search.getVirtualFile();

    if (findPsiFileByVirtualFile(project, descriptorFile) instanceof final XmlFile xml
            && DomUtil.getDomElement(xml.getRootTag()) instanceof Ihp ihp) {
      return ihp;
    }

    return null;
  }

  private final HelpSolution solution;
  private final VirtualFile root;
  /**
   * Created with no initial element, so the first dereference builds the descriptor through
   * createDescriptor.
   */
  private final DomElementPointer<Ihp> descriptor;
  @NotNull
  private TokenFilterAliasContext aliasContext;

  HelpModule(@NotNull VirtualFile root, @NotNull HelpSolution solution) {
    this.solution = solution;
    this.root = root;
    this.descriptor = new DomElementPointer<>(
            null,
            () -> createDescriptor(solution.getIdeaProject(), root),
            ihp -> {
              // The notification is deferred with invokeLater, so every condition is checked again
              // when it runs: the solution may have been disposed or the root invalidated in
              // between.
              ApplicationManager.getApplication().invokeLater(() -> {
                if (
                        !solution.isDisposed() &&
                                isValid() &&
                                // the descriptor's validity is checked under a read action
                                ReadActionsKt.readActionIfNeeded(() -> ihp.isValid())
                ) {
                  this.solution.fireModuleInvalidated(ihp);
                }
              });
              // The callback is a Kotlin function type, so it must return Unit.INSTANCE.
              return Unit.INSTANCE;
            }
    );
    // The name comes from the descriptor's name when one is set, otherwise from the root folder's
    // name; for example, a root folder "docs" whose descriptor has no name yields "docs".
    this.name = ReadActionsKt.readActionIfNeeded(
            () -> {
              var descriptor = getDescriptor();
              if (descriptor != null) {
                var name = descriptor.getDescriptor().getName().getStringValue();
                if (name != null) return name;
              }
              return root.getName();
            }
    );
    this.aliasContext = new TokenFilterAliasContext(solution.getIdeaProject());
    // Ties this module's lifetime to the solution, so dispose runs when the solution is disposed.
    Disposer.register(solution, this);
  }

  /**
   * dispose removes the helpModules entry under the current name, so after a rename that entry
   * must be keyed by the new value.
   */
  void setName(String newValue) {
    this.name = newValue;
  }

  public @NotNull TokenFilterAliasContext getAliasContext() {
    return this.aliasContext;
  }

  @Override
  public @NotNull VirtualFile getRoot() {
    return this.root;
  }

  public @Nullable Ihp getDescriptor() {
    // Each call dereferences the pointer; callers get null whenever no Ihp can be built for this
    // root.
    return ReadActionHelper.wrapperSlowOperationKnownIssue(() -> this.descriptor.dereference());
  }

  public void revalidateDescriptor() {
    ReadActionHelper.wrapperSlowOperationKnownIssue(() -> this.descriptor.revalidate());
  }

  /**
   * @return {@link Vars} from the descriptor's variables source, otherwise from the <code>v.list</code> file
   */
  public @Nullable Vars getVariables() {
    final var descriptor = getDescriptor();
    if (descriptor == null) return null;

    // A variables source declared in the descriptor takes precedence over the v.list file.
    final var fromVarsTag = descriptor.getVariables().getSrc().getValue();
    if (fromVarsTag != null) return fromVarsTag;

    // The fallback looks only directly under the module root, not in subfolders.
    final var vFile = getRoot().findChild("v.list");
    if (vFile == null) return null;

    final var psiFile = PsiManager.getInstance(getIdeaProject()).findFile(vFile);
    if (psiFile == null) return null;

    return Utils.getDomFile(psiFile, Vars.class);
  }

  /**
   * @return {@link Platforms} list
   */
  public @Nullable Platforms getPlatforms() {
    // Searched with a null folder, unlike the completion dictionary, glossary and build groups,
    // which are searched in the build configuration folder.
    final var vFile = findFileByName("platforms.xml", null);
    return Utils.getDomFile(psiFileFromVirtual(vFile), Platforms.class);
  }

  public @Nullable CompletionDictionary getCompletionDictionary() {
    final var buildConfigurationFolder = findBuildConfigurationFolder();
    final var vFile = findFileByName("completion-dictionary.xml", buildConfigurationFolder);

    return Utils.getDomFile(
            psiFileFromVirtual(vFile),
            CompletionDictionary.class
    );
  }

  public @Nullable BuildScript buildScripts() {
    final var buildConfigurationFolder = findBuildConfigurationFolder();
    final var vFile = findFileByName("build-script.xml", buildConfigurationFolder);

    return Utils.getDomFile(
            psiFileFromVirtual(vFile),
            BuildScript.class
    );
  }

  /**
   * A missing descriptor, build configuration source or dir gives "cfg"; nullize with true also
   * turns whitespace-only text such as "  " into null, so that case gives "cfg" as well.
   */
  public @NotNull String getBuildConfigurationFolderName() {
    return Optional.ofNullable(getDescriptor())
            .map(Ihp::getBuildConfigurationSource)
            .map(BuildConfigurationSource::getDir)
            .map(GenericDomValue::getRawText)
            .map((text) -> Strings.nullize(text, true))
            .orElse("cfg");
  }

  public @Nullable VirtualFile findBuildConfigurationFolder() {
    return findChild(getBuildConfigurationFolderName());
  }


  @Override
  public boolean isValid() {
    // Only the root is really tested, because the descriptor field is assigned in the constructor;
    // a module whose descriptor file is missing still counts as valid while its root exists.
    return this.descriptor != null && this.root.isValid();
  }

  /**
   * @return folder with snippets
   */
  public @Nullable VirtualFile getSnippetsFolder() {
    // getDescriptor may return null here, in which case the default folder is used.
    final var descriptor = getDescriptor();
    // With no descriptor, or no snippets source in it, the default "codeSnippets" folder under the
    // root is used.
    final var customSnippets = descriptor == null ? null : descriptor
            .getSnippets().getSrc().getStringValue();
    return findChild(customSnippets != null ? customSnippets : "codeSnippets");
  }

  /**
   * Returns an empty list if there is no project descriptor.
   *
   * @return topics folders from the descriptor, or the "topics" folder if none of them is found
   */
  public @NotNull List<VirtualFile> getTopicsFolders() {
    var ihp = getDescriptor();
    // A "topics" folder is not offered here when the descriptor is absent.
    if (ihp == null)
      return Collections.emptyList();

    // Each declared topics dir is resolved under the root; dirs with no value or no matching
    // folder are dropped.
    var folders = ihp.getTopics().stream()
            .map(TopicsSource::getDir)
            .map(GenericDomValue::getStringValue)
            .map((name) -> name == null ? null : findChild(name))
            .filter(Objects::nonNull)
            .toList();

    // The default "topics" folder is tried only when none of the declared folders exists.
    if (folders.isEmpty()) {
      var defaultTopics = findChild("topics");
      return defaultTopics == null
              ? Collections.emptyList()
              : List.of(defaultTopics);
    }
    return folders;

  }

  @Override
  public @NotNull HelpSolution getSolution() {
    return solution;
  }

  public @Nullable Resources resourcesList() {
    return getDescriptor() == null ? null : getDescriptor().getResources().getSrc().getValue();
  }

  public @Nullable Categories categoryList() {
    return getDescriptor() == null ? null : getDescriptor().getCategories().getSrc().getValue();
  }

  @Override
  public @NotNull List<ProductProfile> productList() {
    final var ihp = getDescriptor();
    return ihp == null ?
            Collections.emptyList() :
            ReadActionsKt.fastReadActionIfNeeded(() -> ihp.getProducts().stream()
                    .map((product) -> product.getSrc().getValue())
                    .filter(Objects::nonNull)
                    .toList()
            );
  }

  @Override
  public @Nullable ProductProfile getProductById(@Nullable String id) {
    if (id == null)
      return null;

    // A tree file name maps to its profile id, for example "guide.tree" becomes "guide"; ids
    // without the suffix are used unchanged, and the first product with an equal id is returned.
    final var profile = Strings.trimEnd(id, ".tree");

    return ContainerUtil.find(productList(), (product) ->
            profile.equals(product.getId().getStringValue()));
  }

  @Override
  public @NotNull Project getIdeaProject() {
    return getSolution().getBaseComponent();
  }

  public @Nullable Tags tagList() {
    return getDescriptor() == null ? null : getDescriptor().getTags().getSrc().getValue();

  }

  @Override
  public void dispose() {
    // Removal uses getName(), so it targets whatever name the module has when it is disposed.
    solution.helpModules.remove(getName());
  }

  @Override
  public @NotNull MessageBus getMessageBus() {
    return solution.getMessageBus();
  }

  @Override
  public @NotNull GlobalSearchScope getSearchScope() {
    // The scope covers only files under this module's root and excludes module content and
    // libraries.
    return new GlobalSearchScope(getIdeaProject()) {
      @Override
      public boolean isSearchInModuleContent(@NotNull com.intellij.openapi.module.Module aModule) {
        return false;
      }

      @Override
      public boolean isSearchInLibraries() {
        return false;
      }

      @Override
      public boolean contains(@NotNull VirtualFile file) {
        // Non-strict ancestry, so the root itself is inside the scope.
        return VfsUtilCore.isAncestor(HelpModule.this.getRoot(), file, false);
      }
    };
  }

  public @Nullable PsiFile findImage(@Nullable String src) {
    if (StringUtil.isEmptyOrSpaces(src)) return null;

    // Only the last path segment is kept, so "img/shots/a.png" is looked up as "a.png"; without a
    // slash lastIndexOf returns -1 and the whole string is used.
    var fileName = src.substring(src.lastIndexOf("/") + 1);

    // Images folders are tried in order and the first one holding a file with that name wins.
    for (var folder : HelpModuleKt.getImagesFolders(this)) {
      var image = findFileByName(fileName, folder);
      var psiFile = psiFileFromVirtual(image);
      if (psiFile != null) return psiFile;
    }
    return null;
  }


  public @Nullable Article findArticle(@Nullable String name) {
    if (name == null) return null;
    // Lookups stop once the solution is disposed.
    if (solution.isDisposed()) return null;
    final var vFile = findTopicFile(name);
    return findArticle(vFile);
  }

  /**
   * Yields null when the file is null, has no PSI file, or Article.getInstance gives null for it.
   */
  public @Nullable Article findArticle(@Nullable VirtualFile article) {
    return Optional.ofNullable(article)
            .map(a -> psiFileFromVirtual(a))
            .map((psi) -> Article.getInstance(psi))
            .orElse(null);
  }


  public @Nullable VirtualFile findTopicFile(@Nullable String fileName) {
    // Searches the topics folders supplied by the Kotlin helper; the result is null when no folder
    // holds that name.
    return findFileByNameInOneOf(fileName, HelpModuleKt.getTopicsFolders(this));
  }

  public boolean hasImage(@NotNull VirtualFile imageFile) {

    var imagesFolders = HelpModuleKt.getImagesFolders(this);
    for (var folder : imagesFolders) {
      // Strict ancestry: an images folder itself does not count as an image inside it.
      if (VfsUtilCore.isAncestor(folder, imageFile, true)) return true;
    }
    return false;
  }

  public @Nullable VirtualFile findImageInDesignatedFoldersByName(@Nullable String fileName) {
    if (fileName == null) return null;

    var imagesFolders = HelpModuleKt.getImagesFolders(this);
    for (var folder : imagesFolders) {
      // The first images folder holding a file with that name wins.
      var file = findFileByName(fileName, folder);
      if (file != null) return file;
    }
    return null;
  }

  public @NotNull List<VirtualFile> imageFiles() {
    var files = new ArrayList<VirtualFile>();

    for (var folder : HelpModuleKt.getImagesFolders(this)) {
      // Walks each images folder recursively and keeps regular files only, so nested subfolders
      // contribute their files but not themselves.
      files.addAll(
              ContainerUtil.filter(
                      VfsUtil.collectChildrenRecursively(folder),
                      file -> file != null && !file.isDirectory()
              )
      );
    }

    return files;
  }

  public @NotNull List<ImageFileInfo> imageList() {
    var result = new ArrayList<ImageFileInfo>();
    for (var file : imageFiles()) {
      // Files for which the image index has no info, such as non-image files, are skipped.
      ImageInfo info = ImageInfoIndex.getInfo(file, getIdeaProject());
      if (info != null) result.add(new ImageFileInfo(info, file));
    }
    return result;
  }

  public @Nullable RedirectRules getRedirects() {
    final var vFile = findFileByName("redirection-rules.xml", null);

    return Utils.getDomFile(psiFileFromVirtual(vFile), RedirectRules.class);
  }

  public @Nullable GlossaryTerms getGlossary() {
    // Found by name in the build configuration folder; null when either the folder or the file is
    // missing.
    return Utils.getDomFile(
            psiFileFromVirtual(findFileByName("glossary.xml",
                    findBuildConfigurationFolder())),
            GlossaryTerms.class);
  }

  public @Nullable BuildGroups getBuildGroups() {
    return Utils.getDomFile(
            psiFileFromVirtual(findFileByName("build-groups.xml",
                    findBuildConfigurationFolder())),
            BuildGroups.class
    );
  }

  public @NotNull String getLocation() {
    // The root folder's path, which also serves as the fallback name source in the constructor.
    return this.root.getPath();
  }
}
