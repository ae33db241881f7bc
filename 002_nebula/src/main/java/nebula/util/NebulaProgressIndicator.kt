/*
 * A progress indicator whose cancellation state is a single volatile flag: cancel sets it and
 * notifies ProgressManager, start clears it so the indicator can be reused, and isCanceled reads
 * it. Debug logs and toString label each instance with a generated id plus the optional debug id.
 */
package nebula.util

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.openapi.progress.EmptyProgressIndicatorBase
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.StandardProgressIndicator

class NebulaProgressIndicator @JvmOverloads constructor(private val debugId: String = "") :
    EmptyProgressIndicatorBase(), StandardProgressIndicator {

    companion object {
        val LOG: Logger by lazy {
            Logger.getInstance(NebulaProgressIndicator::class.java)
        }
    }

    /**
     * Volatile, so a cancel made on one thread is seen by isCanceled polled on another.
     */
    @Volatile
    private var myIsCanceled = false

    private val myId = Utils.generateId(this)

    init {
        LOG.debug { "$this: cancel" }
    }

    override fun start() {
        super.start()

        myIsCanceled = false
    }

    override fun cancel() {
        // Only the first cancel is logged, but ProgressManager.canceled is called on every cancel.
        val wasCancelled = myIsCanceled
        myIsCanceled = true

        if (!wasCancelled) {
            LOG.debug { "$this: cancel" }
        }

        ProgressManager.canceled(this)
    }

    override fun isCanceled(): Boolean {
        return myIsCanceled
    }

    override fun toString(): String {
        // With debugId "sync", an active indicator prints as
        // NebulaProgressIndicator[<id>:sync]:[++active++].
        val suffix = if (debugId.isNotBlank()) ":$debugId" else ""
        val isActive = if (isCanceled) "[--cancelled--]" else "[++active++]"
        return "NebulaProgressIndicator[$myId$suffix]:$isActive"
    }
}
