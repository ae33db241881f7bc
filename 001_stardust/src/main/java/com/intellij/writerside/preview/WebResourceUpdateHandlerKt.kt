/*
 * Extension helpers resolve an article id to its solution, module and product through an
 * application-wide map keyed by solution name. Each step yields null when the previous lookup
 * finds nothing.
 */
@file:JvmName("WebResourceUpdateHandlerKt")

package com.intellij.writerside.preview

import com.intellij.openapi.application.ApplicationManager
import com.intellij.writerside.nebula.util.ArticleUId
import stardust.project.HelpModule
import stardust.project.HelpSolution
import stardust.project.dom.config.containers.ProductProfile

fun ArticleUId.getStardustSolution(): HelpSolution? {
    // Null when no map has been stored in application user data.
    val map = ApplicationManager.getApplication().getUserData(HelpSolution.HELP_SOLUTION_KEY)
    return map?.get(solutionName)
}

fun ArticleUId.getModule(): HelpModule? {
    val solution = getStardustSolution()
    return solution?.getHelpModuleByName(moduleName)
}

fun ArticleUId.getProduct(): ProductProfile? {
    return getModule()?.getProductById(productId)
}
