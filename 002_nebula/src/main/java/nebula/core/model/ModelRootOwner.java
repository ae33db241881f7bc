package nebula.core.model;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.xml.XmlEntityRef;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagChild;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import nebula.core.config.descriptor.DefaultProperty;
import nebula.core.config.descriptor.DescriptorSearch;
import nebula.core.config.descriptor.Ihp;
import nebula.core.config.descriptor.IhpModelOwner;
import nebula.core.config.product.ProductProfile;
import nebula.core.config.variables.Variable;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.core.project.PathRequirement;
import nebula.util.HostElement;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An object that owns a model tree. The object provides a way to access
 * its associated model file; The object does not keep the tree itself,
 * instead the tree is computed on demand and cached in the solution's data cache
 * under a key derived from the container file.
 */
public abstract class ModelRootOwner<R extends ModelTagElement> extends UserDataHolderBase {
    public static final Key<String> NOT_REALLY_A_KEY = Key.create("nebula.dummy.container.identifier");
    private static final Logger LOG = Logger.getInstance(ModelRootOwner.class);
    protected final HelpModule module;
    protected final HelpSolution solution;
    /**
     * The name of the model file, computed lazily.
     */
    private final NonNullNebulaLazy<@NotNull String> fileName;
    /**
     * The container file is the quasi-identifier for the modelroot currently
     */
    @NotNull
    private final Computable<? extends VirtualFile> containerFile;
    private final XmlTagFilter filter;
    private VirtualFile trueFile;

    public ModelRootOwner(@NotNull HelpModule helpModule, @NotNull String fileName, Set<PathRequirement> pathRequirement) {
        this(helpModule, fileName, pathRequirement, null);
    }

    protected ModelRootOwner(@NotNull HelpModule helpModule, @NotNull Computable<String> fileName, @NotNull Computable<? extends VirtualFile> containerFile,
                             @Nullable XmlTagFilter filter) {
        this.module = helpModule;
        this.solution = helpModule.getSolution();
        // The name supplier runs at most once, on the first getName call, not during construction.
        this.fileName = new NonNullNebulaLazy<>(() -> fileName.compute());
        this.containerFile = containerFile;
        this.filter = filter;
    }

    public ModelRootOwner(@NotNull HelpModule helpModule, @NotNull String fileName) {
        // By default the file is searched only under the module's own root.
        this(helpModule, fileName, Collections.singleton(PathRequirement.of(helpModule.getRoot())));
    }

    protected ModelRootOwner(@NotNull HelpModule helpModule, @NotNull Computable<String> fileName, @NotNull Computable<? extends VirtualFile> containerFile) {
        this(helpModule, fileName, containerFile, null);
    }

    protected ModelRootOwner(@NotNull HelpModule helpModule, @NotNull String fileName, Set<PathRequirement> pathRequirement,
                             @Nullable XmlTagFilter filter) {
        // The container file resolves the name through the module under the given path
        // requirements and falls back to an empty descriptor file when nothing matches, so the
        // supplier itself never yields null.
        this(helpModule, () -> fileName,
                () -> {
                    var file = helpModule.findFile(fileName, pathRequirement);
                    if (file != null) return file;

                    return DescriptorSearch.createEmptyDescriptorFile();
                },
                filter);

    }

    /**
     * The solution that contains this descriptor.
     *
     * @return the {@link HelpSolution} used by this descriptor.
     */
    @NotNull
    public final HelpSolution getHelpSolution() {
        return this.solution;
    }

    /**
     * The module that contains this descriptor.
     *
     * @return the descriptor's {@link HelpModule}
     */
    @NotNull
    public final HelpModule getHelpModule() {
        return this.module;
    }


    @NotNull
    public String getName() {
        return fileName.getValue();
    }

    @Nullable
    protected XmlTag getRootTag() {
        var pf = getPsiFile();
        return pf instanceof XmlFile ? ((XmlFile) pf).getRootTag() : null;
    }

    /**
     * Returns the file that this ModelRootOwner context refers to
     */
    public PsiFile getPsiFile() {
        return PsiManager.getInstance(solution.getIdeaProject()).findFile(getContainerFile());
    }

    /**
     * Builds the data cache key for the model root of this owner.
     *
     * @param key A key
     * @return A key specific for the container file and the given key
     */
    public final String createModelRootKey(@Nullable String key) {
        // The key is the container file path followed directly by the context key with no
        // separator, so a null key appends the text "null", and keys from different files stay
        // distinct only as far as their paths differ.
        return "stardust.model.root." + getContainerFile().getPath() + key;
    }

