package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Map;

import nebula.core.model.IdGenerator;
import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IhpModelOwner extends ModelRootOwner<Ihp> {

    /**
     * Maps each descriptor tag name to the factory that builds its model element. Map.ofEntries
     * rejects duplicate keys at class init, so adding a second entry for an existing tag fails on
     * load.
     */
    private static final Map<String, ElementProvider> CLASS_MAP = Map.ofEntries(
            Map.entry("instance", (ElementProvider<XmlTag, Product>) Product::new),
            Map.entry("ihp", (ElementProvider<XmlTag, Ihp>) Ihp::new),
            Map.entry("module", (ElementProvider<XmlTag, HelpModuleProperties>) HelpModuleProperties::new),
            Map.entry("images", (ElementProvider<XmlTag, Images>) Images::new),
            Map.entry("settings", (ElementProvider<XmlTag, Settings>) Settings::new),
            Map.entry("icon-cache", (ElementProvider<XmlTag, IconCache>) IconCache::new),
            Map.entry("video-cache", (ElementProvider<XmlTag, VideoCache>) VideoCache::new),
            Map.entry("keymap-cache", (ElementProvider<XmlTag, KeymapCache>) KeymapCache::new),
            Map.entry("propbundle-cache", (ElementProvider<XmlTag, PropBundleCache>) PropBundleCache::new),
            Map.entry("depends-on", (ElementProvider<XmlTag, HelpModuleDependency>) HelpModuleDependency::new),
            Map.entry("snippets", (ElementProvider<XmlTag, Snippets>) Snippets::new),
            Map.entry("topics", (ElementProvider<XmlTag, Topics>) Topics::new),
            Map.entry("build-config", BuildConfigurationSource.FACTORY),
            Map.entry("api-specifications", OpenApi.FACTORY),
            Map.entry("instance-groups", InstanceGroupsDescriptorEntry.FACTORY)
    );

    @NonNls
    public static final String ID_GENERATOR_METHOD = "id-generator-method";
    @NonNls
    public static final String DISABLE_WEB_NAME_PREPROCESSING = "disable-web-name-preprocessing";
    @NonNls
    public static final String SMART_IGNORE_VARS = "smart-ignore-vars";

    @NonNls
    public static final String PROJECT_IHP = "project.ihp";
    @NonNls
    public static final String WRITERSIDE_CFG = "writerside.cfg";

    /**
     * All filenames which can be used as <code>ihp</code> configuration descriptors (root elements).
     */
    public static final List<String> DESCRIPTOR_FILENAMES = List.of(WRITERSIDE_CFG, PROJECT_IHP);

    /**
     * Creates entity based on filename of the <code>descriptor</code> and its parental {@link HelpModule}.
     *
     * @param helpModule helpModule in which the searched filename was found.
     */
    public IhpModelOwner(@NotNull final HelpModule helpModule) {
        // The search over the module root decides which descriptor filename and file this owner is
        // bound to.
        this(new DescriptorSearch(helpModule.getRoot()), helpModule);
    }

    /**
     * Creates entity based on filename of the <code>descriptor</code> and its parental {@link HelpModule}.
     *
     * @param search     searched instance of the <code>descriptor</code>, may be <b>reference</b>
     * @param helpModule in which the searched filename was found.
     */
    protected IhpModelOwner(@NotNull DescriptorSearch search, @NotNull final HelpModule helpModule) {
        // Filename and file are passed as method references, so the base class reads them from the
        // search when asked.
        super(helpModule, search::getFilename, search::getVirtualFile);
    }


    @Override
    @NotNull
    public Map<String, ElementProvider> getAdditionalElementProviders() {
        return CLASS_MAP;
    }


    /**
     * Get an instance declaration (an entry referencing <code>*.tree</code> file) with the specified <code>id</code>, if
     * exist.
     *
     * @param id id of the required instance
     * @return the instance entry element, or <b>null</b> if not found.
     */
    @Nullable
    public ModelTagElement getProductDeclaration(@NotNull String id) {
        // Instances are declared by their tree file, so id "main" matches an instance whose src is
        // exactly "main.tree"; the comparison is case-sensitive and no path part is stripped.
        final var searchString = id + ".tree";

        // The root is absent when no descriptor could be read; the lookup then yields null.
        var root = getRoot();
        // Only the first matching instance among all descendants is returned, even if several
        // share the same src.
        return root != null
                ? ContainerUtil.find(root.getDescendantElementsByName("instance"), element -> searchString.equals(element.getProperty("src")))
                : null;
    }


    /**
     * Retrieve instance of {@link IdGenerator} configured for this descriptor (see the {@value ID_GENERATOR_METHOD} option
     * under the root).
     *
     * @return instance of configured generator for section IDs
     */
    @NotNull
    public IdGenerator getIdGenerator() {
        // Reading of the option and its default live in the Kotlin helper.
        return IhpModelOwnerKt.getIdGeneratorKt(this);
    }


    /**
     * <code>true</code> in case web name preprocessing has been disabled (<code>disable-web-name-preprocessing</code> option).
     *
     * @return web name preprocessing status
     */
    public boolean isWebNamePreprocessingDisabled() {
        // Delegates to the Kotlin helper, which reads the option from this owner.
        return IhpModelOwnerKt.getWebNamePreprocessingDisabled(this);
    }


    /**
     * Gets status of the smart ignore vars mode which can be enabled by the root's {@value SMART_IGNORE_VARS} option.
     *
     * @return mode flag - in case enabled will return true
     */
    public boolean isSmartIgnoreVarsModeEnabled() {
        // Delegates to the Kotlin helper, which reads the option from this owner.
        return IhpModelOwnerKt.getSmartIgnoreVarsEnabled(this);
    }
}
