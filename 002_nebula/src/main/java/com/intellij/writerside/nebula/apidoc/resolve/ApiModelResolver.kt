/*
 * Reads an API spec file through the PSI layer and turns it into an ApiModel wrapped in
 * MayBeProblem. parseApiFileIntoModel delegates to the OpenAPI v3 path. That path passes the file
 * text and its absolute path to SwaggerV3ApiModelBuilder.parseSwaggerText, then hands the parsed
 * OpenAPI object to build. Each failure becomes an error value rather than an exception.
 */
package com.intellij.writerside.nebula.apidoc.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.toNioPathOrNull
import com.intellij.psi.PsiManager
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.helpers.cannotParseSpecFileWithMessage

import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError

class ApiModelResolver(val project: Project) {

    fun parseApiFileIntoModel(vFile: VirtualFile): MayBeProblem<ApiModel> {
        return parseSwaggerV3File(vFile)
    }

    /**
     * Parses the file text as an OpenAPI v3 spec and builds the model from it
     */
    private fun parseSwaggerV3File(vFile: VirtualFile): MayBeProblem<ApiModel> {
        // Null when the virtual file has no PSI file; that case falls through to the MRK001 error
        // at the end.
        val fileText = PsiManager.getInstance(project).findFile(vFile)?.text

        if (fileText != null) {
            // The path is null when the file does not map to a local path, and the parser then
            // gets no file location.
            val filePath = vFile.toNioPathOrNull()?.toAbsolutePath()
            val swaggerParseResult = SwaggerV3ApiModelBuilder.parseSwaggerText(fileText, filePath)

            // A null parse result and a result without an OpenAPI object both end in the
            // cannot-parse error.
            return if (swaggerParseResult?.openAPI != null) {
                SwaggerV3ApiModelBuilder.build(swaggerParseResult.openAPI)
            } else {
                cannotParseSpecFileWithMessage().asMayBeError()
            }
        }

        return MayBeProblem.error(
            RuntimeProblem.fromTemplateWithReadyLocation(
                ProblemId.Markup.MRK001,
                "",
                vFile.toNioPathOrNull()?.toString() ?: vFile.path
            )
        )
    }
}
