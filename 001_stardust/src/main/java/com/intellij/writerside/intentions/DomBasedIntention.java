/*
 * Base class for intentions that act on the XML under the caret in the plug-in's documents. Its
 * static helpers find the element at the caret offset and walk up to the nearest XmlTag or
 * XmlAttribute. DomManager maps these to their DOM counterparts; each helper returns null when
 * nothing matches. By default an intention is offered only in topic files, and subclasses narrow
 * or replace this check.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.util.PsiRefUtil;

public abstract class DomBasedIntention implements IntentionAction {

  static @Nullable DomElement getCurrentElement(Editor editor, PsiFile file) {
    XmlTag tag = getCurrentTag(editor, file);
    // The result is null both when the caret is outside any tag and when the tag has no DOM
    // mapping.
    return tag == null ? null : DomManager.getDomManager(file.getProject()).getDomElement(tag);
  }

  static @Nullable GenericAttributeValue getCurrentAttributeElement(Editor editor, PsiFile file) {
    XmlAttribute attr = getCurrentAttribute(editor, file);
    return attr == null ? null : DomManager.getDomManager(file.getProject()).getDomElement(attr);
  }

  static @Nullable XmlTag getCurrentTag(Editor editor, PsiFile file) {
    // findElementAt may return null, for example at the end of the file, and the parent search
    // then also returns null.
    PsiElement currentPsi = file.findElementAt(editor.getCaretModel().getOffset());
    // The search is not strict, so an element that is itself an XmlTag is returned as is.
    return PsiTreeUtil.<XmlTag>getParentOfType(currentPsi, XmlTag.class, false);
  }

  static @Nullable XmlAttribute getCurrentAttribute(Editor editor, PsiFile file) {
    PsiElement currentPsi = file.findElementAt(editor.getCaretModel().getOffset());
    return PsiTreeUtil.getParentOfType(currentPsi, XmlAttribute.class, false);
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    // Only files matching the topic-file pattern are eligible.
    return PsiRefUtil.OUR_TOPIC_FILE.accepts(file);
  }

}
