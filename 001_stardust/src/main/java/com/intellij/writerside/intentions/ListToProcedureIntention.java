/*
 * An editor intention that turns a list element into a procedure: its items become steps, its type
 * attribute becomes a procedure style, and a title is taken from nearby text. isAvailable accepts
 * only a list with no procedure or step among its ancestors. invoke first picks a title candidate
 * outside any write action, then renames the tags in a write action. If a candidate exists, it
 * asks the user whether to use it. If there is none, it inserts an empty title and puts the caret
 * there. A modal dialog sits between the edits, so startInWriteAction returns false and each edit
 * opens its own write action.
 */
package com.intellij.writerside.intentions;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.HelpSolution;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.Chapter;
import stardust.project.dom.content.ContentElement;
import stardust.project.dom.content.Li;
import stardust.project.dom.content.List;
import stardust.project.dom.content.Procedure;
import stardust.project.dom.content.Step;
import stardust.util.StardustMessages;

public class ListToProcedureIntention extends DomBasedIntention {
    @Override
    public @Nls @NotNull String getText() {
        return StardustMessages.getInstance().getMessage("intention.convert.list.element.to.procedure");
    }

    @Override
    public @Nls @NotNull String getFamilyName() {
        return getText();
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) {
        if (!super.isAvailable(project, editor, psiFile)) {
            return false;
        }
        DomElement element = getCurrentElement(editor, psiFile);
        if (element instanceof List) {
            List list = (List)element;
            // a list already inside a procedure or a step is not converted
            for (ContentElement ancestor : list.ancestors()) {
                if (ancestor instanceof Procedure || ancestor instanceof Step) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile) throws IncorrectOperationException {
        // The cast assumes the caret element is still the List that isAvailable accepted; any
        // other element type fails here.
        List list = (List) getCurrentElement(editor, psiFile);
        ProductProfile branding = HelpSolution.getInstance(project).getCurrentProduct();
        // Without a current product profile, sibling lookup and titles cannot be resolved, so the
        // list is left unchanged.
        if (branding == null) {
            return;
        }

        ContentElement listParent = list.getParentElement();
        java.util.List<ContentElement> precedingSiblings = list.precedingSibling(branding);
        String precedingSiblingWithoutLastDot = null;
        ContentElement precedingSibling = null;
        // Only the first entry of the sibling list is used, and its title may still be null.
        if (!precedingSiblings.isEmpty()) {
            precedingSibling = precedingSiblings.get(0);
            precedingSiblingWithoutLastDot = precedingSibling.elementTitle(branding);
        }
        // The enclosing chapter's title is the fallback, used only when no sibling supplied a
        // title and the list's direct parent is a Chapter.
        if (precedingSiblingWithoutLastDot == null && listParent instanceof Chapter) {
            precedingSiblingWithoutLastDot = listParent.elementTitle(branding);
        }

        XmlTag listXmltag = list.getXmlTag();
        // An effectively final copy, because the sibling variable is reassigned above and is
        // captured by the lambda below.
        ContentElement finalPrecedingSibling = precedingSibling;
        ApplicationManager.getApplication().runWriteAction(() -> {
            list.getLis().forEach(l -> l.getXmlTag().setName("step"));
            listXmltag.setName("procedure");
            // Maps list type to procedure style: type="bullet" becomes style="choices"; any other
            // type value is removed and no style is set; with no type attribute at all,
            // style="choices" is added.
            XmlAttribute attribute = listXmltag.getAttribute("type");
            String newStyle = null;
            if (attribute != null) {
                if ("bullet".equals(attribute.getValue())) {
                    newStyle = "choices";
                }
                attribute.delete();
            }
            else {
                newStyle = "choices";
            }
            if (newStyle != null) {
                listXmltag.setAttribute("style", newStyle);
            }
        });

        if (precedingSiblingWithoutLastDot != null) {
            // The prompt shows the candidate title; only Messages.OK (the "yes" button) applies
            // it. Any other answer leaves the procedure untitled.
            if (Messages.showOkCancelDialog(project, StardustMessages.getInstance().getMessage("intention.use.as.the.new.procedure.title", precedingSiblingWithoutLastDot),
                    StardustMessages.getInstance().getMessage("intention.confirmation"),
                    StardustMessages.getInstance().getMessage("yes"), StardustMessages.getInstance().getMessage("no"), Messages.getQuestionIcon()) == Messages.OK) {
                String finalPrecedingSiblingWithoutLastDot = precedingSiblingWithoutLastDot;
                ApplicationManager.getApplication().runWriteAction(() -> {
                    listXmltag.setAttribute("title", finalPrecedingSiblingWithoutLastDot);
                    // The sibling whose text became the title is deleted. When the title came from
                    // the chapter, this is null and nothing is removed.
                    if (finalPrecedingSibling != null) {
                        // This write action runs nested inside the enclosing one, so the title
                        // change and the deletion happen together.
                        ApplicationManager.getApplication().runWriteAction(
                                () -> finalPrecedingSibling.getXmlTag().delete()
                        );
                    }
                });
            }
        }
        else {
            // add an empty title and move the caret into it
            ApplicationManager.getApplication().runWriteAction(() -> {
                // setAttribute returns the new empty title attribute, and the offset of its value
                // element is where the caret lands. navigate(true) also requests focus for the
                // editor.
                new OpenFileDescriptor(
                        listXmltag.getProject(),
                        listXmltag.getContainingFile().getVirtualFile(),
                        listXmltag.setAttribute("title", "").getValueElement().getTextOffset()
                ).navigate(true);
            });
        }
    }

    @Override
    public boolean startInWriteAction() {
        // False because invoke shows a modal dialog between edits and wraps each edit in its own
        // write action.
        return false;
    }
}
