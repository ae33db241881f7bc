/*
 * Allows XML templates in topic files when the caret is not inside an attribute. It does this by
 * checking the PSI element at the start offset and that element's parent.
 */
package com.intellij.writerside.templateContexts

import com.intellij.codeInsight.template.TemplateActionContext
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.psi.xml.XmlAttribute
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import stardust.util.PsiRefUtil
import stardust.util.StardustBundle

class WritersideTemplateContextXML : TemplateContextType(StardustBundle.message("writerside.templates.context.xml")) {

	override fun isInContext(templateActionContext: TemplateActionContext): Boolean {
		val file = templateActionContext.file
		val offset = templateActionContext.startOffset
		val element = file.findElementAt(offset) ?: return false
		// A missing element at the offset has already returned false. Beyond that, the file must
		// pass the OUR_TOPIC_FILE pattern, and the element's parent must be neither an attribute
		// nor an attribute value.
		return file is XmlFile && PsiRefUtil.OUR_TOPIC_FILE.accepts(file) &&
				element.parent !is XmlAttributeValue &&
				element.parent !is XmlAttribute
	}

}
