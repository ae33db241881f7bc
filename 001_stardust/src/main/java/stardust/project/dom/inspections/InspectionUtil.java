/*
 * Shared helpers for DOM inspections. One reports every other list item that meets a caller-given
 * condition, attaching each problem to that item's own value. The other decides whether an XML tag
 * shows up for a product by requiring the product to pass the instance filter of the tag and of
 * every ancestor tag.
 */
package stardust.project.dom.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import nebula.util.TokenFilter;
import nebula.util.TokenFilterAliasContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.config.items.base.DomItem;

public class InspectionUtil {

  private final static Logger LOG = Logger.getInstance(InspectionUtil.class);

  public static <T extends DomItem> void checkUniqueCustomCriteria(@NotNull final List<T> elementSet,
                                                                      @NotNull final T element,
                                                                      @NotNull Function<T, Boolean> criteria,
                                                                      @NotNull Function<T, GenericDomValue> spot,
                                                                      @NotNull Function<T, String> errorMessageProvider,
                                                                      @NotNull Function<T, LocalQuickFix[]> quickFixProvider,
                                                                      @NotNull DomElementAnnotationHolder holder,
                                                                      boolean checkAll) {
    // The list is copied so that removing the checked element never changes the caller's list.
    List<T> testSet = new ArrayList<>(elementSet);
    // Nothing is reported when the element is not in the list. Only one equal occurrence is
    // removed, so a duplicate of the element stays in the set and is tested like any other item.
    if (testSet.contains(element)) {
      testSet.remove(element);
      for (T f : testSet) {
        if (criteria.apply(f)) {
          // The problem is placed on the spot of the other, matching item, not on the element
          // being checked. Its message and fixes also come from that item.
          holder.createProblem(
            (DomElement) spot.apply(f),
            errorMessageProvider.apply(f),
            quickFixProvider.apply(f)
          );
          // With checkAll false only the first match is reported; for list [a,b,c], element a and
          // matches b and c, only b gets a problem.
          if (!checkAll)
            return;
        }
      }
    }
  }

  public static boolean contentVisibleInProduct(final @Nullable XmlTag element,
                                                final @Nullable String productId,
                                                @Nullable TokenFilterAliasContext aliasContext) {
    // The product id is parsed without an alias context, while each tag's filter below uses the
    // given aliases.
    TokenFilter testFilter = TokenFilter.from(productId, null);
    // The walk goes from the tag up to the root; a null element never enters the loop and counts
    // as visible.
    for (var tag = element; tag != null; tag = tag.getParentTag()) {
      var filter = TokenFilter.from(tag.getAttributeValue("instance"), aliasContext);
      // A single ancestor whose instance filter does not intersect the product hides the content,
      // whatever the deeper tags say.
      if (!filter.intersects(testFilter)) {
        return false;
      }
    }
    return true;
  }

  public static boolean contentVisibleInProduct(final @Nullable XmlTag element,
                                                final @NotNull ProductProfile product) {
    // The product supplies both the id to test and the alias context used to expand instance
    // filters.
    return contentVisibleInProduct(element, product.getId().getStringValue(), product.getAliasContext());
  }
}
