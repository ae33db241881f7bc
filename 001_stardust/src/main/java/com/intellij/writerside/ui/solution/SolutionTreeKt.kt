/*
 * Creates, on first use, the logger shared by this package and named after SolutionTree.
 */
package com.intellij.writerside.ui.solution

import com.intellij.openapi.diagnostic.logger

internal val LOG by lazy {
    logger<SolutionTree>()
}
