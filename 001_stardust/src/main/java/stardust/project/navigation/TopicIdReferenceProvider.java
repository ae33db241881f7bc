/*
 * Resolves a topic's own id attribute to the file of the article it names, and keeps the article's
 * root id in step when that reference is renamed. getReferencesByElement narrows the attribute
 * value to the file-name part of its token. TopicIdReference then maps the id to an article path
 * inside the help module. handleElementRename updates the article model before the base class
 * performs the rename.
 */
package stardust.project.navigation;

import com.intellij.openapi.util.TextRange;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import nebula.util.ReferenceUtilsKt;

import org.apache.commons.compress.utils.FileNameUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.content.article.model.Article;
import stardust.util.PsiRefUtil;
import stardust.util.Utils;

public class TopicIdReferenceProvider extends ArticleIdReferenceProviderBase {
    @Override
    @NotNull
    public ElementPattern<?> getPattern() {
        return PsiRefUtil.patternForValueOf("id", "topic", false);
    }

    @Override
    public @NotNull PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
        if (psiElement instanceof XmlAttributeValue attributeValue) {
            // Each step can reject the value: a missing token, an external link, unparsable text
            // or no file-name part all yield no references.
            var tokenElement = ReferenceUtilsKt.extractTokenElement(attributeValue);
            if (tokenElement == null) return PsiReference.EMPTY_ARRAY;
            var tokenStartOffset = tokenElement.getStartOffsetInParent();
            var tokenText = tokenElement.getText();
            if (Utils.isExternalLink(tokenText)) return PsiReference.EMPTY_ARRAY;
            var parsingResult = ReferenceUtilsKt.parseElementReferenceText(tokenText);
            if (parsingResult == null) return PsiReference.EMPTY_ARRAY;
            var fileNameRange = parsingResult.getFileNameRange();
            if (fileNameRange == null) return PsiReference.EMPTY_ARRAY;
            // The parsed range is relative to the token, so shifting by the token's offset in its
            // parent makes it relative to the attribute value element; a file-name range of 0..5
            // in a token at offset 1 becomes 1..6.
            return new PsiReference[]{new TopicIdReference(psiElement, fileNameRange.shiftRight(tokenStartOffset))};
        } else {
            return PsiReference.EMPTY_ARRAY;
        }
    }

    public static class TopicIdReference extends ArticleIdReference {
        TopicIdReference(@NotNull PsiElement element, TextRange rangeInElement) {
            // The article id passed to the base class is the whole attribute value, not only the
            // ranged part.
            super(element, rangeInElement, ref -> ref.getAttributeValueElement().getValue());
        }

        @Override
        public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
            // This runs before the base rename, while the old value still names the article:
            // module "docs" and value "setup" give "docs/setup.topic". The old id is kept as a
            // help id, and the root's id becomes the new name without its extension.
            var article = Article.getInstance(getHelpModule().getSolution(), getHelpModule().getName() + "/" + getAttributeValueElement().getValue() + ".topic");
            if (article != null && article.getRoot() != null) {
                article.addHelpIdIfNotExists(getAttributeValueElement().getValue());
                article.getRoot().getBaseElement().setAttribute("id", FileNameUtils.getBaseName(newElementName));
            }
            return super.handleElementRename(newElementName);
        }

        @Nullable
        @Override
        protected PsiElement extractFromModule(@NotNull HelpModule helpModule, @NotNull String articleId) {
            // Uses the same path scheme as the rename; if no article is found, the reference stays
            // unresolved.
            var article = Article.getInstance(helpModule.getSolution(), helpModule.getName() + "/" + articleId + ".topic");
            return article == null ? null : article.getAssociatedFile();
        }
    }
}
