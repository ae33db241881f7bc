/*
 * Creates references for in-code links found by CodeBlock.IN_CODE_LINK in a tag's text pieces or
 * in an attribute value. Each match's link target is split at the first '#' into an article id and
 * an optional element id. The article part always gets a CodeBlockArticleReference; the element
 * part gets a CodeBlockElementReference only when the target article has a root. Each reference
 * keeps a fixed range computed from the match offsets, resolves to the article's file or the
 * element's base element, offers no variants, and on rename rewrites the text or attribute found
 * at its start offset.
 */
package stardust.project.dom.converters.content;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import nebula.core.content.article.tags.CodeBlock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.model.ModelTagElement;
import stardust.util.Utils;

public class CodeBlockLinksReferenceProvider extends PsiReferenceProvider {

  @Override
  @NotNull
  public PsiReference[] getReferencesByElement(@NotNull PsiElement element,
                                               @NotNull ProcessingContext context) {
    // Elements outside any help module get no references.
    HelpModule helpModule = HelpSolution.moduleForPsiElement(element);
    List<PsiReference> result = new ArrayList<>();
    if (helpModule != null) {
      // Passing false makes the element itself count, so an XmlTag element is its own currentTag;
      // other element types still return nothing.
      XmlTag currentTag = PsiTreeUtil.getParentOfType(element, XmlTag.class, false);
      if (currentTag != null) {
        if (element instanceof XmlTag) {
          // Each text piece is matched on its own, and its offset in the tag is added so the
          // ranges are relative to the tag.
          for (XmlText text : ((XmlTag) element).getValue().getTextElements()) {
            result.addAll(getReferences(element,
                text.getText(),
                text.getStartOffsetInParent(),
                helpModule));
          }
        }
        else if (element instanceof XmlAttributeValue) {
          XmlAttributeValue attrValue = (XmlAttributeValue) element;
          // A padding of 1 steps over the opening quote that getValue leaves out, e.g. a match at
          // index 2 of the value sits at index 3 in the element.
          result.addAll(getReferences(element, attrValue.getValue(), 1, helpModule));
        }
      }

    }

    // Returns the shared empty array when nothing matched.
    return result.isEmpty() ? PsiReference.EMPTY_ARRAY : result.toArray(new PsiReference[0]);
  }

