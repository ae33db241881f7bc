/*
 * Models a product profile XML element as both a table-of-contents node and the owner of a model
 * tree. getRoot builds ModelTagElement trees from this element's XML tag and caches one per key in
 * ROOTS until dispose clears the map. The TOC queries (children, descendants, topic lookups) walk
 * that tree and map each node back to its TocElement DOM element. getGlobalVariables combines the
 * containing module's variables, filtered by this profile's id, with built-in variables, some of
 * which compute their value from the host element each time they are resolved. Identity rests on
 * the id string: equals compares ids, and getOriginalDeclaration and isCurrent depend on that
 * comparison.
 */
package stardust.project.dom.config.containers;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.util.ResettableLazy;
import com.intellij.util.ResettableLazyKt;
import com.intellij.util.xml.Attribute;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.GenericAttributeValue;
import com.intellij.util.xml.Required;
import com.intellij.writerside.nebula.services.HelpSolutionProvider;
import com.intellij.writerside.settings.WritersideSettings;
import com.intellij.writerside.ui.solution.color.InstanceColor;
import com.intellij.writerside.ui.solution.color.InstanceColorStateManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.swing.Icon;

import nebula.core.model.ModelRootOwner.InterpolationVariable;
import nebula.project.webapp.NebulaSnapshot;
import nebula.search.index.WrsSearchIndex;
import nebula.search.index.impl.WrsTfidfSearch;
import nebula.util.HostElement;
import nebula.util.NebulaProgressIndicator;
import nebula.util.ReadActionsKt;
import nebula.util.TokenFilter;
import nebula.util.Utils;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpModuleKt;
import stardust.project.HelpSolution;
import stardust.project.HelpSolutionComponent;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.descriptor.Ihp;
import stardust.project.dom.config.descriptor.ProductsSource;
import stardust.project.dom.config.items.base.DomItem;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.project.dom.converters.BooleanValueConverter;
import stardust.project.dom.shared.VariableAwareAttributeValue;
import stardust.project.model.ModelRootOwner;
import stardust.project.model.ModelTagElement;

import static nebula.core.model.ModelRootOwner.InterpolationVariable.Scope.GLOBAL;
import static nebula.util.ReadActionHelper.wrapperSlowOperationKnownIssue;
import static nebula.util.ReadActionsKt.fastReadActionIfNeeded;
import static stardust.ui.changes.ChangeUtilsKt.changeAttributeIfNeeded;
import static stardust.util.StardustBundle.message;

public abstract class ProductProfile extends TocElement implements ModelRootOwner {
  public static final String INSTANCE = "instance";
  /**
   * Matches one trailing "...", "." or ":" at the end of a string; for "Settings:" the match is
   * ":", and for "Loading..." it is "...".
   */
  public static final Pattern DEFAULT_PROPERTY_CLEANUP_PATTERN = Pattern.compile("\\.\\.\\.$|\\.$|:$");

  public static final String TREE_ID = "id";
  /**
   * Key to cached model root; entries are added by getRoot(String) and removed only by dispose().
   */
  private final Map<String, CachedValue<ModelTagElement>> ROOTS = new ConcurrentHashMap<>();
  private static final Logger LOG = Logger.getInstance(ProductProfile.class);

  /**
   * Filled on the first getCompletionIcon call and reused after that, so a later colour change
   * shows only if setIcon is called again.
   */
  private Icon icon = null;

  // Search index over a snapshot of this product; the snapshot is disposed once the index is built
  public final ResettableLazy<CompletionStage<WrsSearchIndex>> searchIndex = ResettableLazyKt.resettableLazy(() -> {
    // Reads the id under a read action when the caller does not already hold one, since DOM
    // attributes are read here.
    String productId = ReadActionsKt.readActionIfNeeded(this::getUniqueId);
    NebulaSnapshot snapshot = HelpSolutionProvider.getInstance(getProject())
        .createNebulaSnapshot(productId, new NebulaProgressIndicator("SearchIndex"), true);
    CompletionStage<WrsSearchIndex> result = WrsTfidfSearch.Companion.buildFor(snapshot, WritersideSettings.Companion.getInstance());
    // Runs on both success and failure, so the snapshot is disposed either way; the stage returned
    // is the original one, so a failure still reaches whoever waits on the index.
    result.whenComplete((index, error) -> {
      if (error != null) {
        LOG.error(error);
      }
      Disposer.dispose(snapshot);
    });
    return result;
  });

  @Deprecated
  @ApiStatus.Internal
  public @Nullable HelpModule getHelpModuleByArticleId(@NotNull String articleId) {
    // Walks every descendant in tree order and returns the origin module of the first entry whose
    // topic equals articleId; entries without a topic value are skipped, and null means no match.
    for (TocElement tocElement : getInDepthDescendants(this)) {
      String topicName = tocElement.getTopic().getStringValue();

      if (topicName != null && topicName.equals(articleId)) {
        return tocElement.getOrigin().getValue();
      }
    }
    return null;
  }

