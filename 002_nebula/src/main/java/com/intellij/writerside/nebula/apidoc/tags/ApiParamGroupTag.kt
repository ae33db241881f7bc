/*
 * Resolves an api-param-group element to a FrontendJson object through its json-id attribute. It
 * searches the element's ApiDocBase ancestors in order and takes the first match. The resolved
 * object, or a problem, feeds both the collapse flag and the serialized JSON text, each evaluated
 * lazily once.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendJson
import com.intellij.writerside.nebula.apidoc.helpers.cannotFindFrontendObject
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError
import nebula.core.problems.asMayBeResult

class ApiParamGroupTag(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

    val frontendObject: MayBeProblem<FrontendJson> by lazy {
        // A missing json-id and an id no ancestor knows both fall through to the same
        // cannotFindFrontendObject error.
        getProperty(ATTR_JSON_ID)?.let { jsonId ->
            ancestors.filterIsInstance<ApiDocBase>()
                .firstNotNullOfOrNull { it.findFrontendObject(jsonId) }
                ?.asMayBeResult()
        } ?: this.cannotFindFrontendObject().asMayBeError()
    }

    val shouldBeCollapsed: Boolean by lazy {
        // The empty handler discards problems, so a failed lookup makes the flag false; only an
        // explicit true collapses the group.
        frontendObject.map { it.shouldBeCollapsed() }.unwrapErrors { } == true
    }

    internal val frontendJsonText: MayBeProblem<String> by lazy {
        // Keeps the lookup problem if resolution failed; otherwise it holds the object's JSON
        // text.
        frontendObject.map { it.toJson() }
    }

    override fun accept(visitor: ModelVisitor) {
        visitor.visitApiParamGroupTag(this)
    }

    companion object {
        const val APIDOC_API_PARAM_GROUP = "api-param-group"

        const val ATTR_JSON_ID = "json-id"

        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider(::ApiParamGroupTag)
    }
}
