/*
 * Resolves which availability label and which secondary labels a tag element carries.
 * getAvailability checks three sources in order, and hasPrimaryLabel depends on it. Implementors
 * are cast to ModelTagElement, so they must extend it.
 */
package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.writerside.nebula.project.labels.Label;

import java.util.List;
import java.util.stream.Collectors;

import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.util.Utils;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;

public interface CommercialLabelHolder {
  @NonNls String AVAILABLE_ONLY_FOR = "available-only-for";

  /** получить доступность по атрибутам */
  @Nullable
  default String getAvailability() {
    // A resolved primary label takes precedence over both the attribute and the child element.
    LabelUsage label = CommercialLabelHolderKt.getPrimaryLabel(this);
    if(label != null) {
      return label.getRef();
    }
    ModelTagElement tagElement = (ModelTagElement)this;

    String attr = tagElement.getProperty(AVAILABLE_ONLY_FOR);
    // A blank or whitespace-only attribute is ignored so that the child element can still supply
    // the value.
    if(!StringUtil.isEmptyOrSpaces(attr)) return attr;

    // Uses the interpolated text of the first available-only-for child, or null when there is
    // none.
    return tagElement.getChildElementsByName(AVAILABLE_ONLY_FOR)
      .stream()
      .map(ModelTextContentKt::interpolateRecursivelyNoCaps)
      .findFirst()
      .orElse(null);
  }

  default @NotNull @Unmodifiable List<LabelUsage> getSecondaryLabels() {
    return CommercialLabelHolderKt.getLabelsOfType(this, Label.Type.SECONDARY_LABEL);
  }

  default @NotNull String getSecondaryLabelsIdsJoined() {
    return getSecondaryLabels().stream()
      .map(LabelUsage::getRef)
      .collect(Collectors.joining(Utils.LIST_SEPARATOR_DEFAULT));
  }

  default boolean hasSecondaryLabels() {
    return !getSecondaryLabels().isEmpty();
  }

  /**
   * Returns true when the text contains no literal available-only-for opening tag. A null argument
   * throws.
   */
  static boolean isKnownWithoutAvailability(String availability) {
    return !availability.contains("<available-only-for>");
  }

  /**
   * True when any of the three sources in getAvailability yields a value.
   */
  default boolean hasPrimaryLabel() {
    return getAvailability() != null;
  }
}
