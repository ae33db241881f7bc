/*
 * Flags <api-endpoint> and <api-webhook> tags whose openapi-path attribute is missing or empty,
 * and reports the problem on the tag itself. The visitor checks the tag name first, then the
 * ancestor walk in the private extension, and reads the attribute last, so a problem is registered
 * only when all three conditions hold.
 */
package com.intellij.writerside.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.grazie.utils.parents
import com.intellij.psi.XmlElementVisitor
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle

class ApiDocEndpointAttributeInspection : LocalInspectionTool() {

    override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): XmlElementVisitor {
        return object : XmlElementVisitor() {
            override fun visitXmlTag(tag: XmlTag) {
                val attributeName = "openapi-path"
                // A missing attribute gives a null value and an attribute written with nothing
                // between the quotes gives an empty one; isNullOrEmpty reports both cases the same
                // way.
                if (tag.name in listOf("api-endpoint", "api-webhook") && tag.isRequiredOpenApiPath() && tag.getAttribute(
                        attributeName,
                    )?.value.isNullOrEmpty()
                ) {
                    holder.registerProblem(
                        tag,
                        StardustBundle.message("ApiDoc.error.attribute.is.required", "openapi-path"),
                    )
                }
            }

            // The attribute is only required outside of an enclosing <api-doc> tag
            private fun XmlTag.isRequiredOpenApiPath(): Boolean {
                return parents().none {
                    it is XmlTag && it.name == "api-doc"
                }
            }
        }
    }
}
