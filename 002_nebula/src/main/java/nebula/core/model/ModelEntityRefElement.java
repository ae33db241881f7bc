/*
 * Models an XML entity reference as inline text. Every text accessor returns the same unescaped
 * text of the reference, regardless of variable scope or caps modifier, and visitors dispatch to
 * visitEntityRefElement.
 */
package nebula.core.model;

import com.intellij.psi.xml.XmlEntityRef;

import nebula.util.CapsUtils;
import nebula.util.StringUtilsKt;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelEntityRefElement extends ModelBaseXmlElement<XmlEntityRef> implements ModelTextRepresentation {
  /**
   * Returned by getElementName, so entity references are identified by this constant rather than
   * by a tag name.
   */
  @NonNls public static final @NotNull String MODEL_ENTITY_REF_ELEMENT = "MODEL_ENTITY_REF_ELEMENT";

  ModelEntityRefElement(@NotNull ModelTagElement parent, @Nullable String product, @NotNull XmlEntityRef baseElement) {
    super(parent.owner, parent, product, baseElement);
  }

  @Override
  public @NotNull String getElementName() {
    return MODEL_ENTITY_REF_ELEMENT;
  }

  @Override
  public @NotNull String getTextContent(ModelRootOwner.InterpolationVariable.Scope useVarScope, CapsUtils.@NotNull CapsModifier capsModifier) {
    // The scope and caps modifier are ignored, so no interpolation or case change applies to an
    // entity reference.
    return getRawTextContent();
  }

  @Override
  public @NotNull String getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope varScope) {
    return getRawTextContent();
  }

  @Override
  public boolean isInlineElement() {
    return true;
  }

  @Override
  public @NotNull String getRawTextContent() {
    XmlEntityRef entityRef = getBaseElement();
    // With no backing PSI element the reference yields empty text.
    if (entityRef == null) return "";

    // Returns the reference's source text after HTML unescaping, not the raw markup of the
    // reference.
    return StringUtilsKt.unescapeHtml(entityRef.getText());
  }
  
  @Override
  public void accept(ModelVisitor visitor) {
    visitor.visitEntityRefElement(this);
  }
}