    /**
     * Returns the model tree element computed with a specific context.
     *
     * @param key a key that makes the tree unique in a solution.
     * @return the root element
     */
    @Nullable
    public R getRoot(@Nullable String key) {
        var strKey = createModelRootKey(key);

        // Synthetic roots bypass the data cache and are rebuilt on every call, so callers of such
        // owners must not rely on getting the same instance twice.
        if (isSynthetic()) {
            return ModelRootOwnerKt.computeRootWithErrors(this, key, strKey);
        }

        // The data cache stores the supplier's result under strKey, so all owners sharing a
        // container file path and key share one tree; the cast to R is unchecked and relies on the
        // tree built for this owner being of type R.
        return (R) solution.getDataCache().putData((Supplier<ModelTagElement>) () -> ModelRootOwnerKt.computeRootWithErrors(this, key, strKey), strKey);

    }

    /**
     * Synthetic model roots are computed on every request instead of being
     * stored in the solution's data cache.
     *
     * @return the synthetic flag
     */
    public boolean isSynthetic() {
        return false;
    }


    /**
     * Returns the model tree element computed without a context key.
     *
     * @return the root element
     */
    @Nullable
    public R getRoot() {
        return getRoot(null);
    }


    /**
     * For the given include element, returns the file associated with the include tag.
     * If no such file can be found <code>null</code> may be returned.
     *
     * @param element the include element
     * @return the file containing the resource pointed to by the include element, or
     * <code>null</code> if no such file can be found
     */
    @Nullable
    public ModelRootOwner<?> getIncludeSource(@NotNull XmlTag element) {
        // Base owners resolve no include sources; subclasses that support includes override these
        // three lookups.
        return null;
    }

    @Nullable
    public String getIncludeSourceKey(@NotNull XmlTag element) {
        return null;
    }

    @Nullable
    public String getIncludeElementKey(@NotNull XmlTag element) {
        return null;
    }

    @NotNull
    public Map<String, InterpolationVariable> getGlobalVariables() {
        var product = getHelpSolution().getCurrentProduct();
        // Without a current product the map is empty and immutable, so callers must not write into
        // it.
        return product == null ? Collections.emptyMap() : product.getOwner().getGlobalVariables();
    }

    public List<DefaultProperty> getDefaultProperties() {
        return Optional.ofNullable(getContainingModule())
                .map(HelpModule::getDescriptor)
                .map(Ihp::getDefaultProperties)
                .orElse(Collections.emptyList());
    }

    public List<DefaultProperty> getDefaultPropertiesFor(@NotNull ModelTagElement host) {
        var all = getDefaultProperties();
        // Matching is by exact element name, so properties for other element names are dropped;
        // with no containing module or descriptor the result is empty.
        return ContainerUtil.filter(all, dp -> host.getElementName().equals(dp.getElementName()));
    }

    @Nullable
    public VirtualFile getContainerFile() {
        // The cached file is recomputed when nothing has been resolved yet or when the cached file
        // carries NOT_REALLY_A_KEY, so a placeholder result is retried on every call until a real
        // file is found; a real file, once resolved, is kept for the life of this owner.
        if (trueFile == null || trueFile.getUserData(NOT_REALLY_A_KEY) != null)
            trueFile = containerFile.compute();

        return trueFile;
    }

    /**
     * Returns a collection of helpmodules that are specified by the <code>origin</code> attribute
     * on the model element given.
     *
     * @param element A base element
     * @return The list of origins
     */
    @NotNull
    public Collection<HelpModule> getSpecifiedOrigins(@NotNull ModelTagElement element) {
        return getSpecifiedOrigins(element.getBaseElement());
    }

    /**
     * Returns a collection of helpmodules that are specified by the <code>origin</code> attribute
     * on the model element given.
     *
     * @param element A model base tag
     * @return The list of origins
     */
    @NotNull
    public Collection<HelpModule> getSpecifiedOrigins(@NotNull XmlTag element) {
        var result = new ArrayList<HelpModule>();
        var solution = getHelpSolution();

        // Give preference to an attribute
        String hardOrigin = element.getAttributeValue("origin");
        // An explicit origin attribute comes first; a name that matches no module adds nothing,
        // and the current product module is always appended after it when present.
        if (hardOrigin != null)
            ContainerUtil.addIfNotNull(result, solution.getHelpModuleByName(hardOrigin));
        // Then fallback to the current product module
        ContainerUtil.addIfNotNull(result, solution.getCurrentProductModule());

        return result;
    }

    @Nullable
    public HelpModule getHelpModuleForExplicitOrigin(@Nullable XmlTag element) {
        if (element == null)
            return null;
        var explicitOrigin = element.getAttributeValue("origin");
        return explicitOrigin == null ? null : getHelpSolution().getHelpModuleByName(explicitOrigin);
    }

