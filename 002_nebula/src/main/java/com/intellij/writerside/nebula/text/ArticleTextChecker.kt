package com.intellij.writerside.nebula.text

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.registry.Registry
import nebula.core.compiler.ProblemId
import nebula.core.compiler.ProblemTemplate
import nebula.core.config.product.ProductProfile
import nebula.core.content.article.Article

/**
 * Checks article text for problems; implementations are registered as extensions under [EP_NAME].
 */
interface ArticleTextChecker {

    /**
     * The extension point and registry key together decide which checkers run and whether any run
     * at all.
     */
    companion object {
        /**
         * A name of the checker extension point.
         */
        @JvmStatic
        val EP_NAME = ExtensionPointName<ArticleTextChecker>("writerside.article.text.checker")

        /**
         * Registry entry name to enable or disable text checkers.
         */
        const val ENABLED_REGISTRY_KEY = "writerside.article.text.checkers.enabled"

        /**
         * @return Nebula text checkers enabled state [Registry] value for current IDE Platform instance.
         */
        @JvmStatic
        fun isEnabledInRegistry(): Boolean {
            // Checkers stay off unless the registry entry exists and is set to true.
            return Registry.`is`(ENABLED_REGISTRY_KEY, false)
        }
    }

    /**
     * A unique checker ID.
     */
    val id: String

    /**
     * A user-visible checker name.
     */
    val name: String

    /**
     * A configuration a checker starts with when no other is supplied.
     */
    val defaultConfig: ArticleTextCheckerConfig

    /**
     * Checks the article using [productProfile] to detect problems with the text.
     */
    fun check(article: Article, productProfile: ProductProfile): List<ArticleTextCheckerProblem>

    /**
     * @return a map of the problemID -> Checker's problem templates.
     */
    fun getProblemTemplateMap(): Map<ProblemId, ProblemTemplate>
}
