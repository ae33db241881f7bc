/*
 * Wraps an artifact tag of the build script model and reads its flags and product list from tag
 * properties. Each boolean accessor is true only when its property value is exactly "true",
 * compared case-sensitively.
 */
package nebula.core.config.buildscript;

import com.intellij.psi.xml.XmlTag;

import nebula.core.model.ModelRootOwner;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelVisitor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Artifact extends ModelTagElement {
  @NonNls public static final String ARTIFACT = "artifact";

  public Artifact(@NotNull ModelRootOwner owner, @Nullable ModelTagElement parent, @Nullable String product, @NotNull XmlTag baseElement) {
    super(owner, parent, product, baseElement);
  }

  public boolean hasPdfSource() {
    // If getProperty returns null, "true".equals gives false rather than throwing, and a value
    // such as "True" also counts as false.
    return "true".equals(getProperty("pdf-source"));
  }

  public boolean hasFormattedZip() {
    return "true".equals(getProperty("formatted-zip"));
  }

  /**
    This property determines if formatted zip contains only 1 (universal) file.
    Default is false
   */
  public boolean hasSingleArchiveWithImages() {
    return "true".equals(getProperty("universal-zip"));
  }
  
  @Nullable
  public String getHelpIdProducts() {
    // Returns the raw "of" value as stored, or null, with no splitting into separate entries here.
    return getProperty("of");
  }

  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitArtifact(this);
  }
}
