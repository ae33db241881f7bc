/*
 * Owns the model tree of one product profile file, names it by the file's base name, and resolves
 * it to a ProductProfile root through getRoot(productId). It registers element factories for
 * toc-element and instance-profile tags and builds a cached map of global interpolation variables
 * for the product. It also answers include questions: which attribute identifies an included
 * element, which owner an include reads from, and which help modules an element may come from.
 * Some variables compute their values from the HostElement each time they are read rather than
 * when the map is built.
 */
package nebula.core.config.product;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import nebula.core.model.ModelBaseElement;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpSolution;
import nebula.util.HostElement;

import org.apache.commons.io.FilenameUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductProfileModelOwner extends ModelRootOwner<ProductProfile> {
    private final String productId;

    public ProductProfileModelOwner(@NotNull HelpModule helpModule, @NotNull String fileName) {
        super(helpModule, fileName);
        // Keeps only the file name without directory or extension, so "docs/myproduct.tree" yields
        // "myproduct"; both the root lookup and the variable cache key depend on this value.
        this.productId = FilenameUtils.getBaseName(fileName);
    }

    /**
     * Maps tag names to element constructors; the raw ElementProvider value type lets factories
     * that produce different element classes share one map.
     */
    private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
            Map.entry(TocElement.TOC_ELEMENT, (ElementProvider<XmlTag, TocElement>) TocElement::new),
            Map.entry("instance-profile", (ElementProvider<XmlTag, ProductProfile>) ProductProfile::new)
    );

    @Override
    public @NotNull Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }

    @Override
    public @NotNull String getName() {
        var root = getRoot();
        // Falls back to "?" when no root resolves, so the result is never null as the annotation
        // requires.
        return root != null ? root.getName() : "?";
    }

    public String getId() {
        return productId;
    }

    @Override
    public @Nullable ProductProfile getRoot() {
        return getRoot(productId);
    }

    @Override
    public @NotNull Map<String, InterpolationVariable> getGlobalVariables() {
        var solution = getHelpSolution();
        // Appending the id gives each product its own entry in the solution-wide data cache.
        var key = solution.getDataCache().<Map<String, InterpolationVariable>>getUniqueKey("stardust.global.variables" + getId());

        // The supplier starts from the module's declared variables for this id and adds built-in
        // ones; because addVariable uses put, a built-in replaces any declared variable with the
        // same name. The instance and instance-lowercase values are taken from getName() when the
        // map is built.
        final var listOfComputedVariables = solution.getDataCache().<Map<String, InterpolationVariable>>putData(() -> {
            @NonNls var variables = getContainingModule().getVariables(getId());

            addVariable(variables, new InterpolationVariable("instance", getName(), InterpolationVariable.Scope.GLOBAL, true));
            addVariable(variables, new InterpolationVariable("instance-lowercase", getName().toLowerCase(), InterpolationVariable.Scope.GLOBAL, true));
            addVariable(variables, new InterpolationVariable("currentId", getId(), InterpolationVariable.Scope.GLOBAL, false));
            // thisTopic and NUM ignore their empty stored value and read the topic id or index
            // number from the context element each time they are resolved.
            addVariable(variables, new InterpolationVariable("thisTopic", "", false) {
                @Override
                public @NotNull String getRawValue(@NotNull HostElement context) {
                    return context.getTopicId();
                }
            });

            addVariable(variables, new InterpolationVariable("NUM", "", InterpolationVariable.Scope.GLOBAL, true) {
                @Override
                public @NotNull String getRawValue(@NotNull HostElement context) {
                    return context.getIndexNumber();
                }
            });

            addVariable(variables, new InterpolationVariable("instance-state", "", InterpolationVariable.Scope.GLOBAL, false) {
                @Override
                public @Nullable String getRawValue(@NotNull HostElement context) {
                    // Reads the status property when the variable is resolved, passing "release"
                    // as the default and also using it when no root exists.
                    var root = ProductProfileModelOwner.this.getRoot();
                    return root != null ? root.getRawProperty("status", "release") : "release";
                }
            });

            addVariable(variables, new InterpolationVariable("instance-version", "", InterpolationVariable.Scope.GLOBAL, false) {
                @Override
                public @Nullable String getRawValue(@NotNull HostElement context) {
                    // The version comes from the root's original declaration, not the root itself,
                    // and is empty when there is no root.
                    return ProductProfileModelOwner.this.getRoot() != null
                            ? ProductProfileModelOwner.this.getRoot().getOriginalDeclaration().getRawProperty("version")
                            : "";
                }
            });

            return variables;
        }, key);

        return listOfComputedVariables;
    }

    private static void addVariable(@NonNls Map<String, InterpolationVariable> variables, InterpolationVariable variable) {
        variables.put(variable.getName(), variable);
    }

    @Override
    public @Nullable String getIncludeElementKey(@NotNull XmlTag element) {
        return element.getAttributeValue("element-id");
    }

    @Override
    public @Nullable ModelRootOwner<?> getIncludeSource(@NotNull XmlTag element) {
        // An explicit origin attribute selects a module by name; without it the module that
        // contains the element is used.
        String origin = element.getAttributeValue("origin");
        @Nullable HelpModule helpModule;

        if (origin == null) {
            helpModule = getHelpSolution().fromPsiElement(element);
        } else {
            helpModule = getHelpSolution().getHelpModuleByName(origin);
        }

        if (helpModule == null) {
            return null;
        }

        String from = element.getAttributeValue("from");

        // An include from this same module whose from value equals the root's display name
        // resolves to this owner. Note that the comparison uses getName(), not the file-based id.
        if (helpModule.equals(getHelpModule()) && getName().equals(from)) {
            return this;
        }

        // Otherwise the product named by from is looked up in the chosen module, giving null when
        // it is not found.
        return (ModelRootOwner<?>) Optional.ofNullable(helpModule.getProductByFilename(from)).map(ModelBaseElement::getOwner).orElse(null);
    }

    @Override
    public @Nullable String getIncludeSourceKey(@NotNull XmlTag element) {
        // Only include tags have a source key, taken from their from attribute; any other tag
        // yields null.
        return element.getName().equals("include") ? element.getAttributeValue("from") : null;
    }

    @Override
    public @NotNull Collection<HelpModule> getInferredOrigins(@NotNull XmlTag element) {
        // Collects at most two modules: the one containing the element, then the origin of the
        // current product's TOC entry whose topic matches the element's id attribute. Null lookups
        // are skipped.
        final List<HelpModule> result = new ArrayList<>();
        HelpSolution helpSolution = getHelpSolution();

        ContainerUtil.addIfNotNull(result, helpSolution.fromPsiElement(element));

        var product = helpSolution.getCurrentProduct();
        final ModelTagElement tocEntry = product == null ? null : product.findTocByTopic(element.getAttributeValue("id"));
        if (tocEntry != null) {
            ContainerUtil.addIfNotNull(result, helpSolution.getHelpModuleByName(tocEntry.getProperty("origin")));
        }
        return result;
    }
}
