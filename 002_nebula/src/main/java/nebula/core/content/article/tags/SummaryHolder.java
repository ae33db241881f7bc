package nebula.core.content.article.tags;

import com.intellij.openapi.util.text.StringUtil;

import java.text.MessageFormat;
import java.util.Optional;

import nebula.core.config.product.ProductProfile;
import nebula.core.model.ModelTagElement;
import nebula.core.model.ModelTextContentKt;
import nebula.core.project.HelpModule;
import nebula.util.TextUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents an element that has summary elements inside.
 */
public interface SummaryHolder {
  String BUILD_PROFILES_KEY_ENABLE_AUTO_SUMMARY = "automaticLinkSummaries";
  /**
   * Limit in characters. Longer text is cut at a word boundary and the ellipsis is appended after
   * it, so the result may exceed this length by one.
   */
  int MAX_SUMMARY_LENGTH = 284;
  String STRING_WITH_ELLIPSIS = "{0}\u2026";

  /**
   * Retrieves the {@link LinkSummary} element attributed to this element instance.
   *
   * @return the {@link LinkSummary} element or {@code null} if not found.
   */
  default @Nullable LinkSummary getLinkSummary() {
    // Only the first LinkSummary child is used. Any further ones are ignored.
    return ((ModelTagElement) this)
      .getChildren(LinkSummary.class)
      .stream()
      .findFirst()
      .orElse(null);
  }

  default @Nullable String getLinkSummaryText() {
    return getSummaryText(getLinkSummary());
  }

  default @Nullable CardSummary getCardSummary() {
    return ((ModelTagElement) this)
      .getChildren(CardSummary.class)
      .stream()
      .findFirst()
      .orElse(null);
  }

  default @Nullable String getCardSummaryText() {
    return getSummaryText(getCardSummary());
  }

  /**
   * Retrieves summary text using an available {@link Summary} element. Without one, and unless the build profile
   * disables automatic summaries (see {@link #BUILD_PROFILES_KEY_ENABLE_AUTO_SUMMARY}), the text of the first
   * paragraph is used, falling back to the whole text of this element; otherwise {@code null} is returned.
   * Text longer than {@link #MAX_SUMMARY_LENGTH} is shortened and ends with an ellipsis.
   *
   * @return summary text, or {@code null} if it couldn't be retrieved.
   */
  default @Nullable String getSummaryText(@Nullable Summary summaryElement) {
    var tagElement = (ModelTagElement) this;
    // An explicit summary element is used even when its text is null, and auto-generation is then
    // skipped. Auto text is the first P descendant, or else the whole element text, with
    // whitespace collapsed.
    var result = summaryElement != null
                 ? summaryElement.getText()
                 : shouldAutoGenerateSummary(tagElement)
                   ? tagElement.getDescendantElementsByType(P.class)
                     .stream()
                     .findFirst()
                     .map(ModelTextContentKt::extractTextContentRecursively)
                     .or(() -> Optional.of(ModelTextContentKt.extractTextContentRecursively(tagElement)))
                     .map(StringUtil::collapseWhiteSpace)
                     .get()
                   : null;
    // StringUtil.length counts null as 0, so a null result is returned unchanged.
    return StringUtil.length(result) > MAX_SUMMARY_LENGTH
           ? MessageFormat.format(STRING_WITH_ELLIPSIS, TextUtils.substringPreserveWords(result, MAX_SUMMARY_LENGTH))
           : result;
  }

  static boolean shouldAutoGenerateSummary(@NotNull ModelTagElement tagElement) {
    HelpModule module = tagElement.getModule();
    ProductProfile product = module.getSolution().getCurrentProduct();
    // Requires a current product to be set. With assertions disabled, a null product fails at
    // getId.
    assert product != null;
    // Auto summaries are on by default. A profile must set the key to false to turn them off.
    return module.getBuildProfiles().getBoolean(product.getId(), BUILD_PROFILES_KEY_ENABLE_AUTO_SUMMARY, Boolean.TRUE);
  }
}
