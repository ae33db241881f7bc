/*
 * Wraps an instance tag of the build script and derives product-level flags from its Artifact
 * children. Each flag method rebuilds the artifact list and then tests the matching Artifact flag
 * across it.
 */
package nebula.core.config.buildscript;

import com.intellij.psi.xml.XmlTag;

import java.util.List;
import java.util.stream.Collectors;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProductScript extends ModelTagElement {
  public ProductScript(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  @NotNull
  public List<Artifact> getArtifacts() {
    // Only direct children count, so artifacts nested deeper are skipped. A new list is built on
    // every call.
    return getChildElementsAsList().stream()
                                   .filter(it -> it instanceof Artifact)
                                   .map(it -> (Artifact)it)
                                   .collect(Collectors.toList());
  }

  public boolean hasPdfSource() {
    // True as soon as one artifact has the flag. A product with no artifacts gives false, because
    // anyMatch on an empty stream is false.
    return getArtifacts().stream().anyMatch(Artifact::hasPdfSource);
  }

  public boolean hasFormattedZip() {
    return getArtifacts().stream().anyMatch(Artifact::hasFormattedZip);
  }
  /**
   * This property determines if zipped HTML contains images (when formatted ZIP is enabled)
   * Default is true (images are zipped separately)
   * 
   * @see nebula.core.config.buildscript.Artifact#hasSingleArchiveWithImages()
   */
  public boolean hasSeparateImagesZip() {
    // noneMatch is true on an empty stream, so a product without artifacts reports separate
    // images. For example, two artifacts with universal-zip set to true and false give one match,
    // so the result is false.
    return getArtifacts().stream().noneMatch(Artifact::hasSingleArchiveWithImages);
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitProductScript(this);
  }
}