  @Attribute("is-library")
  @Convert(value = BooleanValueConverter.class)
  public abstract @NotNull GenericAttributeValue<Boolean> isLibrary();

  @Override
  public boolean equals(Object obj) {
    if (obj == this) return true;
    if (obj == null) return false;

    // Two distinct profiles are equal only when both have an id and the ids match; a profile with
    // no id equals nothing but itself.
    if (obj instanceof ProductProfile other) {
      String thisId = getId().getStringValue();
      String thatId = other.getId().getStringValue();
      return thisId != null && thisId.equals(thatId);
    }

    return false;
  }

  public boolean isNotSnippetLibrary() {
    ProductsSource originalDeclaration = getOriginalDeclaration();
    // A declaration whose tag has only src and keymaps-mode attributes counts as a snippet library
    // (false); any other attribute, such as a version, makes this true. No declaration at all also
    // gives true.
    return originalDeclaration == null || Arrays.stream(originalDeclaration.getXmlTag().getAttributes()).anyMatch(a -> !"src".equals(a.getName()) && !"keymaps-mode".equals(a.getName()));
  }

  @Override
  public @NotNull List<TocElement> getIndepthChildren(@Nullable ProductProfile caller) {
    // Takes the direct children of the cached model root and drops nodes that have no DOM element.
    return getRoot().getChildElementsAsList().stream()
        .map(child -> (TocElement) child.getDomElement())
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  @Override
  public @NotNull List<TocElement> getInDepthDescendants(@Nullable ProductProfile caller) {
    // Same mapping as getIndepthChildren, but over all descendants in the order the root lists
    // them.
    return getRoot().getDescendantElementsAsList().stream()
        .map(descendant -> (TocElement) descendant.getDomElement())
        .filter(Objects::nonNull)
        .collect(Collectors.toList());
  }

  public @Nullable ProductsSource getOriginalDeclaration() {
    HelpModule containingModule = getContainingModule();
    if (containingModule != null) {
      Ihp descriptor = containingModule.getDescriptor();
      if (descriptor != null) {
        // Finds the descriptor source whose src resolves to a profile equal to this one, which
        // means one with the same id.
        for (ProductsSource source : descriptor.getItems()) {
          if (this.equals(source.getSrc().getValue())) {
            return source;
          }
        }
      }
    }
    return null;
  }

  @Override
  public String getDescriptionForStructure() {
    return message("config.product.id", getProductName().getStringValue(), getId().getStringValue());
  }

  @Override
  public Icon getIconForStructure() {
    return getTreeIcon();
  }

  @Override
  public void dispose() {
    ROOTS.clear();
  }

  @Override
  public int indexSelf() {
    HelpModule module = getContainingModule();
    int index = 0;
    if (module != null) {
      // indexOf gives -1 when this profile is not in the module's list; the Math.max below turns
      // that, and the no-module case, into 0.
      index = module.productList().indexOf(this);
    }

    return Math.max(index, 0);
  }

  @Override
  public @NotNull Icon getCompletionIcon() {
    // The first call picks the icon from this profile's instance colour; with no colour assigned,
    // the error mark is used and then kept.
    if (icon == null) {
      InstanceColorStateManager colorManager = InstanceColorStateManager.Companion.getInstanceColorStateManager(getManager().getProject());
      InstanceColor color = colorManager.findInstanceColor(this);
      setIcon(color == null ?
          AllIcons.Nodes.ErrorMark :
          InstanceColor.Companion.iconByColor(color)
      );
    }

    return icon;
  }

  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  @Attribute("status")
  public abstract @NotNull VariableAwareAttributeValue<String> getStatus();

  @Override
  public void hide() {
    // Profiles cannot be hidden or drafted; callers must not invoke hide, unHide, makeDraft or
    // unDraft on them.
    throw new IllegalStateException("Not applicable to product profiles.");
  }

  @Override
  public void unHide() {
    throw new IllegalStateException("Not applicable to product profiles.");
  }

  @Override
  public void makeDraft() {
    throw new IllegalStateException("Not applicable to product profiles.");
  }

  @Override
  public void unDraft() {
    throw new IllegalStateException("Not applicable to product profiles.");
  }

  @Attribute("start-page")
  public abstract @NotNull VariableAwareAttributeValue<String> getStartPage();

  public void setStartPage(String startPage) {
    changeAttributeIfNeeded(this.getXmlTag(), "start-page", startPage);
  }

  @Override
  public @NotNull String getUniqueId() {
    return getId().getStringValue();
  }

  @Override
  public @NotNull String getDisplayName() {
    String treeNodeName = getTreeNodeName(true);
    // The id is read under a fast read action; a missing containing module is shown as "?".
    String id = fastReadActionIfNeeded(() -> getId().getStringValue());
    String moduleName = Optional.ofNullable(getContainingModule()).map(HelpSolutionComponent::getName).orElse("?");
    return message("config.product.profile.quick.tooltip", treeNodeName, id, moduleName);
  }

  @Override
  public @NotNull String getOwnerId() {
    return getId().getStringValue();
  }

  @Override
  public @NotNull List<String> getPublicationReferences() {
    return Arrays.asList("Map.jhm", "HelpTOC.json", "index.html", "config.json");
  }

  @Override
  public @NotNull String getName() {
    VariableAwareAttributeValue<String> productName = wrapperSlowOperationKnownIssue(this::getProductName);
    String name = productName.getStringValue();
    // A missing product name yields an empty string, never null.
    return name == null ? "" : name;
  }

  @Override
  public @Nullable ModelTagElement getRoot() {
    GenericAttributeValue<Object> id = wrapperSlowOperationKnownIssue(this::getId);
    // Keyed by this profile's own id; a profile without an id gets an uncached root from
    // getRoot(String).
    return getRoot(id.getStringValue());
  }

  @Override
  public @Nullable ModelTagElement getRoot(@Nullable String key) {
    HelpSolution helpSolution = getHelpSolution();
    // Without a help solution there is no cache manager to use, so no root is built.
    if (helpSolution == null) {
      return null;
    }

    if (key == null) {
      // A new, uncached element is built on every call here.
      return Utils.readActionIfNeeded(() -> new ModelTagElement(this, null, null, getXmlTag(), false));
    }

    CachedValuesManager manager = CachedValuesManager.getManager(helpSolution.getBaseComponent());
    // One cached value per key, kept until dispose() clears the map; a null key is built above
    // without caching, since ConcurrentHashMap rejects a null key.
    CachedValue<ModelTagElement> cachedValue = ROOTS.computeIfAbsent(key, localCondition -> manager.createCachedValue(() -> {
      ProductProfile profile = this;

      ModelTagElement root = Utils.readActionIfNeeded(() -> new ModelTagElement(profile, null, key, getXmlTag(), false));
      // The cached root is recomputed once any of the root's own cache dependencies change.
      return Result.create(root, root.getCacheDependencies());
    }));
    return cachedValue.getValue();
  }

  @Override
  public @NotNull Map<String, InterpolationVariable> getGlobalVariables() {
    // Cached on this element; the EVER_CHANGED dependency below discards the map after any PSI
    // change, so it is rebuilt on the next call.
    return CachedValuesManager.getManager(getHelpModule().getIdeaProject()).getCachedValue(this, () -> {
      TokenFilter filter = TokenFilter.from(getId().getStringValue(), null);

      final Map<String, InterpolationVariable> value = new HashMap<>();

      // Module variables go in first; the built-in ones added afterwards replace any module
      // variable of the same name, such as a module var named "instance".
      Vars variables = getContainingModule().getVariables();
      if (variables != null) {
        // Keeps a variable only when the token filter of its instance attribute intersects the
        // filter built from this profile's id.
        variables.getItems().stream().filter(var -> TokenFilter.from(var.getInstance().getStringValue(), getAliasContext()).intersects(filter))
            .forEach(var -> value.put(var.name(), new InterpolationVariable(var.name(), var.getValue().getStringValue(), GLOBAL, true)));
      }

      //instance is current product name
      addVariable(value, new InterpolationVariable(INSTANCE, getName(), GLOBAL, true));
      addVariable(value, new InterpolationVariable("instance-lowercase", getName().toLowerCase(), GLOBAL, true));
      addVariable(value, new InterpolationVariable("currentId", getId().getStringValue(), GLOBAL, false));

      //instance-state is instance status
      addVariable(value, new InterpolationVariable("instance-state", "", GLOBAL, false) {
        @Override
        public @NotNull String getRawValue(@NotNull HostElement context) {
          // The status is read each time the variable is resolved, not when the map is built.
          String status = getStatus().getStringValue();
          return status != null ? status : "release"; // fall back to "release" when no status is set
        }
      });

      // Resolves to the topic id of the element being rendered; unlike its neighbours it is built
      // without the GLOBAL scope argument.
      addVariable(value, new InterpolationVariable("thisTopic", "", false) {
        @Override
        public @NotNull String getRawValue(@NotNull HostElement context) {
          return context.getTopicId();
        }
      });

      // NUM resolves to the index number of the host element
      addVariable(value, new InterpolationVariable("NUM", "", GLOBAL, true) {
        @Override
        public @NotNull String getRawValue(@NotNull HostElement context) {
          // Resolves per host element, so each element gets its own index number.
          return context.getIndexNumber();
        }
      });

      addVariable(value, new InterpolationVariable("instance-version", "", GLOBAL, false) {
        @Override
        public @Nullable String getRawValue(@NotNull HostElement context) {
          // Read at resolve time; yields null when the profile has no declaration in its module's
          // descriptor.
          ProductsSource declaration = getOriginalDeclaration();
          return declaration == null ? null : declaration.getVersion().getStringValue();
        }
      });

      return Result.create(value, PsiModificationTracker.EVER_CHANGED);
    });
  }

  /**
   * A put, so a variable added later replaces an earlier one with the same name.
   */
  private static void addVariable(Map<String, InterpolationVariable> value, InterpolationVariable variable) {
    value.put(variable.getName(), variable);
  }

  @Override
  public @Nullable String getLocatorKey(@NotNull ModelTagElement element) {
    return element.getRawProperty("element-id");
  }

  @Override
  public @Nullable ModelRootOwner getOwnerOf(@NotNull ModelTagElement element) {
    // An element without an origin property belongs to this module; otherwise the module named by
    // origin is looked up in the solution.
    String origin = element.getRawProperty("origin");
    HelpModule fromModule = origin == null ? getHelpModule() : getHelpSolution().getHelpModuleByName(origin);
    // Stays with this profile when the module cannot be found, or when it is this module and
    // "from" equals this profile's name; otherwise the product whose id is "from" in that module
    // is returned.
    return fromModule == null || fromModule.equals(getHelpModule()) && getName().equals(element.getRawProperty("from")) ?
        this : fromModule.getProductById(element.getRawProperty("from"));
  }

  @Override
  public @Nullable HelpModule getHelpModule() {
    return getContainingModule();
  }

  @Override
  public DomItem.PublicationAccesMode getPublicationAccess() {
    return DomItem.PublicationAccesMode.Name;
  }

  @Required
  @Attribute("name")
  public abstract @NotNull VariableAwareAttributeValue<String> getProductName();

  @Override
  public @NotNull Icon getTreeIcon() {
    return getCompletionIcon();
  }

  @Override
  public @NotNull String getTreeNodeName(boolean forToc) {
    // Falls back to the unknown placeholder when the name attribute has no value.
    return Utils.unknownIfNull(fastReadActionIfNeeded(() -> getProductName().getValue()));
  }

  @Override
  public boolean isVisibleElement() {
    return false;
  }

  @Override
  public @NotNull String getQuickNavTooltip() {
    return message("config.product.profile.quick.tooltip", getId().getStringValue(), getProductName().getValue(), Utils.unknownIfNull(getContainingModule(), m -> m.getName()));
  }

  @Override
  public ProductProfile getParentProduct() {
    // A profile is the top of its own TOC, so it is its own parent product and has no parent TOC
    // element.
    return this;
  }

  @Override
  public @Nullable Article getBaseTopic() {
    return null;
  }

  @Override
  public String getCompletionTipToDisplay() {
    return message("config.product.profile.completion.tip", getProductName().getValue(), getContainingModule().getName());
  }

  /**
   * @deprecated {@link #getTocElementForTopic(String)}
   */
  @Deprecated
  public @Nullable TocElement getTocElementForTopic(@Nullable Article topic) {
    return topic == null ? null : getTocElementForTopic(topic.getId());
  }

  /**
   * Looks up for the first occurrence of the given topic ID in the current product profile TOC.
   */
  public @Nullable TocElement getTocElementForTopic(@Nullable String topicId) {
    // A null id matches nothing and returns null without walking the tree.
    if (topicId == null) {
      return null;
    }

    // Returns the first match in descendant order; later entries with the same topic are never
    // returned.
    for (TocElement toc : getInDepthDescendants(this)) {
      String topicName = toc.getTopic().getStringValue();
  
      if (topicName != null && topicName.equals(topicId)) {
        return toc;
      }
    }

    return null;
  }

  @Override
  public String toString() {
    // Both attributes are read inside a read action so toString can be called from any thread.
    return Utils.readActionIfNeeded(() -> getProductName() + " (" + getId() + ")");
  }

  @Override
  public boolean isLeaf() {
    return false;
  }

  @Override
  public TocElement getParentTocElement() {
    return null;
  }

  public @Nullable BuildProfiles getBuildProfile() {
    HelpModule thisModule = getHelpModule();
    // Without a containing module there are no build profiles to look up.
    if (thisModule==null) { return null; }
    return HelpModuleKt.getBuildProfiles(thisModule);
  }

  public boolean isCurrent() {
    // Compares with the solution's current product through equals, which means by id.
    return this.equals(getHelpSolution().getCurrentProduct());
  }

}
