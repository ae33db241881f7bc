/*
 * Moves the inline redirect list of a table-of-contents element into the module's redirect-rules
 * file as a new rule. The intention is offered in the plug-in's own files when the caret is on a
 * contained TocElement whose redirect value is not blank. Invoking it first makes sure a rules
 * file exists, creating one from a template if needed. It then adds one accepts child per redirect
 * entry and gives the rule a random hex id. Finally it clears the inline value and points the
 * element's redirect reference at that id, all inside a write action.
 */
package com.intellij.writerside.intentions;

import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;

import java.util.List;
import java.util.Random;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.RedirectRules;
import stardust.project.dom.config.items.RedirectRule;
import stardust.project.dom.config.items.trees.TocElement;
import stardust.util.FileTemplateUtilKt;
import stardust.util.StardustMessages;
import stardust.util.Utils;
import stardust.util.Writerside;

public class AcceptsWebFileNamesExtract extends DomItemBasedIntention {
  @Override
  public @Nls @NotNull String getText() {
    return StardustMessages.getInstance().getMessage("intention.extract.accepted.web.file.names");
  }

  @Override
  public @Nls @NotNull String getFamilyName() {
    return StardustMessages.getInstance().getMessage("intention.extract.accepted.web.file.names");
  }

  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!super.isAvailable(project, editor, file)) return false;
    DomElement el = getCurrentElement(editor, file);
    if (el instanceof TocElement) {
      // A value made only of whitespace counts as no redirects, so the intention is hidden.
      return !StringUtil.isEmptyOrSpaces(((TocElement)el).getRedirs().getStringValue());
    }
    return false;
  }

  @Override
  public @NotNull IntentionPreviewInfo generatePreview(@NotNull Project project,
                                                       @NotNull Editor editor,
                                                       @NotNull PsiFile file) {
    // No preview is shown, because invoking may create a file and edits a second file besides the
    // one under the caret.
    return IntentionPreviewInfo.EMPTY;
  }

  @Override
  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    // The cast relies on isAvailable having already confirmed that the caret element is a
    // TocElement.
    TocElement tocItem = (TocElement)getCurrentElement(editor, file);

    RedirectRules rules = tocItem.getContainingModule().getRedirects();
    // If the module has no rules file yet, one is created from the template and the module is
    // asked again.
    if (rules == null) {
      FileTemplateUtilKt.createFileFromTemplate(tocItem.getContainingModule().getRoot(),
                                                Utils.getBaseFileName("redirection-rules.xml"),
                                                "Writerside Redir Rules",
                                                tocItem.getContainingModule().getIdeaProject(),
                                                null
      );
      rules = tocItem.getContainingModule().getRedirects();
    }
    // Still null after the creation attempt: report an error and stop before the TOC element is
    // changed, so its redirects are kept.
    if (rules == null) {
      Writerside.INSTANCE.logAndShowNotification("Cannot extract rule",
                                                 "Rules file not found",
                                                 NotificationType.ERROR,
                                                 project,
                                                 Writerside.ShowPopupTooltip.ALWAYS);
      return;
    }

    RedirectRule newRule = rules.newItem();
    List<String> redir = tocItem.getRedirs().getValue();
    // Each list entry becomes its own accepts tag in the same rule, so a list of two names yields
    // two accepts children.
    for (String s : redir) {
      XmlTag ruleTag = newRule.getXmlTag();

      XmlTag acceptsTag = ruleTag.createChildTag("accepts", "", null, false);
      // The tag is created with empty content and the redirect text is set before it is attached
      // to the rule.
      acceptsTag.getValue().setText(s);
      ruleTag.addSubTag(acceptsTag, false);
    }
    // nextInt(Integer.MAX_VALUE) is never negative, so the hex string has no sign and at most
    // seven digits, for example 255 becomes "ff".
    String id = Integer.toHexString(new Random().nextInt(Integer.MAX_VALUE));
    newRule.getId().setStringValue(id);
    // Removing the inline value leaves the redirects only in the new rule; the next line links the
    // element to the rule by id.
    tocItem.getRedirs().undefine();

    tocItem.getRedirRef().setStringValue(id);
  }

  @Override
  public boolean startInWriteAction() {
    // Creating the file and editing the XML both modify PSI, which requires a write action.
    return true;
  }
}
