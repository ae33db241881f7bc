/*
 * Owns the model tree built from build-script.xml for a help module. It registers extra element
 * providers so that artifact and instance tags become Artifact and ProductScript nodes, and it
 * lets callers look up a ProductScript by its id.
 */
package nebula.core.config.buildscript;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.project.HelpModule;
import nebula.core.project.HelpModuleKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("rawtypes")
public class BuildScript extends ModelRootOwner<ModelTagElement> {
  /**
   * Keys are tag names: the artifact tag maps to Artifact and the instance tag maps to
   * ProductScript. Map.ofEntries builds an unmodifiable map and throws at class initialisation if
   * a key is duplicated.
   */
  public static final Map<String, ElementProvider> CLASS_MAP = Map.<String, ElementProvider>ofEntries(
    Map.entry(Artifact.ARTIFACT, (ElementProvider<XmlTag, Artifact>)(owner, parent, product, baseElement) -> new Artifact(owner, parent, product, baseElement)),
    Map.entry("instance", (ElementProvider<XmlTag, ProductScript>)(owner, parent, product, baseElement) -> new ProductScript(owner, parent, product, baseElement))
  );

  @NonNls public static final String BUILD_SCRIPT_XML = "build-script.xml";

  public BuildScript(@NotNull HelpModule helpModule) {
    // The file search is wrapped in a supplier, so it runs whenever the superclass invokes it
    // rather than during this constructor.
    super(helpModule,
          //tree root
          () -> BUILD_SCRIPT_XML,
          //tree root file
          () -> HelpModuleKt.searchBuildConfigurationFile(helpModule, BUILD_SCRIPT_XML));
  }

  @NotNull
  @Override
  public Map<String, ElementProvider> getAdditionalElementProviders() {
    return CLASS_MAP;
  }

  @Nullable
  public ProductScript getProductScript(@NotNull String productKey) {
    ModelTagElement root = getRoot();
    // With no root there is nothing to search, so the lookup gives null.
    if (root == null) return null;
    // Walks all descendants, not only direct children, and returns the first ProductScript whose
    // id equals productKey. When ids repeat, the earlier one in list order wins. The cast cannot
    // fail because the predicate already requires ProductScript.
    return (ProductScript) ContainerUtil.find(root.getDescendantElementsAsList(),
                                              it -> it instanceof ProductScript && productKey.equals(it.getId()));
  }
}
