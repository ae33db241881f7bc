/*
 * Resolves an include tag's `target` attribute to the `element-id` attribute value of an element
 * declared in another product. That product is named by `from` and found in the module named by
 * `origin`, or in the element's own module when `origin` is blank. The declared elements are built
 * for the solution's current product. Any lookup step that finds nothing gives null, except that
 * excluded content resolves to the include tag itself.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.inspections.annotators.ContentConditionalAnnotator;
import stardust.project.model.ModelTagElement;
import stardust.util.PsiRefUtil;

public class IncludeTargetReferenceProvider extends StardustReferenceProviderBase{
  /**
   * Returns a pattern that binds this provider to proper element
   */
  @Override
  public @NotNull ElementPattern getPattern() {
    ElementPattern pattern = PsiRefUtil.patternForValueOf("target", "include", false);

    return pattern;
  }

  @Override
  public @NotNull PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
    return new PsiReference[] {new IncludeTargetReference(element)};
  }

  public static class IncludeTargetReference extends PsiReferenceBase<PsiElement> implements StardustContentReference{

    public IncludeTargetReference(@NotNull PsiElement element) {
      super(element);
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      return getElement();
    }

    @Override
    public @Nullable PsiElement resolve() {
      final PsiElement thisElement = getElement();
      // Non-strict search: if the element is itself a tag, it counts as the include tag.
      final XmlTag includeTag = PsiTreeUtil.getParentOfType(thisElement, XmlTag.class, false);

      // The flag is true when the tag carries no excluded-content mark, and only then is lookup
      // attempted; otherwise the tag resolves to itself.
      final boolean isVisible = !Boolean.TRUE.equals(includeTag.getUserData(ContentConditionalAnnotator.EXCLUDED_CONTENT_KEY));
      if (!isVisible) return includeTag;

      var solution = HelpSolution.getInstance(thisElement.getProject());


      if (includeTag != null) {
        String origin = includeTag.getAttributeValue("origin");
        ProductProfile currentProduct = solution.getCurrentProduct();

        // With no current product selected there is nothing to build the element list from, so the
        // result is null.
        if (currentProduct != null) {
          String currentProductId = currentProduct.getId().getStringValue();
          // Example: origin="docs" resolves the module named docs. An empty or whitespace origin
          // uses the module that contains this element.
          HelpModule helpModule = StringUtil.isEmptyOrSpaces(origin) ?
              HelpSolution.moduleForPsiElement(thisElement) : solution.getHelpModuleByName(origin);

          if (helpModule != null) {
            final ProductProfile product = helpModule.getProductById(includeTag.getAttributeValue("from"));
            if (product != null) {

              final String soughtTarget = includeTag.getAttributeValue("target");
              // Include tags are skipped, so a target never resolves to another include that
              // shares the same element-id. When several elements match, the first declared one
              // wins.
              ModelTagElement target = product.getRoot(currentProductId).getDeclaredElemensAsList().stream().filter(el->
                       ! "include".equals(el.getName()) && soughtTarget.equals(el.getProperty("element-id")))
                  .findFirst().orElse(null);

              if (target != null) {
                // Returns the attribute's value element, so navigation lands on the id text itself
                // rather than on the whole tag.
                return target.getBaseElement().getAttribute("element-id").getValueElement();
              }
            }
          }
        }
      }

      return null;
    }
  }
}
