/*
 * Wraps one node of a topic's PSI XML tree as a model node that knows its owner, its parent and
 * the product it is filtered for. The constructor holds the node through a soft reference and,
 * once the document is committed, through a smart pointer, which getBaseElement then prefers.
 * Interpolation variables flow down the tree: each node caches its parent's merged map overlaid
 * with the variables it declares itself. interpolateString resolves "%" placeholders against that
 * map plus a lazily built host element giving the topic id and index. Cached values are
 * invalidated when the owner file, this node's file or the PSI node changes.
 */
package stardust.project.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;
import com.intellij.writerside.nebula.util.NullableNebulaLazy;

import java.lang.ref.SoftReference;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner.InterpolationVariable;
import nebula.core.model.ModelRootOwner.InterpolationVariable.Scope;
import nebula.util.HostElement;
import nebula.util.InterpolationResult;
import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;
import nebula.util.VariableUtilsKt;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.TestOnly;

import stardust.project.HelpModule;
import stardust.util.Utils;

public abstract class ModelBaseElement<T extends XmlTagChild> extends UserDataHolderBase
    implements Disposable {

  protected final boolean selfTracking;
  protected final SmartPointerManager pointerManager;
  protected final TokenFilter myProductFilter;
  protected final CachedValuesManager cacheManager;
  protected final NullableNebulaLazy<@Nullable TokenFilterAliasContext> aliasContextLazyValue;
  /**
   * Holds the PSI node until a smart pointer replaces it, and stays the only handle when no cached
   * document exists; it is cleared if the node turns out invalid.
   */
  private final SoftReference<T> backupElement;
  protected final NonNullNebulaLazy<@NotNull HostElement> hostElementLazyValue;
  protected ModelRootOwner owner;
  protected String product;
  protected ModelTagElement parent;
  /**
   * Null until the committed-document callback succeeds, so getBaseElement falls back to
   * backupElement meanwhile.
   */
  private SmartPsiElementPointer<T> baseElement;
  /**
   * A provider rather than a value; getContextVariables evaluates it through cacheManager and
   * keeps the result under VARS_KEY.
   */
  protected final CachedValueProvider<Map<String, InterpolationVariable>> contextVariables;

  ModelBaseElement(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent,
      @Nullable String product, @NotNull T baseElement, boolean selfTracking) {
    this.parent = parent;
    this.product = product;
    this.owner = owner;
    this.selfTracking = selfTracking;
    cacheManager = CachedValuesManager.getManager(owner.getHelpSolution().getIdeaProject());
    myProductFilter = TokenFilter.from(product, null);
    pointerManager = SmartPointerManager.getInstance(owner.getHelpSolution().getIdeaProject());
    PsiDocumentManager documentManager = PsiDocumentManager.getInstance(baseElement.getProject());
    PsiFile containingFile = baseElement.getContainingFile();
    this.backupElement = new SoftReference<>(baseElement);

    // Only a document already loaded in memory is used; with no cached document the smart pointer
    // is never created.
    Document document = documentManager.getCachedDocument(containingFile.getOriginalFile());
    if (document != null) {
      // performForCommittedDocument runs the callback once pending text changes are committed to
      // PSI, so the pointer targets a tree that matches the text.
      documentManager.performForCommittedDocument(document, () -> {
        T element = backupElement.get();
        //element can be invalidated and respectively its containing file == null
        if (element == null || !element.isValid() || element.getContainingFile() == null) {
          backupElement.clear();
        } else {
          this.baseElement = pointerManager.createSmartPsiElementPointer(backupElement.get());
        }
      });
    }

    this.contextVariables = () -> {
      Map<String, InterpolationVariable> elementVariables = getElementVariables();
      Map<String, InterpolationVariable> parentVariables = getParentContextVariables(owner, parent);

      // With nothing declared here, the parent's map is reused without a copy.
      if (elementVariables.isEmpty()) {
        return CachedValueProvider.Result.create(parentVariables, getCacheDependencies());
      }

      // Copies the parent map so the overlay never changes the parent's cached map.
      HashMap<String, InterpolationVariable> result = new HashMap<>(parentVariables);
      elementVariables.values().forEach(
          variable -> {
            // A declared variable wins when nothing of that name is inherited, when the inherited
            // one may be overridden here, or when the declared one is itself non-overridable.
            // Example: an inherited overridable global "x" in an included node survives an
            // overridable local "x" but is replaced by a non-overridable one.
            if (!result.containsKey(
                variable.getName()) || canBeOverridden(result.get(variable.getName()))
                || !variable.isOverridable()) {
              result.put(variable.getName(), variable);
            }
          });

      return CachedValueProvider.Result.create(result, getCacheDependencies());
    };

    // Built once on first use: the topic id is the owner name without extension, so "intro.topic"
    // gives "intro"; the index is the count of same-named preceding siblings for tags and empty
    // for other nodes.
    hostElementLazyValue = new NonNullNebulaLazy<>(
        () -> new HostElement() {
          @Override
          public @NotNull String getTopicId() {
            return Objects.requireNonNull(
                FilenameUtils.removeExtension(ModelBaseElement.this.getOwner().getName()));
          }

          @Override
          public @NotNull String getIndexNumber() {
            return ModelBaseElement.this instanceof ModelTagElement
                ? Objects.requireNonNull(
                    String.valueOf(countPrecedingSiblingsOfTheSameType(
                        (ModelTagElement) ModelBaseElement.this)))
                : "";
          }
        });
    // Resolved on first use from the owner's help module; null when the owner has no module.
    this.aliasContextLazyValue = new NullableNebulaLazy<>(() -> {
      HelpModule helpModule = owner.getHelpModule();
      return helpModule != null ? helpModule.getAliasContext() : null;
    });
  }

  /**
   * Calculates an index number of given element by counting preceding siblings of the same type. In abstract example,<br> `<A> <B/> <A/> </A>` - last tag is considered as 0th A tag despite it is
   * actually the 1st `A` tag in the XML document.
   *
   * @param element target element for which order index should be calculated
   * @return order index, isn't less than zero
   */
  private static int countPrecedingSiblingsOfTheSameType(@NotNull ModelTagElement element) {
    ModelTagElement parent = element.getParent();
    // A root tag has no siblings, so its index is 0.
    if (parent == null) {
      return 0;
    }

    String elementName = element.getName();
    int result = 0;

    // Counting stops at the element itself by identity. For children A, B, A(target) the first A
    // counts, B is skipped, and the loop breaks at the target, giving 1.
    for (ModelBaseElement<?> next : parent.getChildren()) {
      if (next == element) {
        break;
      }

      if (next instanceof ModelTagElement
          && elementName.equals(((ModelTagElement) next).getName())
      ) {
        result++;
      }
    }

    return result;
  }

  /**
   * Variables which are defined in the base tag are available only for this node and its
   * children.
   *
   * @return variables which are defined in base tag
   */
  protected @NotNull Map<@NotNull String, @NotNull InterpolationVariable> getElementVariables() {
    // An invalid node declares nothing, so its context equals the inherited one.
    if (!isValid()) {
      return Collections.emptyMap();
    }

    return VariableUtilsKt.getBaseVariables(getBaseElement(), myProductFilter, getAliasContext());
  }

  /**
   * Top-level nodes inherit the owner's global variables and other nodes inherit their parent's
   * context. Under an include tag, local overridable variables are rewritten as non-overridable,
   * so overridable declarations in the included content cannot replace values set at the include.
   */
  private static @NotNull Map<String, InterpolationVariable> getParentContextVariables(
      @NotNull ModelRootOwner owner, @Nullable ModelTagElement parent) {
    if (parent == null) {
      return owner.getGlobalVariables();
    }

    if (parent instanceof ModelIncludeTagElement) {
      Map<String, InterpolationVariable> includeVars = ((ModelIncludeTagElement) parent).getContextVariables();

      // When nothing needs rewriting, the include's map is returned as is, avoiding a copy.
      if (!ContainerUtil.exists(includeVars.values(), ModelBaseElement::isLocalOverridable)) {
        return includeVars;
      }

      return includeVars.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> {
        InterpolationVariable v = e.getValue();
        if (isLocalOverridable(v)) {
          return new InterpolationVariable(v.getName(), v.value(), false);
        }
        return v;
      }));
    }

    return parent.getContextVariables();
  }

  private static boolean isLocalOverridable(
      @NotNull InterpolationVariable variable) {
    return variable.isOverridable()
        && variable.getScope() == Scope.LOCAL;
  }

  private boolean canBeOverridden(@NotNull InterpolationVariable variable) {
    if (!variable.isOverridable()) {
      return false;
    }

    // Overridable non-global variables can always be replaced; overridable globals only in nodes
    // that are not included from another file.
    return variable.getScope() != Scope.GLOBAL || !isIncluded();
  }

  /**
   * Merges variables from the parent context with the variables of the base tag.
   *
   * @return variables which are defined in the parent context plus in the base tag
   */
  public @NotNull Map<@NotNull String, @NotNull InterpolationVariable> getContextVariables() {
    // The cached map lives on this holder and is recomputed when any object from
    // getCacheDependencies changes.
    return cacheManager.getCachedValue(this, ModelTagElement.VARS_KEY, contextVariables, false);
  }

  @Override
  public void dispose() {
    pointerManager.removePointer(baseElement);
    backupElement.clear();
  }

  /**
   * Builds an ID from the precise XML tag hash code.
   *
   * @return unique ID, isn't null
   */
  public @NotNull String getId() {
    // Follows the PSI node's hashCode, so it matches hashCode while the node is reachable.
    return Objects.requireNonNull(String.valueOf(getBaseElement().hashCode()));
  }

  public final String interpolateString(@Nullable String string) {
    return interpolateString(string, null);
  }

  public final String interpolateString(@Nullable String string, @Nullable String type) {
    // Null and strings without "%" hold no placeholder and skip the variable lookup.
    if (string == null || !string.contains("%")) {
      return string;
    }

    // The host element is handed over as a supplier, so it is not built here.
    InterpolationResult interpolated =
        VariableUtilsKt.interpolateStringVariables(string, type, Scope.ALL,
            getHostSupplier(),
            getContextVariables());
    return interpolated.getValue();
  }

  @Override
  public int hashCode() {
    T baseElement = getBaseElement();
    // Once the node is gone the hash falls back to the filter, the reference object and the
    // product, so it differs from the live value.
    return baseElement == null ? Objects.hash(myProductFilter, backupElement, product)
        : baseElement.hashCode();
  }

  public final @Nullable ModelTagElement getParent() {
    return parent;
  }

  /**
   * A tag with an "instance" attribute belongs only when that filter intersects this node's
   * product filter, both read with the same alias context. Non-tags and tags without the attribute
   * always belong; null never does.
   */
  final boolean belongsToProduct(@Nullable XmlTagChild what) {
    if (what == null) {
      return false;
    }

    if (what instanceof XmlTag) {
      TokenFilterAliasContext aliasContext = getAliasContext();
      String product = ((XmlTag) what).getAttributeValue("instance");
      if (product != null) {
        TokenFilter whatFilter = TokenFilter.from(product, aliasContext);
        TokenFilter myFilter = TokenFilter.from(this.product, aliasContext);
        return whatFilter.intersects(myFilter);
      }
    }

    return true;
  }

  public final @Nullable T getBaseElement() {
    // The smart pointer is preferred once created and yields null when its node is gone.
    return baseElement == null ? backupElement.get() : baseElement.getElement();
  }

  public final boolean isValid() {
    T baseElement = getBaseElement();
    return baseElement != null && baseElement.isValid();
  }

  public final @NotNull ModelRootOwner getOwner() {
    return owner;
  }

  public @NotNull List<? extends ModelBaseElement> getChildren() {
    return Collections.emptyList();
  }

  @Override
  public String toString() {
    T baseElement = getBaseElement();
    return baseElement == null ? super.toString() : baseElement.getText();
  }

  public abstract @NotNull String getTextContent();

  public abstract @NotNull String getRawTextContent();

  public @NotNull String getName() {
    // The default name is the hash code as text.
    return Objects.requireNonNull(String.valueOf(hashCode()));
  }

  public final @Nullable VirtualFile getContainerFile() {
    if (!isValid()) {
      // Invalid nodes report the owner's file.
      return owner.getContainerFile();
    }

    VirtualFile container = getBaseElement().getContainingFile().getVirtualFile();
    // A PSI file without a virtual file also falls back to the owner's file.
    return container != null ? container : owner.getContainerFile();
  }

  public final @NotNull Object[] getCacheDependencies() {
    // Nulls are dropped, so a collected node leaves only the two files as dependencies.
    return Arrays.stream(new Object[]{owner.getContainerFile(), getContainerFile(), getBaseElement()})
        .filter(Objects::nonNull).toArray();
  }

  public boolean isIncluded() {
    VirtualFile ownerFileToCompare = getOwner().getContainerFile();
    // A node counts as included when, as Utils.retrieve reports it, the owner's file does not
    // match this node's file.
    return !Utils.retrieve(ownerFileToCompare, true, o -> o.equals(getContainerFile()));
  }

  public TokenFilterAliasContext getAliasContext() {
    return aliasContextLazyValue.getValue();
  }

  private Supplier<HostElement> getHostSupplier() {
    return () -> hostElementLazyValue.getValue();
  }

  @TestOnly
  public Supplier<HostElement> getHostSupplierForTest() {
    return getHostSupplier();
  }
}
