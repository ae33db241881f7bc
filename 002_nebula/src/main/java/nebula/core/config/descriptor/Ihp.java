/*
 * Wraps the root ihp tag of a help module descriptor and offers typed lookups over its element
 * tree. Products are taken from direct children, while images, OpenAPI, instance groups, topics,
 * snippets and settings are taken from all descendants. Module name and dependencies come from the
 * first HelpModuleProperties child. Default properties are derived from default-property tags
 * under the first Settings element and are read through a NonNullNebulaLazy holder.
 */
package nebula.core.config.descriptor;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.writerside.nebula.util.NonNullNebulaLazy;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;
import nebula.core.project.HelpModule;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Ihp extends ModelTagElement {
  @NonNls public static final String IHP = "ihp";
  @NonNls public static final String VERSION = "version";
  @NonNls public static final String WEB_PATH = "web-path";
  /**
   * Holds computeDefaultProperties as its computation, and getDefaultProperties reads its value
   * only through this holder.
   */
  private final NonNullNebulaLazy<@NotNull List<DefaultProperty>> myDefaultProperties = new NonNullNebulaLazy<>(this::computeDefaultProperties);

  public Ihp(@NotNull ModelRootOwner owner, 
             @Nullable ModelTagElement parent, 
             @Nullable String product, 
             @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @NotNull
  public List<Product> getProducts() {
    // Scans only direct children. Stream.toList returns an unmodifiable list, unlike the
    // Collectors.toList used by getImages, which gives no such guarantee.
    return getChildElementsAsList().stream().filter(it -> it instanceof Product)
                                   .map(it -> (Product)it)
                                   .toList();
  }

  @Nullable
  public String getModuleName() {
    HelpModuleProperties properties = getProperties();
    // Null only when there is no module child. Otherwise the name comes from
    // HelpModuleProperties.getName, which is declared non-null.
    return properties == null ? null : properties.getName();
  }

  @NotNull
  public List<HelpModule> getDependsOnModules() {
    HelpModuleProperties properties = getProperties();
    if (properties == null) return Collections.emptyList();
    // Maps each dependency to its HelpModule, keeping the dependency order. The result is an empty
    // list when there is no module child.
    return ContainerUtil.map(properties.getDependencies(), it -> it.getHelpModule());
  }

  @Nullable
  private HelpModuleProperties getProperties() {
    List<HelpModuleProperties> properties = getChildren(HelpModuleProperties.class);
    // When several module children exist, only the first is used and the rest are ignored.
    return properties.isEmpty() ? null : properties.get(0);
  }

  @NotNull
  public List<Images> getImages() {
    // Searches all descendants, so images tags nested at any depth are included.
    return getDescendantElementsAsList().stream().filter(it -> it instanceof Images)
                                         .map(it -> (Images)it)
                                         .collect(Collectors.toList());
  }

  public List<OpenApi> getOpenApi() {
    return getDescendantElementsAsList().stream().filter(it -> it instanceof OpenApi)
                                            .map(it -> (OpenApi)it)
                                            .collect(Collectors.toList());
  }

  public List<InstanceGroupsDescriptorEntry> getInstanceGroups() {
    return getDescendantElementsAsList().stream().filter(it -> it instanceof InstanceGroupsDescriptorEntry)
                                            .map(it -> (InstanceGroupsDescriptorEntry)it)
                                            .toList();
  }

  @NotNull
  public List<Topics> getTopics() {
    return getDescendantElementsAsList().stream().filter(it -> it instanceof Topics)
                                         .map(it -> (Topics)it)
                                         .collect(Collectors.toList());
  }

  @Nullable
  public String getCustomBuildConfigurationFolder() {
    // tryCast gives null for elements of other types, and both filters drop nulls. The result is
    // therefore the first non-null folder name, in the order getDescendantElementsAsList yields,
    // or null if there is none.
    return getDescendantElementsAsList().stream().map(it -> ObjectUtils.tryCast(it, BuildConfigurationSource.class))
                                        .filter(Objects::nonNull)
                                        .map(it -> it.getConfigFolderName())
                                        .filter(Objects::nonNull)
                                        .findFirst().orElse(null);
  }

  @Nullable
  public Images getImagesWithPublication() {
    // Picks the first images entry that carries a web-path property, or null if no entry has one.
    return ContainerUtil.find(getImages(), it -> it.hasProperty(WEB_PATH));
  }

  @Nullable
  public Snippets getSnippets() {
    // Only the first snippets element is returned, and any later ones are ignored.
    return getDescendantElementsAsList().stream().filter(it -> it instanceof Snippets)
                                         .map(it -> (Snippets)it)
                                         .findFirst().orElse(null);
  }

  @Nullable
  public Settings getSettings() {
    return getDescendantElementsAsList().stream().filter(it -> it instanceof Settings)
                                         .map(it -> (Settings) it)
                                         .findFirst().orElse(null);
  }

  @NotNull
  public List<DefaultProperty> getDefaultProperties() {
    return myDefaultProperties.getValue();
  }
  
  private List<DefaultProperty> computeDefaultProperties() {
    // Without a Settings element the stream is empty, which gives an empty list. Elements are
    // matched by tag name rather than by class. Any element that
    // DefaultProperty.fromModelTagElement turns into null is dropped, so three default-property
    // tags where one yields null give an unmodifiable list of two.
    return Optional.ofNullable(getSettings())
                   .map(ModelTagElement::getDescendantElementsAsList)
                   .orElse(Collections.emptyList())
                   .stream()
                   .filter(it -> "default-property".equals(it.getElementName()))
                   .map(DefaultProperty::fromModelTagElement)
                   .filter(Objects::nonNull)
                   .toList();
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitIhp(this);
  }
}
