/*
 * Helpers for the API doc generator: a modal progress runner, builders for the property maps fed
 * to file templates for each page kind, and a check on the created articles. Each map holds ID
 * (the file name) and TITLE, XML-escaped so it can go into an XML topic; endpoint and schema maps
 * add fields the templates use to point back into the OpenAPI file.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.ide.fileTemplates.FileTemplateManager
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.writerside.nebula.apidoc.ApiDocType
import com.intellij.writerside.nebula.apidoc.ApiModel
import com.intellij.writerside.nebula.apidoc.ApiPathItem
import com.intellij.writerside.nebula.apidoc.helpers.titleFromEndpoint
import org.apache.commons.text.StringEscapeUtils.escapeXml10
import org.jetbrains.annotations.Nls
import stardust.project.HelpModule
import stardust.project.content.article.model.Article
import stardust.ui.views.dom.tree.NewArticleData
import stardust.util.StardustBundle

/**
 * Blocks the caller behind a cancellable modal progress dialog; the lambda reads the indicator of
 * the thread it runs on and passes it to runnable.
 */
fun Project.wrapInProgressThread(@Nls processName: String, runnable: (ProgressIndicator) -> Unit) {
    ProgressManager.getInstance().runProcessWithProgressSynchronously(
        {
            val progressIndicator = ProgressManager.getInstance().progressIndicator
            runnable(progressIndicator)
        },
        processName,
        true,
        this
    )
}

private const val ID = "ID"
private const val TITLE = "TITLE"
private const val OPENAPIPATH = "OPENAPI_PATH"
private const val CONTENT = "SCHEMA_NAME"
private const val SCHEMA_NAME = "SCHEMA_NAME"
private const val ENDPOINT_PATH = "ENDPOINT_PATH"
private const val METHOD_NAME = "METHOD_NAME"


/**
 * For the endpoint example "GET /pets", TITLE holds the escaped title, while ENDPOINT_PATH and
 * METHOD_NAME hold the raw path and method.
 */
fun ApiPathItem.articleProperties(fileName: String, openApiPath: String) =
    mutableMapOf<String, String>(
        TITLE to escapeXml10(titleFromEndpoint()),
        ID to fileName,
        OPENAPIPATH to openApiPath,
        ENDPOINT_PATH to this.path,
        METHOD_NAME to method.name
    )

/**
 * The type name goes in escaped as TITLE and unescaped as SCHEMA_NAME.
 */
fun ApiDocType.articleProperties(fileName: String, openApiPath: String) =
    mutableMapOf<String, String>(
        TITLE to escapeXml10(name),
        ID to fileName,
        OPENAPIPATH to openApiPath,
        SCHEMA_NAME to name
    )

fun ApiModel.articleProperties(fileName: String, openApiPath: String) =
    mutableMapOf<String, String>(
        TITLE to escapeXml10(StardustBundle.message("ApiDocGenerator.base.parent.article.name")),
        ID to fileName,
        OPENAPIPATH to openApiPath,
    )

/**
 * Copies the project's default file template properties into this map, overwriting any keys with
 * the same name, and returns the same map.
 */
fun MutableMap<String, String>.configureProperties(module: HelpModule) =
    apply {
        FileTemplateManager.getInstance(
            module.ideaProject
        ).defaultProperties.let { defaultProperties ->
            defaultProperties.forEach { name, value -> put(name.toString(), value.toString()) }
        }
    }

/**
 * Properties for plain parent topics, which have no OpenAPI path.
 */
fun NewArticleData.getProperties() =
    mutableMapOf<String, String>(
        SCHEMA_NAME to "",
        TITLE to escapeXml10(title),
        ID to filename
    )

/**
 * Returns true only when the list exists and holds no null; a null list or any missing article
 * cancels the progress indicator, and a missing article is also logged as an error.
 */
fun List<Article?>?.checkAllCreated(progressIndicator: ProgressIndicator) =
    when {
        this == null -> {
            progressIndicator.cancel()
            false
        }

        this.any { it == null } -> {
            thisLogger().error("Some articles were not created")
            progressIndicator.cancel()
            false
        }

        else -> true
    }
