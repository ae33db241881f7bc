/*
 * Decides whether a Markdown template may expand at the caret. It requires a Writerside topic file
 * and a caret on the first letter of a text token that opens a line in a paragraph. Companion
 * extensions test line starts and unclosed XML-like tags.
 */
package com.intellij.writerside.templateContexts

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.util.elementType
import org.intellij.plugins.markdown.lang.MarkdownTokenTypes
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownFile
import org.intellij.plugins.markdown.lang.psi.impl.MarkdownParagraph
import stardust.markdown.isWritersideTopicFile
import stardust.util.StardustBundle

class WritersideTemplateContextMD : TemplateContextType(StardustBundle.message("writerside.templates.context.markdown")) {

	override fun isInContext(templateActionContext: TemplateActionContext): Boolean {

		val markdownFile = templateActionContext.file as? MarkdownFile ?: return false
		// The topic-file check runs on originalFile, while the element lookup uses the file the
		// context supplies. A missing original ends the check with false.
		val originalMarkdownFile = markdownFile.originalFile as? MarkdownFile ?: return false

		val offset = templateActionContext.startOffset

		val element: PsiElement = markdownFile.findElementAt(offset)
			?: return false

		if (!originalMarkdownFile.isWritersideTopicFile()) {
			return false
		}

		// Example: a TEXT token "Note" starting a paragraph line at textOffset 40 matches for
		// caret offsets 40 or 41, but not for 42.
		val isFirstLetterOfFirstWordAtStartOfLine = element.elementType == MarkdownTokenTypes.TEXT && element.isAtStartOfLine()
				&& offset - element.textOffset <= 1

		return isFirstLetterOfFirstWordAtStartOfLine

	}

	companion object {

		/**
		 * True for an LT token opening a paragraph line, or for a space-free TEXT token right
		 * after such an LT, as in "<step". Any parent other than a paragraph gives false.
		 */
		fun PsiElement.isUnclosedXmlTag(): Boolean {
			if (parent is MarkdownParagraph) {
				val isUnclosedXmlTag = when (elementType) {
					MarkdownTokenTypes.LT -> isAtStartOfLine()
					MarkdownTokenTypes.TEXT -> !this.text.contains(" ") && prevSibling?.let { it.elementType == MarkdownTokenTypes.LT && it.isAtStartOfLine() } ?: false
					else -> false
				}
				if (isUnclosedXmlTag) {
					return true
				}
			}
			return false
		}

		/**
		 * Line start means no previous sibling, or a previous whitespace sibling ending in a
		 * newline. Outside a paragraph, or after any other sibling, the answer is false.
		 */
		private fun PsiElement.isAtStartOfLine(): Boolean {
			if (parent is MarkdownParagraph) {
				val isTextAtStartOfLine = when (val prev = this.prevSibling) {
					null -> true
					is PsiWhiteSpace -> prev.text.endsWith("\n")
					else -> false
				}
				if (isTextAtStartOfLine) {
					return true
				}
			}
			return false
		}

	}

}
