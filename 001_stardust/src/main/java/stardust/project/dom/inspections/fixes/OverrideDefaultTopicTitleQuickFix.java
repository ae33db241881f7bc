/*
 * Intention that fills an empty link with the title of the topic its href points to.
 * getCurrentElement maps the caret offset to the DOM element of the nearest XML tag. isAvailable
 * offers the fix only when that element is an A with blank text, the file belongs to a module and
 * the href resolves to an article. invoke repeats the article lookup through the current product's
 * containing module and writes the article's title as the link text. It runs inside a write action
 * because startInWriteAction returns true.
 */
package stardust.project.dom.inspections.fixes;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomManager;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import stardust.project.HelpModule;
import stardust.project.HelpSolution;
import stardust.project.content.article.model.Article;
import stardust.project.dom.config.containers.ProductProfile;
import stardust.project.dom.content.A;
import stardust.util.StardustMessages;

/**
 * This quick fix handles links that have an href but are not provided with a customized title
 * We use an existing href to find a topic, and extract its default title 
 * After that we inject this default title to <a> element's content
 */
public class OverrideDefaultTopicTitleQuickFix implements IntentionAction
{

	@Nls
	@NotNull
	@Override
	public String getText() 
	{
		return StardustMessages.getInstance().getMessage("inspection.fix.override.default.topic.title.for.link");
	}

	@NotNull
	@Override
	public String getFamilyName() 
	{
		return getText();
	}

	/**
	 * Checks whether this can be applied
	 */
	@Override
	public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile psiFile) 
	{
		DomElement currentElement = getCurrentElement(project, editor, psiFile);
		com.intellij.openapi.module.Module module = ModuleUtil.findModuleForPsiElement(psiFile);
		// A file that isn't in any module can't be checked, so the fix is hidden.
		if (module == null) {return false;}

		// Check if the topic exists
		if (currentElement instanceof A)
		{
			// Check wrong link condition
			if (StringUtil.isEmptyOrSpaces(((A)currentElement).getValue()))
			{
				// This help module comes from the file, while invoke uses the current product's
				// module, so the two lookups can reach different modules.
				HelpModule helpModule = HelpSolution.moduleForPsiElement(psiFile);
				if (helpModule != null)
				{
					Article topic = helpModule.findArticle(((A)currentElement).getHref().getStringValue());
					if (topic != null)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	@Nullable
	private DomElement getCurrentElement(@NotNull Project project, Editor editor, PsiFile psiFile) 
	{
		int offset = editor.getCaretModel().getOffset();
		PsiElement element = psiFile.findElementAt(offset);
		// The search is not strict, so the element at the caret can itself match; otherwise the
		// nearest enclosing tag is used.
		XmlTag tag = PsiTreeUtil.getParentOfType(element, XmlTag.class, false);
		DomManager domManager = DomManager.getDomManager(project);
		return domManager.getDomElement(tag);
	}

	@Override
	public void invoke(@NotNull Project project, Editor editor, PsiFile psiFile) throws IncorrectOperationException 
	{
		// The cast relies on the element being an A. A null DOM element skips the whole fix.
		A link = (A)getCurrentElement(project, editor, psiFile);
		if (link != null)
		{
			ProductProfile product = HelpSolution.getInstance(project).getCurrentProduct();
			// Without a current product there is no module to search, so the link stays unchanged.
			if (product == null) {return;}
			HelpModule helpModule = product.getContainingModule();
			if (helpModule != null)
			{
				Article topic = helpModule.findArticle(link.getHref().getStringValue());
				if (topic != null)
				{
					// The title is requested for the current product. A null title leaves the link
					// text as it is.
					String title = topic.getTitle(HelpSolution.getInstance(project).getCurrentProduct());
					if (title != null) 
					{
						link.setValue(title);
					}
				}
			}
		}
	}

	@Override
	public boolean startInWriteAction() 
	{
		// Returning true makes the platform call invoke inside a write action, which setValue
		// needs in order to change the XML.
		return true;
	}

}