    /**
     * Returns a collection of helpmodules from which the {@param element} was included
     *
     * @param element A base element
     * @return The list of inferred origins
     */
    @NotNull
    public Collection<HelpModule> getInferredOrigins(@NotNull ModelTagElement element) {
        return getInferredOrigins(element.getBaseElement());
    }

    /**
     * Returns a collection of helpmodules from which the element was included
     *
     * @param element A model base tag
     * @return The list of inferred origins
     */
    @NotNull
    public Collection<HelpModule> getInferredOrigins(@NotNull XmlTag element) {
        var result = new ArrayList<HelpModule>();
        var solution = getHelpSolution();

        // add the respective full product
        ContainerUtil.addIfNotNull(result, solution.getCurrentProductModule());

        // the host element
        ContainerUtil.addIfNotNull(result, solution.fromPsiElement(element));

        // maybe it's included
        String key = getIncludeSourceKey(element);
        if (key != null) {
            // When a current product exists, the origin of the matching table-of-contents entry
            // is added as a further inferred origin.
            var product = solution.getCurrentProduct();
            ModelTagElement tocRef = product == null ? null : product.findTocByTopic(key);
            if (tocRef != null) {
                ContainerUtil.addIfNotNull(result, solution.getHelpModuleByName(tocRef.getProperty("origin")));
            }
        }

        return result;
    }

    @Nullable
    public HelpModule getContainingModule() {
        return this.module;
    }

    @NotNull
    public Map<String, ElementProvider> getAdditionalElementProviders() {
        return Collections.emptyMap();
    }


    public <S extends XmlTagChild, T extends ModelBaseXmlElement<S>> T createModelElement(@NotNull S e,
                                                                                          @Nullable ModelTagElement parent,
                                                                                          @Nullable String product) {
        // A filter that rejects the child turns it into a placeholder before any type dispatch, so
        // rejected tags never become includes, provider elements or Ihp nodes.
        if (filter != null && !filter.accept(e)) {
            return (T) new ModelPlaceholderElement(parent, product, e);
        }

        if (e instanceof XmlText) {
            return (T) new ModelTextElement(parent, product, (XmlText) e);
        } else if (e instanceof XmlEntityRef) {
            return (T) new ModelEntityRefElement(parent, product, (XmlEntityRef) e);
        } else if (e instanceof XmlTag) {
            XmlTag tag = (XmlTag) e;
            String tagName = tag.getName();
            // Include tags are matched by name before the additional providers are consulted, so a
            // provider registered for "include" is never used.
            if ("include".equals(tagName)) {
                return (T) new ModelIncludeTagElement(this, parent, product, (XmlTag) e);
            }

            ElementProvider<S, T> provider = getAdditionalElementProviders().get(tagName);
            if (provider != null) {
                return provider.provide(this, parent, product, e);
            }

            // Every tag owned by an IhpModelOwner that no provider claims becomes an Ihp node,
            // whatever its name.
            if (this instanceof IhpModelOwner) {
                return (T) new Ihp(this, parent, product, tag);
            }

            return (T) new ModelTagElement(this, parent, product, tag);
        }


        // Children that are neither text, entity references nor tags become placeholders, so every
        // child yields some element.
        return (T) new ModelPlaceholderElement(parent, product, e);
    }

    @FunctionalInterface
    public interface ElementProvider<S extends XmlTagChild, T extends ModelBaseXmlElement<S>> {
        T provide(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull S element);
    }


    @ApiStatus.Internal
    @ApiStatus.Experimental
    public interface XmlTagFilter {

        /**
         * The result is a boxed Boolean, so a null answer fails with an exception when unboxed in
         * createModelElement.
         */
        Boolean accept(PsiElement element);

    }

    public static class InterpolationVariable implements Variable {
        final String name;
        final String value;
        final boolean overridable;
        final Scope scope;

        public InterpolationVariable(String name, String value, boolean overridable) {
            // Variables built without an explicit scope are LOCAL.
            this(name, value, Scope.LOCAL, overridable);
        }

        public InterpolationVariable(String name, String value, Scope scope, boolean overridable) {
            this.name = name;
            this.value = value;
            this.overridable = overridable;
            this.scope = scope;
        }

        public Scope getScope() {
            return scope;
        }

        @NotNull
        public String getName() {
            return name;
        }

        public boolean isOverridable() {
            return overridable;
        }

        @Nullable
        public String getRawValue(@NotNull HostElement context) {
            return value;
        }

        @Override
        @NotNull
        public String name() {
            return name;
        }

        @Override
        public @Nullable String value() {
            return value;
        }

        public enum Scope {
            GLOBAL,
            LOCAL,
            ALL,
            NONE
        }
    }
}
