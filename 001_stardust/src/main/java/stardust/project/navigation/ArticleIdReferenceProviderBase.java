/*
 * Defines an abstract reference that turns an article id into a PSI file within a help module. A
 * pluggable function reads the id. By default it cuts the reference's text range out of the
 * attribute value's text; otherwise it returns a fixed, already interpolated string. The module
 * hook gets the id and hands a blank id or "this" over to the current file's name. It then asks
 * the Nebula help-solution service to resolve the id. If nothing is found and the enclosing tag is
 * marked nullable, the tag itself is returned.
 */
package stardust.project.navigation;

import com.intellij.model.psi.PsiExternalReferenceHost;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.writerside.nebula.services.HelpSolutionProviderKt;
import com.intellij.writerside.nebula.services.NebulaHelpSolutionWrapper;
import com.intellij.writerside.util.ReferenceUtilsKt;

import java.util.Objects;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;

abstract public class ArticleIdReferenceProviderBase extends StardustReferenceProviderBase {
  public static abstract class ArticleIdReference extends HelpModuleBasedReference implements StardustContentReference{
    /**
     * Produces the raw article id for this reference. A null result leaves the reference
     * unresolved.
     */
    private final @NotNull Function<ArticleIdReference, String> myArticleIdExtractor;

    public ArticleIdReference(@NotNull PsiElement element) {
      this(element, (TextRange) null);
    }

    /**
     * The default extractor applies the range to the attribute value's full text, quotes included.
     * For example, the text "intro.topic" with its quotes is 13 characters, and range 1–12 yields
     * intro.topic.
     */
    public ArticleIdReference(@NotNull PsiElement element, @Nullable TextRange textRange) {
      this(element, textRange, reference -> {
        final XmlAttributeValue attributeValue = Objects.requireNonNull(reference.getAttributeValueElement());
        return reference.getRangeInElement().substring(attributeValue.getText());
      });
    }

    /**
     * The id is fixed when the reference is built and ignores the element's text. No range is
     * passed here.
     */
    public ArticleIdReference(@NotNull PsiElement element, @NotNull String interpolatedArticleId) {
      this(element, null,  reference -> interpolatedArticleId);
    }

    protected ArticleIdReference(@NotNull PsiElement element, @Nullable TextRange textRange, @NotNull Function<ArticleIdReference, String> articleIdExtractor) {
      super(element, textRange);
      myArticleIdExtractor = articleIdExtractor;
    }

    @Override
    protected final @Nullable PsiElement extractFromModule(@NotNull HelpModule helpModule) {
      String articleId = myArticleIdExtractor.apply(this);
      if (articleId == null) { return null; }
      return extractFromModule(helpModule, articleId);
    }

    protected @Nullable PsiElement extractFromModule(@NotNull HelpModule helpModule, @NotNull String articleId) {
      final XmlAttributeValue attributeValue = Objects.requireNonNull(getAttributeValueElement());
      // An enclosing tag is required, because the nullable fallback below reads it. Without a tag,
      // resolution yields null.
      final XmlTag xmlTag = PsiTreeUtil.getParentOfType(attributeValue, XmlTag.class);
      if (xmlTag == null) {return null;}

      // A blank id or "this" in any letter case means the current file. For example, id "THIS"
      // inside guide.topic resolves as "guide.topic".
      final @NotNull String effectiveArticleId = !StringUtil.isEmptyOrSpaces(articleId) && !"this".equalsIgnoreCase(articleId)
          ? articleId
          : getElement().getContainingFile().getName();

      // The element is passed as context only when it can host external references; otherwise null
      // is passed.
      final @Nullable PsiExternalReferenceHost contextElement = myElement instanceof PsiExternalReferenceHost ? (PsiExternalReferenceHost)myElement : null;

      // The lookup runs through the project's Nebula provider, scoped by the module name.
      @Nullable PsiFile resolved = HelpSolutionProviderKt.withNebula(myElement.getProject(), provider -> {
        return ReferenceUtilsKt.resolveArticleIdReferenceToPsiFile(provider, effectiveArticleId, helpModule.getName(), contextElement);
      });

      // Only the exact lowercase string "true" enables the fallback. An unresolved id then
      // resolves to the tag instead of null.
      if (resolved == null && "true".equals(xmlTag.getAttributeValue("nullable"))) {
        return xmlTag;
      }

      return resolved;
    }
  }
}
