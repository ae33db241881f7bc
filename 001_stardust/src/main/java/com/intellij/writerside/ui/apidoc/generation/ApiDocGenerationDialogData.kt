/*
 * Holds the mutable settings from the API doc generation dialog and turns them into a configured
 * generator builder. Building the object starts fetching the solution's article web names,
 * stripped of extensions, and that single promise is shared by every builder it prepares.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.io.FileUtilRt
import org.jetbrains.concurrency.Promise
import nebula.core.compiler.ArticleWebNames
import stardust.project.HelpSolution

data class ApiDocGenerationDialogData(
        val project: Project,
        var specificationPath: String = "",
        var createSeparatePagesForEndpoints: Boolean = true,
        var createSeparatePagesForSchemas: Boolean = false,
        var isXml: Boolean = true
) {
    fun isValid() = specificationPath.isNotBlank()

    /**
     * This starts when the object is constructed, and a null result becomes an empty list; for
     * example, "intro.topic" becomes "intro".
     */
    private val webNamesPromise: Promise<List<String>> = HelpSolution.getInstance(project).promiseArticleWebNames().then { webNames: ArticleWebNames? ->
        (webNames?.allWebNames() ?: emptyList()).map { name -> FileUtilRt.getNameWithoutExtension(name) }
    }

    internal fun prepareApiDocGenerator(project: Project): ApiDocGeneratorBuilder {
        val apiDocGenBuilder = ApiDocGeneratorBuilder(project, webNamesPromise)
                .withApiSpec(specificationPath)
                .withFileType(isXml)

        // Endpoints go either into one API doc or onto separate pages, and schema pages are added
        // independently.
        if (!createSeparatePagesForEndpoints) {
            apiDocGenBuilder.createApiDoc()
        } else {
            apiDocGenBuilder.createPagesForEndpointsAndMethods()
        }
        if (createSeparatePagesForSchemas)
            apiDocGenBuilder.createPagesForSchemas()
        return apiDocGenBuilder
    }
}
