/*
 * Splits an XML attribute value on a separator (a comma by default) and asks a subclass-supplied
 * factory for one reference per piece. Each reference's range covers its piece within the
 * attribute element's text.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

import org.jetbrains.annotations.NotNull;

public abstract class SeparatedListReferenceProviderBase extends StardustReferenceProviderBase {

  @Override
  public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement psiElement,
                                                         @NotNull ProcessingContext processingContext) {
    String attributeValue = ((XmlAttributeValue) psiElement).getValue();
    // Offsets count from the element text, which starts with the opening quote, hence 1; a leading
    // ! is skipped by starting at 2. Example: "!a,bc" gives ranges [2,3) and [4,6).
    AtomicInteger curPosition = new AtomicInteger(attributeValue.startsWith("!") ? 2 : 1);
    PsiReference[] results = Arrays.stream(attributeValue.substring(curPosition.get() - 1).split(getSeparator()))
      .map(it -> {
        int length = it.length();
        // Each piece advances the offset by its length plus the separator's. An empty value still
        // yields one zero-length reference, because splitting an empty string returns one empty
        // piece.
        return constructReference().apply(psiElement, TextRange.from(curPosition.getAndAdd(length + getSeparator().length()), length));
      })
      .toArray(PsiReference[]::new);
    return results;
  }

  @NotNull
  String getSeparator() {
    return ",";
  }

  protected abstract BiFunction<PsiElement, TextRange, PsiReference> constructReference();
}
