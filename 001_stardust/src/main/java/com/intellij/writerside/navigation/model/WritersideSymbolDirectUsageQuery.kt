/*
 * Wraps one ready-made usage as a query whose results are exactly that usage.
 */
package com.intellij.writerside.navigation.model

import com.intellij.find.usages.api.PsiUsage
import com.intellij.openapi.application.runReadAction
import com.intellij.util.AbstractQuery
import com.intellij.util.Processor

internal class WritersideSymbolDirectUsageQuery(
    private val usage: PsiUsage
) : AbstractQuery<PsiUsage>() {
    override fun processResults(consumer: Processor<in PsiUsage>): Boolean {
        // The consumer runs inside a read action, and its return value becomes the result of the
        // query.
        return runReadAction {
            consumer.process(usage)
        }
    }
}