  private List<PsiReference> getReferences(@NotNull  PsiElement element,
                                           @NotNull String textToMatch,
                                           int offsetPadding,
                                           @NotNull HelpModule helpModule) {

    List<PsiReference> result = new ArrayList<>();
    Matcher matcher = CodeBlock.IN_CODE_LINK.matcher(textToMatch);
    while (matcher.find()) {
      // Group 2 holds the link target; matches are skipped when the pattern has fewer groups.
      if (matcher.groupCount() > 1) {
        String linkTarget = matcher.group(2);

        // Limit 2 splits only at the first '#', e.g. "guide.topic#a#b" gives article "guide.topic"
        // and element "a#b".
        String[] splitLink = linkTarget.split("#", 2);

        String targetArticleId = splitLink[0];
        // Without a '#' the element id is null and only an article reference is made;
        // "guide.topic#" gives an empty element id instead.
        String targetElementId = splitLink.length > 1 ? splitLink[1] : null;

        // The range starts at the padding plus the start of group 2, e.g. padding 1 and group
        // start 4 give 5.
        int articleIdStartOffset = offsetPadding + matcher.start(2);
        TextRange articleIdRange =
            new TextRange(articleIdStartOffset, articleIdStartOffset + targetArticleId.length());

        // A blank article part, as in "#setup", points at the article of the file that holds the
        // element.
        Article targetArticle =
            !StringUtil.isEmptyOrSpaces(splitLink[0]) ?
            helpModule.findArticle(targetArticleId) :
            Article.getInstance(element.getContainingFile());

        // Anonymous subclass that keeps the range, id and looked-up article captured at creation.
        result.add(new CodeBlockArticleReference(element, articleIdRange) {

          @Override
          public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
            if (getElement() != null) {
              // Finds the leaf at the start of the reference range and sets the whole text or
              // attribute value to the new name, then leaves the rest to the base rename.
              PsiElement elementAt = getElement().findElementAt(getRangeInElement().getStartOffset());
              if (elementAt instanceof XmlText) {
                ((XmlText)elementAt).setValue(newElementName);
              }
              else if (elementAt instanceof XmlAttributeValue) {
                XmlAttribute parent = (XmlAttribute) elementAt.getParent();
                parent.setValue(newElementName);
              }
            }

            return super.handleElementRename(newElementName);
          }

          @Override
          public @NotNull TextRange getRangeInElement() {
            return articleIdRange;
          }

          @Override
          public @NotNull String getValue() {
            return targetArticleId;
          }

          @Override
          public @Nullable PsiElement resolve() {
            // External link targets resolve to the element itself, so they count as resolved.
            if (Utils.isExternalLink(targetArticleId)) {
              return element;
            }

            // Otherwise the reference resolves to the article's associated file, or to null when
            // no article was found.
            return targetArticle != null ? targetArticle.getAssociatedFile() : null;
          }

          @Override
          public @NotNull Object[] getVariants() {
            // Offers no completion variants.
            return EMPTY_ARRAY;
          }
        });

        if (targetElementId != null) {
          // The +1 steps over the '#', e.g. an article id starting at 5 with length 11 puts the
          // element id at 17.
          int elementIdStartOffset = articleIdStartOffset + targetArticleId.length() + 1;
          TextRange elementIdRange =
              new TextRange(elementIdStartOffset, elementIdStartOffset + targetElementId.length());

          ModelTagElement root = targetArticle != null ? targetArticle.getRoot() : null;
          // Without an article root no element reference is made, not even an unresolved one.
          if (root != null) {
            // The element id is looked up in the root's descendant map; a missing id leaves
            // targetElement null and the reference unresolved.
            ModelTagElement targetElement = root.getDescendantElements().get(targetElementId);

            result.add(new CodeBlockElementReference(element, elementIdRange) {

              @Override
              public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
                if (getElement() != null) {
                  PsiElement elementAt = getElement().findElementAt(getRangeInElement().getStartOffset());
                  if (elementAt instanceof XmlText) {
                    ((XmlText)elementAt).setValue(newElementName);
                  }
                  else if (elementAt instanceof XmlAttributeValue) {
                    XmlAttribute parent = (XmlAttribute) elementAt.getParent();
                    parent.setValue(newElementName);
                  }
                }

                return super.handleElementRename(newElementName);
              }

              @Override
              public @NotNull TextRange getRangeInElement() {
                return elementIdRange;
              }

              @Override
              public @NotNull String getValue() {
                return targetElementId;
              }

              @Override
              public @Nullable PsiElement resolve() {
                return targetElement != null ? targetElement.getBaseElement() : null;
              }

              @Override
              public @NotNull Object[] getVariants() {
                return EMPTY_ARRAY;
              }
            });
          }
        }
      }
    }

    // The caller copies these into its own list, so this one is returned read-only.
    return Collections.unmodifiableList(result);
  }

  /**
   * Shared base whose references are not soft, so an unresolved one can be reported as an error.
   */
  private static abstract class CodeBlockPsiReferenceBase extends PsiReferenceBase<PsiElement> {
    CodeBlockPsiReferenceBase(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement, false);
    }

    @Override
    public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
      // Binding to a moved target leaves the text unchanged and returns the current element.
      return getElement();
    }
  }

  /**
   * Marks the article part of a link; getReferences creates its instances as anonymous subclasses.
   */
  public static abstract class CodeBlockArticleReference extends CodeBlockPsiReferenceBase {
    public CodeBlockArticleReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }
  }

  /**
   * Marks the element-id part after the '#'; getReferences creates its instances as anonymous
   * subclasses.
   */
  public static abstract class CodeBlockElementReference extends CodeBlockPsiReferenceBase {

    public CodeBlockElementReference(@NotNull PsiElement element, TextRange rangeInElement) {
      super(element, rangeInElement);
    }
  }
}
