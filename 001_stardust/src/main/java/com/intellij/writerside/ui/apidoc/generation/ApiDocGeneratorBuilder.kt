/*
 * Builds an ApiDocGenerator by collecting page-creation callbacks, each of which turns an ApiModel
 * into ApiDocArticleData entries with unique file names and a template chosen by the XML/Markdown
 * flag. The builder's with- and create- methods only set fields, so they may be called in any
 * order before build(), but withApiSpec must be called or build() throws. All callbacks share one
 * mutable set of taken names, which starts from the web names plus existing topic file names. Each
 * callback adds every name it picks to that set, so later pages never reuse it.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.project.Project
import com.intellij.util.text.UniqueNameGenerator
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.helpers.titleFromEndpoint
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeResult
import nebula.util.sanitizeFileName
import org.jetbrains.concurrency.Promise
import stardust.project.HelpSolution
import stardust.ui.views.dom.tree.NewArticleData
import stardust.util.StardustBundle

class ApiDocGeneratorBuilder(private val project: Project, webNamesPromise: Promise<List<String>>) {

    /**
     * Resolves to the web names plus every topic file name in the project, turned into a mutable
     * set that build() hands to the generator for the callbacks to extend.
     */
    private val forbiddenNamesPromise = webNamesPromise.then {
        it.plus(project.getAllTopicsFileNames())
    }.then {
        it.toMutableSet()
    }
    /**
     * lateinit, so build() throws UninitializedPropertyAccessException if withApiSpec was never
     * called.
     */
    private lateinit var apiSpecPath: String
    private var isXml = true
    /**
     * Stays null unless createPagesForEndpointsAndMethods is called, so no endpoint pages are made
     * by default.
     */
    private var endpointsTopicsData: ((MutableSet<String>, ApiModel, String) -> List<MayBeProblem<ApiDocArticleData>>)? =
        null
    /**
     * Stays null unless createPagesForSchemas is called; build() also passes a schema parent
     * callback only when this is set.
     */
    private var schemaTopicsData: ((MutableSet<String>, ApiModel, String) -> List<MayBeProblem<ApiDocArticleData>>)? =
        null
    /**
     * Resolved lazily, so the project's solution is looked up only when the generator asks for it,
     * unless withHelpSolution replaces it.
     */
    private var solutionProvider: () -> HelpSolution = { HelpSolution.getInstance(project) }
    /**
     * By default makes an empty parent topic; createApiDoc swaps in an API-doc topic built from
     * the model.
     */
    private var baseParentTopicData: (MutableSet<String>, ApiModel, String) -> MayBeProblem<ApiDocArticleData> =
        { a, _, _ ->
            createBaseParentTopic(a)
        }

    private fun baseSchemaParentData() =
        { a: MutableSet<String>, _: ApiModel, _: String -> createSchemaParentTopic(a) }

    /**
     * Returns the name unchanged if it is free, or else a numbered variant absent from
     * forbiddenNames; the caller must add the result itself.
     */
    private fun makeUnique(name: String, forbiddenNames: Set<String>): String =
        UniqueNameGenerator.generateUniqueName(name, forbiddenNames)


    fun withApiSpec(openApiFilePath: String): ApiDocGeneratorBuilder {
        apiSpecPath = openApiFilePath
        return this
    }

    fun withFileType(isXml: Boolean): ApiDocGeneratorBuilder {
        this.isXml = isXml
        return this
    }

    fun withHelpSolution(helpSolution: HelpSolution): ApiDocGeneratorBuilder {
        solutionProvider = { helpSolution }
        return this
    }

    fun createPagesForEndpointsAndMethods(): ApiDocGeneratorBuilder {
        endpointsTopicsData = this::createEndpointPages
        return this
    }

    fun createPagesForSchemas(): ApiDocGeneratorBuilder {
        schemaTopicsData = this::createSchemaPages
        return this
    }

    fun createApiDoc(): ApiDocGeneratorBuilder {
        baseParentTopicData = this::createApiDocTopic
        return this
    }

    /**
     * The schema parent callback goes with schema pages, so a build without createPagesForSchemas
     * gets null for both.
     */
    fun build(): ApiDocGenerator {
        return ApiDocGenerator(
            project,
            solutionProvider,
            apiSpecPath,
            endpointsTopicsData,
            schemaTopicsData,
            baseParentTopicData,
            if (schemaTopicsData != null) baseSchemaParentData() else null,
            forbiddenNamesPromise
        )
    }

    /**
     * Uses the localized base parent title both for the file name (sanitized, made unique) and for
     * the displayed title.
     */
    private fun createBaseParentTopic(forbiddenNames: MutableSet<String>): MayBeProblem<ApiDocArticleData> {
        val fileName =
            makeUnique(StardustBundle.message("ApiDocGenerator.base.parent.article.name").sanitizeFileName(), forbiddenNames)
        forbiddenNames.add(fileName)
        return ApiDocArticleData(
            fileName,
            NewArticleData(
                StardustBundle.message("ApiDocGenerator.base.parent.article.name"),
                fileName
            ).getProperties(),
            if (isXml) "Writerside Empty XML Topic" else "Writerside Empty MD Topic"
        ).asMayBeResult()
    }

    /**
     * Makes one page per endpoint, with its name from titleFromEndpoint; two endpoints whose
     * sanitized titles collide get distinct names because each one picked is added before the next
     * is made.
     */
    private fun createEndpointPages(
        forbiddenNames: MutableSet<String>,
        model: ApiModel,
        openApiPath: String
    ): List<MayBeProblem<ApiDocArticleData>> {
        val paths = model.endpoints.values
        return paths.map {
            fun ApiPathItem.name() = titleFromEndpoint()
            val fileName = makeUnique(
                it.name().sanitizeFileName(),
                forbiddenNames
            )
            // Must be added before the next item is mapped, or two items with the same title would
            // get the same file name.
            forbiddenNames.add(fileName)
            ApiDocArticleData(
                fileName,
                it.articleProperties(fileName, openApiPath),
                if (isXml) "Writerside XML ApiDoc endpoint" else "Writerside MD ApiDoc endpoint"
            ).asMayBeResult()
        }
    }

    /**
     * Like createEndpointPages, but one page per named type, titled with the type's name.
     */
    private fun createSchemaPages(
        forbiddenNames: MutableSet<String>,
        model: ApiModel,
        openApiPath: String
    ): List<MayBeProblem<ApiDocArticleData>> {
        val schemas = model.namedTypes.values
        return schemas.map {
            fun ApiDocType.name() = it.name

            val fileName = makeUnique(
                it.name().sanitizeFileName(),
                forbiddenNames
            )
            forbiddenNames.add(fileName)
            ApiDocArticleData(
                fileName,
                it.articleProperties(fileName, openApiPath),
                if (isXml) "Writerside XML ApiDoc schema" else "Writerside MD ApiDoc schema"
            ).asMayBeResult()
        }
    }

    /**
     * Same file naming as createBaseParentTopic, but the properties come from the model, so the
     * page uses the apidoc template, not an empty topic.
     */
    private fun createApiDocTopic(
        forbiddenNames: MutableSet<String>,
        model: ApiModel,
        openApiPath: String
    ): MayBeProblem<ApiDocArticleData> {
        val fileName =
            makeUnique(StardustBundle.message("ApiDocGenerator.base.parent.article.name").sanitizeFileName(), forbiddenNames)
        forbiddenNames.add(fileName)
        return ApiDocArticleData(
            fileName,
            model.articleProperties(fileName, openApiPath),
            if (isXml) "Writerside XML ApiDoc apidoc" else "Writerside MD ApiDoc apidoc"
        ).asMayBeResult()
    }

    /**
     * Parent for schema pages, with its own localized title and an empty topic template.
     */
    private fun createSchemaParentTopic(
        forbiddenNames: MutableSet<String>
    ): MayBeProblem<ApiDocArticleData> {
        val fileName = makeUnique(StardustBundle.message("ApiDocGenerator.schema.parent.article.name").sanitizeFileName(), forbiddenNames)
        forbiddenNames.add(fileName)
        return ApiDocArticleData(
            fileName,
            NewArticleData(
                StardustBundle.message("ApiDocGenerator.schema.parent.article.name"),
                fileName
            ).getProperties(),
            if (isXml) "Writerside Empty XML Topic" else "Writerside Empty MD Topic",
        ).asMayBeResult()
    }

}
