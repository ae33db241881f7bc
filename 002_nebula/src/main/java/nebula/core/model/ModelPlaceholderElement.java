/*
 * A text node that contributes no text: every text accessor returns an empty string, whatever the
 * scope or caps modifier, and visitors dispatch to visitPlaceholderElement. It takes its owner
 * from the parent tag.
 */
package nebula.core.model;

import com.intellij.psi.xml.XmlTagChild;

import nebula.util.CapsUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelPlaceholderElement extends ModelBaseXmlElement<XmlTagChild> implements ModelTextRepresentation {

  ModelPlaceholderElement(@NotNull ModelTagElement parent, @Nullable String product, @NotNull XmlTagChild baseElement) {
    super(parent.owner, parent, product, baseElement);
  }

  @Override
  public @NotNull String getTextContent(ModelRootOwner.InterpolationVariable.Scope useVarScope, CapsUtils.@NotNull CapsModifier capsModifier) {
    return "";
  }

  @Override
  public @NotNull String getRawTextContent() {
    return "";
  }

  @Override
  public @NotNull String getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope varScope) {
    return "";
  }
  
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitPlaceholderElement(this);
  }
}
