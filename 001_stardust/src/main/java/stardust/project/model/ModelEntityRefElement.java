/*
 * Model node for an XML entity reference, whose raw and displayed text are both the reference's
 * own source text, without resolution or interpolation.
 */
package stardust.project.model;

import com.intellij.psi.xml.XmlEntityRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ModelEntityRefElement extends ModelBaseElement<XmlEntityRef> {

  ModelEntityRefElement(@Nullable ModelTagElement parent, @Nullable String product,
      @NotNull XmlEntityRef baseElement, boolean selfTracking) {
    super(parent.owner, parent, product, baseElement, selfTracking);
  }

  @Override
  public @NotNull String getTextContent() {
    return getRawTextContent();
  }

  @Override
  public @NotNull String getRawTextContent() {
    return getBaseElement().getText();
  }
}
