/*
 * Base model element for API documentation tags: it finds an OpenAPI spec from its own attribute
 * or its nearest API-doc ancestor, turns that into an absolute path, and loads the ApiModel
 * through the solution's cache storage. Every step returns a MayBeProblem, so the first failure
 * (missing path, ambiguous or absent file) is carried through to the virtual file and model
 * getters. Depth and display settings feed a lazily built GenerationOptions, and a lazy GenContext
 * serves frontend-object lookups.
 */
package com.intellij.writerside.nebula.apidoc.tags

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.gen.frontend.FrontendJson
import com.intellij.writerside.nebula.apidoc.gen.markup.GenContext
import com.intellij.writerside.nebula.apidoc.gen.markup.GenerationOptions
import com.intellij.writerside.nebula.apidoc.gen.markup.JsonId
import com.intellij.writerside.nebula.apidoc.helpers.apiDepthMustBeValidNumber
import com.intellij.writerside.nebula.apidoc.helpers.apiOpenApiPathRequired
import com.intellij.writerside.nebula.apidoc.helpers.cannotFindSpecFile
import com.intellij.writerside.nebula.apidoc.helpers.moreThenOneSchemaFound
import com.intellij.writerside.nebula.cachesystem.api.CacheChangeSubscription
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import java.nio.file.Path
import kotlin.io.path.absolute
import nebula.core.content.article.tags.isContainsSlash
import nebula.core.content.article.tags.resolveRelativePath
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError
import nebula.core.problems.asMayBeResult

open class ApiDocBase(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement) {
    /**
     * Must parse as a non-negative int; "2" gives 2, while "-1" or "abc" records an error and
     * falls back to the parent element's depth, or null when there is none.
     */
    protected val depth: Int? by lazy {
        val depthStr = getProperty(ATTR_DEPTH)
        if (depthStr != null) {
            val number = depthStr.toIntOrNull()?.takeIf {it >= 0 }
            if (number != null) {
                return@lazy number
            }
            addError(this.apiDepthMustBeValidNumber(depthStr))
        }
        (parent as? ApiDocBase)?.depth
    }


    protected val displayObjectsIfAvailable by lazy {
        // String.toBoolean is true only for "true" in any letter case; a missing attribute gives
        // false.
        getProperty(ATTR_DISPLAY_OBJECTS)?.toBoolean() ?: false
    }

    /**
     * Lazy, so the model id is taken from whatever model is loaded at first access and is not
     * recomputed afterwards.
     */
    protected val generationOptions by lazy {
        GenerationOptions(
            depth = depth,
            apiModelId = apiDocModel.result?.apiModelId?.toString(),
            displayObjects = displayObjectsIfAvailable,
            module = owner.helpModule,
            product = product
        )
    }

    override fun accept(visitor: ModelVisitor) = visitor.visitApiDocBase(this)

    protected val project: Project get() = owner.helpModule.solution.ideaProject

    private val openApiPath by lazy {
        retrieveOpenApiPath()
    }


    private val openApiAbsolutePath by lazy {
        // A path error is passed on unchanged; a file with no NIO path maps to a null result.
        val relativePath = openApiPath.result ?: return@lazy  openApiPath.asMayBeError()
        resolveOpenAPiPath(relativePath).map { it.toNioPathOrNull()?.absolute() }
    }


    /**
     * A getter rather than lazy, so every access goes back to the cache storage for the current
     * item.
     */
    private val openApiSpecContentHolder: MayBeProblem<CacheChangeSubscription<MayBeProblem<ApiModel>>>
        get() = openApiAbsolutePath.map { solution.cacheStorage.apiDoc.getOrLoadItem(it) }


    val openApiVirtualFile  : MayBeProblem<VirtualFile> get() = openApiSpecContentHolder.flatMap { it.virtualFile.asMayBeResult() }


    /**
     * Empty, not an error, when the cache item holds no content.
     */
    val apiDocModel: MayBeProblem<ApiModel>  get() = openApiSpecContentHolder.flatMap {
        it.contentHolder.cacheContent
            ?: MayBeProblem.empty()
    }

    open val genContext: GenContext by lazy {
        with(GenContext) { createGenContext() }
    }

    fun findFrontendObject(jsonId: String): FrontendJson? =
        genContext.findFrontendObject(JsonId(jsonId))


    /**
     * A blank attribute counts as missing, so the nearest API-doc ancestor's cached path is used,
     * with that ancestor applying the same fallback in turn; with no such ancestor the result is
     * the path-required error.
     */
    private fun retrieveOpenApiPath(): MayBeProblem<String> =
        getProperty(ATTR_PATH)
            ?.takeIf { it.isNotBlank() }
            ?.asMayBeResult<String>()

            ?: (
                    ancestors.firstOrNull { it is ApiDocBase }?.let { (it as ApiDocBase).openApiPath }
                        ?: this.apiOpenApiPathRequired().asMayBeError()
                    )


    private fun resolveOpenAPiPath(filePath: String): MayBeProblem<VirtualFile> {
        val helpModule = owner.helpModule
        val solution = helpModule.solution

        // A bare file name is looked up among the designated API files first
        if (!filePath.isContainsSlash()) {
            val schemas = DesignatedFolderService.getInstance(project).getFiles(
                DesignatedFolderKind.API_FILES,
                helpModule.name,
                product,
                recursively = true
            ) {
                it.name == filePath
            }

            if (schemas.size > 1) return this.moreThenOneSchemaFound(filePath).asMayBeError()
            if (schemas.isNotEmpty()) {
                return schemas.first().asMayBeResult()
            }
        }

        // Zero matches, or any path containing a slash, is resolved relative to the solution root,
        // the module root and the folder of the containing file.
        val relativeFile = resolveRelativePath(
            solution.root,
            helpModule.root,
            owner.containerFile?.parent,
            filePath
        )
        if (relativeFile != null) return relativeFile.asMayBeResult()

        return cannotFindSpecFile(filePath, this).asMayBeError()

    }


    companion object {
        /**
         * Attribute names read from the tag through getProperty.
         */
        const val ATTR_PATH = "openapi-path"
        const val ATTR_DEPTH = "depth"
        const val ATTR_DISPLAY_OBJECTS = "display-links-if-available"
    }
}
