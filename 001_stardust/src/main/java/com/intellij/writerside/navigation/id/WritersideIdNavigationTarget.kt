/*
 * Wraps a WritersideIdSymbol as a navigation target. Presentation comes from the symbol, and
 * navigation opens the symbol's file at its range. The pointer rebuilds a target from the symbol's
 * own pointer, so the target can be restored only when the symbol can.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Pointer
import com.intellij.platform.backend.navigation.NavigationRequest
import com.intellij.platform.backend.navigation.NavigationTarget
import com.intellij.platform.backend.presentation.TargetPresentation

class WritersideIdNavigationTarget(val symbol: WritersideIdSymbol) : NavigationTarget {

    override fun createPointer(): Pointer<out NavigationTarget> {
        return WritersideIdNavigationTargetPointer(symbol.createPointer())
    }

    private class WritersideIdNavigationTargetPointer(
        val writersideIdPointer: Pointer<out WritersideIdSymbol>
    ) : Pointer<WritersideIdNavigationTarget> {

        override fun dereference(): WritersideIdNavigationTarget? {
            // If the symbol can no longer be restored, the target cannot be restored either, and
            // null is returned.
            val symbol = writersideIdPointer.dereference() ?: return null
            return WritersideIdNavigationTarget(symbol)
        }
    }

    override fun computePresentation(): TargetPresentation {
        return symbol.presentation()
    }

    override fun navigationRequest(): NavigationRequest? {
        // An invalid file yields no navigation request, so navigation never goes into stale PSI.
        val file = symbol.file.takeIf { it.isValid } ?: return null
        return NavigationRequest.sourceNavigationRequest(file, symbol.range)
    }
}
