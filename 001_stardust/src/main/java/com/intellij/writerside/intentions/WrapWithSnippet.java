/*
 * Moves a content element's ID onto a new snippet tag wrapped around the element. Usages of the ID
 * are gathered first, outside any write action, so startInWriteAction returns false. All changes
 * then happen in one write command. Attributes named "element-id" keep the old ID and so now point
 * at the snippet. Other referencing attributes are changed to the element's new ID.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.refactoring.RefactoringFactory;
import com.intellij.refactoring.RenameRefactoring;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Random;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.content.ContentElement;
import stardust.util.PsiRefUtil;

/**
 * Wraps content element with snippet and moves ID from element to snippet.
 */
public class WrapWithSnippet implements IntentionAction {

  /**
   * The tag must have an "id" attribute and a parent tag; isAvailable checks the first of these.
   */
  public static void wrap(@NotNull Project project, XmlTag currentTag) {
    XmlAttribute idAttribute = currentTag.getAttribute("id");
    // The rename refactoring is only used to find usages of the ID; it is never performed
    RenameRefactoring usagesFinder = RefactoringFactory
        .getInstance(project)
        .createRename(idAttribute.getValueElement(), String.valueOf(Math.random()), false, true);
    UsageInfo[] usages = usagesFinder.findUsages();
    List<XmlAttribute> attributesWithUsages = Arrays.stream(usages)
        .filter(UsageInfo::isValid)
        .map(u -> {
          // Only references that sit inside an attribute value are kept; usages found anywhere
          // else are dropped.
          PsiElement parent = u.getElement().getParent();
          return parent instanceof XmlAttribute ? (XmlAttribute) parent : null;
        })
        .filter(Objects::nonNull)
        .filter(b -> !b.equals(idAttribute))
        .collect(Collectors.toList());

    WriteCommandAction.runWriteCommandAction(project, () -> {
      String oldElementId = currentTag.getAttributeValue("id");
      // The element gets a new ID only if some reference is not an "element-id" attribute. For
      // example, "intro" becomes "intro-" plus the random int in hex. Otherwise the new ID is
      // null.
      String newElementId = attributesWithUsages
          .stream()
          .anyMatch(b -> !"element-id".equals(b.getName())) ? oldElementId + "-" + Integer.toHexString(new Random().nextInt()) :
                                null;
      currentTag.setAttribute("id", newElementId);
      XmlTag parentTag = currentTag.getParentTag();
      XmlTag snippet = parentTag.createChildTag("snippet", "", "", false);
      snippet.setAttribute("id", oldElementId);
      // The element is placed inside the snippet. The snippet is then inserted before the
      // original, and the original is deleted, so the element appears only inside the snippet.
      snippet.addSubTag(currentTag, true);
      parentTag.addBefore(snippet, currentTag);
      currentTag.delete();

      // These attributes are repointed to the new ID, while "element-id" references keep the old
      // ID, which now belongs to the snippet.
      attributesWithUsages
          .stream()
          .filter(b -> !"element-id".equals(b.getName()))
          .forEach(b -> b.setValue(newElementId));
    });
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
    return "Wrap element with snippet and move ID";
  }

  @Override
  public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
    return "Wrap element with snippet";
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!PsiRefUtil.OUR_TOPIC_FILE.accepts(file)) {
      return false;
    }
    // The caret must be on a content element that has an "id" attribute.
    DomElement currentElement = DomBasedIntention.getCurrentElement(editor, file);
    return currentElement instanceof ContentElement
           && currentElement.getXmlTag().getAttributeValue("id") != null;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    DomElement currentElement = DomBasedIntention.getCurrentElement(editor, file);
    wrap(project, currentElement.getXmlTag());
  }

  @Override
  public boolean startInWriteAction() {
    return false;
  }
}
