package com.intellij.writerside.intentions;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;

import java.util.Comparator;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

import stardust.project.dom.config.containers.Categories;
import stardust.util.PsiRefUtil;
import stardust.util.StardustMessages;
import stardust.util.Utils;

public class SortCategories extends DomBasedIntention {

	@Override
	public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getText() {
		return StardustMessages.getInstance().getMessage("intention.sort.categories.according.to.their.order");
	}

	@Override
	public @Nls(capitalization = Nls.Capitalization.Sentence) @NotNull String getFamilyName() {
		return getText();
	}

	@Override
	public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
		// Offered only in the plug-in's own files (the category list) when the caret is inside a Categories element.
		if (!PsiRefUtil.OUR_FILE.accepts(file)) {
			return false;
		}
		return getCurrentElement(editor, file) instanceof Categories;
	}

	@Override
	public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
		XmlTag categoriesTag = getCurrentElement(editor, file).getXmlTag();
		// Order all child tags by their "order" attribute, then detach a copy of each and re-add it in that order
		PsiTreeUtil.getChildrenOfTypeAsList(categoriesTag, XmlTag.class).stream()
				.sorted(
						Comparator.comparingInt(o -> Integer.parseInt(o.getAttribute("order").getValue()))
				)
				.map(
						subTag -> {
							XmlTag copy = Utils.copyOf(subTag);
							subTag.delete();
							return copy;
						}
				)
				.forEach(categoriesTag::add);

	}

	@Override
	public boolean startInWriteAction() {
		return true;
	}
}
