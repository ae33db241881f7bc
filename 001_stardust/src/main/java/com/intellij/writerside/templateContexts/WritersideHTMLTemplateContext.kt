/*
 * Offers a live-template context only in topic files. The first time it matches in a project, it
 * switches this context off in every registered template, and a set of projects keeps that loop to
 * one run each.
 */
package com.intellij.writerside.templateContexts

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.impl.TemplateSettings
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.filetype.TopicFileType
import stardust.util.StardustBundle

class WritersideHTMLTemplateContext : TemplateContextType(@Suppress("DialogTitleCapitalization") StardustBundle.message("writerside.templates.context.html")) {

	/**
	 * Projects already handled. Set add returns false for a repeat, which ends the method early.
	 */
	private val disabledFor = mutableSetOf<Project>()

	override fun isInContext(templateActionContext: TemplateActionContext): Boolean {
		if (templateActionContext.file.fileType !is TopicFileType) {
			return false
		}
		// The also block disables templates as a side effect of the first true answer, then still
		// returns true.
		return true.also { disableForAllTemplates(templateActionContext.file.project) }
	}

	private fun disableForAllTemplates(project: Project) {
		if (!disabledFor.add(project)) {
			return
		}
		TemplateSettings.getInstance().templates.forEach {
			it.templateContext.setEnabled(this, false)
		}


	}

}
