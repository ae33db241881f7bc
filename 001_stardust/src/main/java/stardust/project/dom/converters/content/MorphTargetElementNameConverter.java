/*
 * Resolves an element name inside the topic targeted by an enclosing Include, returning the
 * matching XML tag. The helper contextTarget walks from the edited tag to its DOM element,
 * requires that element's parent to be an Include, and reads the Include's target id value as a
 * ContentElement. Every other method falls back to empty or null when that helper returns null.
 * Completion lists the tags of the target's elements, and each lookup item carries a quick-nav
 * tooltip of the element's containing topic.
 */
package stardust.project.dom.converters.content;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.ConvertContext;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.ElementPresentationManager;
import com.intellij.util.xml.ResolvingConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Include;
import stardust.ui.icons.StardustIcons;
import stardust.util.QuickNavTooltip;
import stardust.util.StardustMessages;

public class MorphTargetElementNameConverter extends ResolvingConverter<PsiElement> {
  @Override
  public @NotNull Collection<? extends PsiElement> getVariants(final ConvertContext convertContext) {

    // Results are collected into a mutable list and wrapped read-only at the end, so the empty
    // case and the filled case return the same kind of list.
    List<PsiElement> result = new ArrayList<>();

    ContentElement targetElement = contextTarget(convertContext);
    if (targetElement != null) {
      // Each DOM element is mapped to its XML tag, so the variants are PSI tags rather than DOM
      // wrappers, matching the PsiElement type this converter resolves to.
      result.addAll(targetElement.all(false).stream().map(DomElement::getXmlTag).collect(Collectors.toList()));
    }

    return Collections.unmodifiableList(result);
  }

  @Override
  public String getErrorMessage(@Nullable final String s, ConvertContext context) {
    return StardustMessages.getInstance().getMessage("converters.morph.target.does.not.have.elements", s);
  }

  @Override
  public @Nullable LookupElement createLookupElement(final PsiElement psiElement) {
    // Only XmlTag variants get an item, since both the inserted name and the DOM lookup below need
    // a tag.
    if (!(psiElement instanceof XmlTag)) return null;

    XmlTag xmlTag = (XmlTag) psiElement;

    DomManager domManager = DomManager.getDomManager(psiElement.getProject());
    DomElement domElement = domManager.getDomElement(xmlTag);
    // The tooltip stays empty when no ContentElement stands behind the tag.
    String tooltip = "";
    if (domElement instanceof ContentElement) {
      tooltip = QuickNavTooltip.getQuickNavTooltip(((ContentElement) domElement).getContainingTopic());
    }

    return LookupElementBuilder
        .create(xmlTag.getName())
        .withIcon(StardustIcons.ElementSelf)
        .withTypeText(tooltip);
  }

  @Override
  public @Nullable PsiElement fromString(final String s, final ConvertContext convertContext) {

    if (s == null) return null;

    ContentElement element = contextTarget(convertContext);
    if (element == null) return null;

    // Lookup is by tag name, so the name that completion inserts, xmlTag.getName(), is the text
    // that must resolve here.
    ContentElement testElement = element.findFirstElementWithTagName(s, false);

    if (testElement == null) return null;
    if (testElement.getXmlTag() == null) return null;

    // The result is the matching tag itself in the target topic.
    return testElement.getXmlTag();
  }

  /**
   * Returns null unless the edited tag's DOM element is a ContentElement whose parent is an
   * Include. Otherwise the result is whatever the Include's target id resolves to, which may
   * itself be null.
   */
  private @Nullable ContentElement contextTarget(@NotNull ConvertContext convertContext) {
    DomManager domManager = DomManager.getDomManager(convertContext.getProject());

    DomElement domElement = domManager.getDomElement(convertContext.getTag());
    if (!(domElement instanceof ContentElement)) return null;

    ContentElement parent = ((ContentElement) domElement).getParentElement();
    if (!(parent instanceof Include)) return null;

    return ((Include) parent).getTargetId().getValue();
  }

  @Override
  public @Nullable String toString(@Nullable final PsiElement psiElement, final ConvertContext convertContext) {
    if (psiElement == null) return null;
    // Uses the platform's presentation name for the element, which need not be the tag name that
    // fromString matches on.
    return ElementPresentationManager.getElementName(psiElement);
  }

}
