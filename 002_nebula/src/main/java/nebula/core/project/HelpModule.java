/*
 * Models one documentation module that lives under a root directory and belongs to a help
 * solution. The constructor creates one model owner per configuration or content kind, each bound
 * to this module, then indexes image files by name and ties the module's lifetime to the solution.
 * Most lookups go through the module descriptor returned by getDescriptor: it decides the topic,
 * image, snippet and specification folders, the product list, the display name and whether the
 * module is valid. When there is no descriptor, these lookups give empty or null results instead
 * of failing.
 */
package nebula.core.project;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.writerside.nebula.project.buildgroups.BuildGroupsOwner;
import com.intellij.writerside.nebula.project.labels.LabelsModelOwner;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import nebula.core.config.buildprofiles.BuildProfiles;
import nebula.core.config.buildscript.BuildScript;
import nebula.core.config.descriptor.Ihp;
import nebula.core.config.descriptor.IhpModelOwner;
import nebula.core.config.descriptor.InstanceGroupsDescriptorEntry;
import nebula.core.config.descriptor.SourceDescriptor;
import nebula.core.config.pdf.PdfOptions;
import nebula.core.config.platforms.PlatformsModelOwner;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.product.ProductProfileModelOwner;
import nebula.core.config.redirects.RedirectRules;
import nebula.core.config.resources.RListModelOwner;
import nebula.core.config.variables.Variables;
import nebula.core.config.variables.VariablesModelOwner;
import nebula.core.content.article.Article;
import nebula.core.content.categories.CategoriesModelOwner;
import nebula.core.content.glossary.GlossaryModelOwner;
import nebula.core.content.groups.InstanceGroupModelOwner;
import nebula.core.content.ignore.IgnoreCapsModelOwner;
import nebula.core.content.properties.PropMapModelOwner;
import nebula.core.model.ModelRootOwner;
import nebula.util.TokenFilterAliasContext;
import nebula.util.Utils;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HelpModule extends HelpSolutionComponent {
  /**
   * Name of the image directory
   */
  @NonNls
  public static final String IMAGES_DIR = "images";


  @NonNls
  public static final String OPENAPI_DIR = "specifications";

  /**
   * Name of the resource directory
   */
  @NonNls
  public static final String RESOURCES_DIR = "resources";

  @NonNls
  public static final String CFG_RESOURCES_DIR = "static";

  /**
   * Topics directory
   */
  @NonNls
  public static final String TOPICS_DIR = "topics";

  /**
   * Name of the platforms.xml file
   */
  @NonNls
  public static final String PLATFORMS_XML = "platforms.xml";

  /**
   * Name of the redirection-rules.xml file
   */
  @NonNls
  public static final String REDIRECTION_RULES_XML = "redirection-rules.xml";

  /**
   * Name of the default folder where the build-script items are stored
   */
  @NonNls
  public static final String DEFAULT_BUILD_CONFIGURATION_FOLDER = "cfg";
  private final HelpSolution solution;
  private final VirtualFile root;
  private final PlatformsModelOwner platforms;
  private final GlossaryModelOwner glossaryModelOwner;
  private final IgnoreCapsModelOwner ignoreCapsList;
  private final CategoriesModelOwner categoriesModelOwner;

  /**
   * Image files keyed by bare file name, filled once in the constructor. Two images with the same
   * name in different image folders keep only the one put last.
   */
  private final Map<String, VirtualFile> images = new HashMap<>();
  private final RListModelOwner rListModelOwner;
  private final IhpModelOwner ihpModelOwner;
  private final VariablesModelOwner variablesModelOwner;
  private final BuildScript buildScript;
  private final RedirectRules redirects;
  private final PropMapModelOwner propMapModelOwner;
  private final LabelsModelOwner labels;
  private final BuildGroupsOwner buildGroupsOwner;
  private final Map<String, InstanceGroupModelOwner> aliases = new HashMap<>();
  private final TokenFilterAliasContext aliasContext;
  private final BuildProfiles buildProfiles;

  /**
   * The descriptor owner is created first because the image indexing at the end of the constructor
   * reads the descriptor through getImagesFolder.
   */
  protected HelpModule(@NotNull final VirtualFile root, @NotNull final HelpSolution solution) {
    super();
    this.solution = solution;
    this.root = root;
    this.ihpModelOwner = new IhpModelOwner(this);
    this.platforms = new PlatformsModelOwner(this);
    this.glossaryModelOwner = new GlossaryModelOwner(this);
    this.ignoreCapsList = new IgnoreCapsModelOwner(this);
    this.categoriesModelOwner = new CategoriesModelOwner(this);
    this.rListModelOwner = new RListModelOwner(this);
    this.variablesModelOwner = new VariablesModelOwner(this);
    this.buildScript = new BuildScript(this);
    this.redirects = new RedirectRules(this);
    this.buildProfiles = new BuildProfiles(this);
    this.propMapModelOwner = new PropMapModelOwner(this);
    this.labels = new LabelsModelOwner(this);
    this.buildGroupsOwner = new BuildGroupsOwner(this);
    // Built from the IDE project of the owning solution, not from this module.
    this.aliasContext = new TokenFilterAliasContext(solution.getIdeaProject());

    // Runs once, so images added to the image folders later are not in the index. With no
    // descriptor, getImagesFolder is empty and the index stays empty.
    this.findFiles(null, true, this.getImagesFolder())
        .forEach(file -> this.images.put(file.getName(), file));

    // Makes this module a child disposable of the solution, so disposing the solution also
    // disposes the module.
    Disposer.register(solution, this);
  }

  @Override
  public @NotNull VirtualFile getRoot() {
    return root;
  }

  @Nullable
  public TokenFilterAliasContext getAliasContext() {
    return aliasContext;
  }

  /**
   * Retrieve the IHP root object for this Help Module
   *
   * @return IHP model root object
   */
  @Nullable
  public Ihp getDescriptor() {
    return ihpModelOwner.getRoot();
  }

  /**
   * Retrieve the IHP model owner for this module
   *
   * @return IHP model owner
   */
  public @NotNull IhpModelOwner getDescriptorOwner() {
    return ihpModelOwner;
  }

  /**
   * Own variables win, then the dependencies in descriptor order, each added with putIfAbsent and
   * each resolved recursively through its own getVariables. For example, own {a=1}, then a first
   * dependency {a=2, b=3} and a second {b=4, c=5} give {a=1, b=3, c=5}.
   */
  public @NotNull Map<String, ModelRootOwner.InterpolationVariable> getVariables(@Nullable final String productId) {
    final Variables variablesRoot = this.variablesModelOwner.getRoot(productId);
    if (variablesRoot != null) {
      final Map<String, ModelRootOwner.InterpolationVariable> myVariables = variablesRoot.getVariables();
      // merge dependencies
      final Ihp descriptor = this.getDescriptor();
      if (descriptor == null) {
        return myVariables;
      }
      descriptor
          .getDependsOnModules()
          .forEach(module -> module.getVariables(productId)
              .forEach(myVariables::putIfAbsent));
      return myVariables;
    }
    // Without an own variables root for this product, the result is an empty map and dependencies
    // are not consulted.
    return new HashMap<>();
  }

  public @NotNull PlatformsModelOwner getPlatforms() {
    return platforms;
  }

  public @NotNull BuildScript buildScripts() {
    return buildScript;
  }

  public @NotNull BuildProfiles getBuildProfiles() {
    return buildProfiles;
  }

  /**
   * A new options object is built on every call, so nothing is cached per name.
   */
  public @NotNull PdfOptions getPdfOptions(final String name) {
    return new PdfOptions(this, name);
  }

  /**
   * Check if the help module is valid
   *
   * @return True when the module has an IHP descriptor, false otherwise
   */
  @Override
  public boolean isValid() {
    return getDescriptor() != null;
  }

  /**
   * Retrieve the entries from the IHP where the images-folders are located
   *
   * @return the image folder entries, or an empty set when there is no descriptor
   */
  public @NotNull Set<PathRequirement> getImagesFolder() {
    final Ihp root = getDescriptor();
    return root == null
           ? Collections.emptySet()
           : pathRequirements(root.getImages());
  }

  /**
   * Retrieve the entries from the IHP where the OpenAPI specification folders are located
   *
   * @return the specification folder entries, or an empty set when there is no descriptor
   */
  public @NotNull Set<PathRequirement> getOpenApiFolder() {
    final Ihp root = getDescriptor();
    return root == null
           ? Collections.emptySet()
           : pathRequirements(root.getOpenApi());
  }

  /**
   * Retrieve the 'resources' folder directly under the module root
   *
   * @return the resources folder, or an empty set when it doesn't exist
   */
  public @NotNull Set<PathRequirement> getResourcesFolder() {
    // Only a direct child named by RESOURCES_DIR counts. The descriptor is not consulted here,
    // unlike the other folder lookups.
    final VirtualFile resources = this.getRoot().findChild(RESOURCES_DIR);
    if (resources == null) {
      return Collections.emptySet();
    }

    return Set.of(PathRequirement.of(resources));
  }

  /**
   * Turns descriptor folder entries into path requirements, deduplicated by collecting them into a
   * set. Null entries are skipped and null sources are dropped.
   */
  private @NotNull <R extends SourceDescriptor> Set<PathRequirement> pathRequirements(@Nullable final Collection<R> descriptor) {
    if (descriptor == null) {
      return Collections.emptySet();
    }

    final Set<PathRequirement> paths = descriptor
        .stream()
        .filter(Objects::nonNull)
        .map(entry -> {
          final String src = entry.getSrc();
          // A source of "." stands for the module root itself and is marked flat. Every other
          // source is looked up as a direct child of the root.
          if (".".equals(src)) {
            return PathRequirement.of(getRoot()).flat();
          }

          if (src == null) {
            return null;
          }

          return PathRequirement.of(getRoot().findChild(src));
        })
        .filter(Objects::nonNull)
        .collect(Collectors.toSet());

    return paths;
  }

  /**
   * Retrieve the entry from the IHP where the topics-folders are located.
   * Will return multiple entries, as the user might use different directories,
   * that are all part of the same product.
   *
   * @return the topic folder entries, or an empty set when there is no descriptor
   */
  public @NotNull Set<PathRequirement> getTopicsFolder() {
    final Ihp root = getDescriptor();
    return root == null
           ? Collections.emptySet()
           : pathRequirements(root.getTopics());
  }

  /**
   * Retrieve the entry from the IHP where the snippets-folder is located.
   *
   * @return the snippets folder entry, or an empty set when there is no descriptor
   */
  public @NotNull Set<PathRequirement> getSnippetsFolder() {
    final Ihp root = getDescriptor();
    return root == null
           ? Collections.emptySet()
           : pathRequirements(Collections.singleton(root.getSnippets()));
  }

  /**
   * Retrieve the help solution for this component
   *
   * @return help solution
   */
  public @NotNull HelpSolution getSolution() {
    return solution;
  }

  public @NotNull RListModelOwner getResourcesList() {
    return rListModelOwner;
  }

  public @NotNull CategoriesModelOwner getCategoriesOwner() {
    return categoriesModelOwner;
  }

  /**
   * Entries whose model owner is null are left out, so the list can be shorter than the
   * descriptor's instance-group entries.
   */
  public @NotNull List<InstanceGroupModelOwner> getInstanceGroupModelOwners() {
    final Ihp root = getDescriptor();
    if (root == null) {
      return Collections.emptyList();
    }

    return root.getInstanceGroups()
        .stream()
        .map(InstanceGroupsDescriptorEntry::getModelOwner)
        .filter(Objects::nonNull)
        .toList();
  }



  @Override
  public @NotNull List<ProductProfile> productList() {
    // A product is dropped when its profile is not available as a ProductProfileModelOwner or when
    // that owner has no root. The result keeps descriptor order.
    final Ihp root = getDescriptor();
    return root == null
           ? Collections.emptyList()
           : root.getProducts().stream()
               .map(product -> product.getProductProfile(ProductProfileModelOwner.class))
               .filter(Objects::nonNull)
               .map(ProductProfileModelOwner::getRoot)
               .filter(Objects::nonNull)
               .collect(Collectors.toList());
  }

  @Override
  public @Nullable ProductProfile getProductById(@Nullable final String id) {
    if (id == null) {
      return null;
    }

    for (ProductProfile product : productList()) {
      if (product != null && id.equals(product.getId())) {
        return product;
      }
    }

    return null;
  }

  /**
   * Matches a product by the name of the file that holds its profile, ignoring only the last
   * extension on both sides. For example, "docs.xml" and "docs.tree" both reduce to "docs" and
   * match.
   */
  public @Nullable ProductProfile getProductByFilename(@Nullable final String filename) {
    if (filename == null) {
      return null;
    }

    for (ProductProfile product : productList()) {
      if (product != null) {
        final String filenameOfProduct = product.getOwner().getContainerFile().getName();
        // Product names are compared case-sensitively because String.equals is used.
        if (FilenameUtils.removeExtension(filename).equals(FilenameUtils.removeExtension(filenameOfProduct))) {
          return product;
        }
      }
    }

    return null;
  }

  public @Nullable RedirectRules getRedirects() {
    return redirects;
  }

  @Override
  public @NotNull Project getIdeaProject() {
    return getSolution().getBaseComponent();
  }

  @Override
  public @NotNull String getName() {
    // Falls back to the root directory name when there is no descriptor or when the descriptor
    // gives a null module name, since Optional.map turns null into empty.
    return Optional.ofNullable(getDescriptor())
        .map(Ihp::getModuleName)
        .orElse(root.getName());
  }

  @Override
  public void dispose() {
    super.dispose();
  }

  @Override
  public @NotNull GlobalSearchScope getSearchScope() {
    // A new scope over the module root is created on every call.
    return new NebulaSearchScope(getRoot());
  }

  /**
   * Resolves through the image index first, so only images present at construction and still valid
   * can be found.
   */
  public @Nullable PsiFile findImage(@Nullable final String name) {
    final VirtualFile file = findImageVirtualFile(name);
    return file == null ? null : psiFileFromVirtual(file);
  }

  public @Nullable VirtualFile findImageVirtualFile(@Nullable final String name) {
    final VirtualFile file = images.get(name);
    // Files that are no longer valid, for example because they were deleted after indexing, are
    // reported as missing instead of being returned stale.
    return file != null && file.isValid() ? file : null;
  }

  public @Nullable VirtualFile findRelativeFolder(final String relativePath) {
    // The path is resolved against the module root, and a match that is a plain file gives null.
    final VirtualFile file = root.findFileByRelativePath(relativePath);
    return file == null || !file.isDirectory() ? null : file;
  }

  public @Nullable VirtualFile findVirtualFileForTopic(@NonNls @Nullable final String name) {
    if (name == null) {
      return null;
    }

    // Searches every topic folder from the descriptor. Directories are rejected, so only a file is
    // ever returned.
    final VirtualFile article = findFile(name, getTopicsFolder());
    return article == null || article.isDirectory() ? null : article;
  }

  /**
   * Goes from topic name to virtual file, then to PSI file, then to article. A failure at any step
   * gives null.
   */
  public @Nullable Article findArticle(@Nullable @NonNls final String name) {
    final VirtualFile article = findVirtualFileForTopic(name);
    if (article == null) {
      return null;
    }

    final PsiFile file = psiFileFromVirtual(article);
    if (file == null) {
      return null;
    }

    // The article is obtained for the solution, not for this module.
    return Article.getInstance(solution, file);
  }





  public @Nullable GlossaryModelOwner getGlossary() {
    return glossaryModelOwner;
  }

  public @Nullable IgnoreCapsModelOwner getIgnoreCapsList() {
    return ignoreCapsList;
  }

  public @Nullable PropMapModelOwner getPropMapOwner() {
    return propMapModelOwner;
  }

  public @NotNull String getLocation() {
    // Returns the path of the root directory itself, independent of the descriptor's module name.
    return root.getPath();
  }

  /**
   * Combines the class name, an identity hash, the resolved name, the root and the superclass
   * text, so two instances over the same root can still be told apart.
   */
  public String toDebugString() {
    return getClass().getSimpleName()
        + Utils.identityHashString(this) + ": "
        + "name: " + getName() + ", "
        + "root: " + getRoot() + ": "
        + super.toString();
  }

  public @NotNull LabelsModelOwner getLabels() {
    return labels;
  }

  public @NotNull BuildGroupsOwner getBuildGroupsOwner() {
    return buildGroupsOwner;
  }
}
