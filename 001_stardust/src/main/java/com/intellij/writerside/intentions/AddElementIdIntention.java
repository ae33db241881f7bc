/*
 * Adds an id attribute to a content element in a topic, derived from the element's title. The
 * intention is offered only when the element's id is missing or blank. doCreateId builds a
 * lowercase slug from the title for the current product, falling back to the element's unique id.
 * It then appends a numeric suffix until no other element in the topic uses the id. Nothing is
 * written if there is no current product.
 */
package com.intellij.writerside.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import java.util.Locale;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Topic;
import stardust.util.StardustMessages;

public class AddElementIdIntention extends DomBasedIntention {

  static void doCreateId(@NotNull Project project, Editor editor, PsiFile file) {
    ContentElement el = (ContentElement)getCurrentElement(editor, file);
    ProductProfile current = HelpSolution.getInstance(project).getCurrentProduct();
    // Titles and fallback ids are resolved per product, so without a current product the method
    // does nothing.
    if (current == null) return;

    String elementTitle = el.elementTitle(current);
    // Long titles are cut to 100 characters with an ellipsis, which the next steps turn into a
    // dash.
    elementTitle = StringUtil.shortenPathWithEllipsis(elementTitle, 100, false);
    if (StringUtil.isEmptyOrSpaces(elementTitle)) elementTitle = el.uniqueElementId(current);

    // Characters outside a-z, 0-9, underscore and dash become dashes, runs of dashes collapse, and
    // an edge dash is dropped: "Getting Started!" becomes "getting-started".
    String baseId = elementTitle.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_\\-]", "-").replaceAll("-{2,}", "-").replaceAll("^-|-$", "");
    // A title with no allowed characters also falls back to the element's unique id.
    if (baseId.isEmpty()) baseId = el.uniqueElementId(current);

    // append a numeric suffix until the id is unique within the topic
    Topic topic = el.getContainingTopic();
    String id = baseId;
    int i = 0;
    // The first pass tries baseId unchanged; if "intro" is taken, later passes try "intro-1", then
    // "intro-2", and so on.
    do {
      if (i > 0) id = baseId + "-" + i;
      ++i;
    }
    while (topic.findElementById(id, true) != null);

    // The id found is the first one that findElementById reports as unused in the topic.
    el.getId().setStringValue(id);
  }

  @Override
  public @Nls @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("intention.create.id.attribute.to.element");
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return getText();
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;

    DomElement el = getCurrentElement(editor, file);
    return el instanceof ContentElement && StringUtil.isEmptyOrSpaces(((ContentElement)el).getId().getStringValue());
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    doCreateId(project, editor, file);
  }

  @Override
  public boolean startInWriteAction() {
    return true;
  }
}
