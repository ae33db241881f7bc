/*
 * Helpers that block the event dispatch thread while keeping its IDE event queue moving, so that
 * work needing the queue can still run during the wait. Both waiting functions loop, and between
 * checks they call dispatchAllEventsInIdeEventQueue. That function drains the queue one event at a
 * time through dispatchNextEventIfAny. Every public entry point asserts that it runs on the
 * dispatch thread, so callers must already be on it.
 */
package com.intellij.writerside.nebula.javascript

import com.intellij.concurrency.resetThreadContext
import com.intellij.ide.IdeEventQueue
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import java.awt.AWTEvent
import java.time.Duration
import java.time.Instant
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

private val LOG: Logger by lazy { Logger.getInstance(JsLibrary::class.java) }

/**
 * Returns the promise's non-null value as soon as one arrives, or null once the wait time runs
 * out. Exceptions from a failed or cancelled promise propagate out of the get call.
 */
@ManuallyDispatchingEdtEventsForJcef
public fun <T : Any> waitForPromiseWhileDispatchingEventQueue(
    promise: CompletableFuture<T?>,
    time: Long,
    unit: TimeUnit,
): T? {
    ApplicationManager.getApplication().assertIsDispatchThread()
    // For example, time = 2 and unit = SECONDS give 2000 ms, which allows about twenty 100 ms
    // polls, fewer if dispatching takes time.
    val waitTimeMillis = TimeUnit.MILLISECONDS.convert(time, unit)
    val start = System.currentTimeMillis()
    while (System.currentTimeMillis() - start < waitTimeMillis) {
        try {
            val nextTry = promise[100, TimeUnit.MILLISECONDS]
            // A promise completed with null returns at once on every poll, so the loop keeps
            // dispatching until the time runs out and then returns null.
            if (nextTry != null) {
                return nextTry
            }
        } catch (e: TimeoutException) {
            // Not completed yet: keep the event queue moving and retry
        }
        dispatchAllEventsInIdeEventQueue()
    }
    return null
}

@ManuallyDispatchingEdtEventsForJcef
public fun spinWaitWhileDispatchingEventQueue(waitTime: Duration) {
    ApplicationManager.getApplication().assertIsDispatchThread()
    // This busy-spins for the whole duration, draining the queue on every pass, with no sleeping
    // between passes.
    val start = Instant.now()
    var elapsed = Duration.between(start, Instant.now())
    while (elapsed < waitTime) {
        dispatchAllEventsInIdeEventQueue()
        elapsed = Duration.between(start, Instant.now())
    }
}

private fun assertEventQueueDispatchThread() {
    ApplicationManager.getApplication().assertIsDispatchThread()
}

public fun dispatchAllEventsInIdeEventQueue() {
    assertEventQueueDispatchThread()
    try {
        // The empty loop keeps going until peek finds nothing. Events posted while earlier ones
        // are being dispatched are also handled before it returns.
        while (dispatchNextEventIfAny() != null) {
        }
    } catch (e: InterruptedException) {
        // The interruption is rethrown unchecked, so callers need no throws clause.
        throw RuntimeException(e)
    }
}

@Throws(InterruptedException::class)
private fun dispatchNextEventIfAny(): AWTEvent? {
    // Each event is dispatched with the thread context reset, and the context is restored when the
    // use block closes.
    resetThreadContext().use {
        assertEventQueueDispatchThread()
        val eventQueue = IdeEventQueue.getInstance()
        // Peeking first matters because nextEvent blocks on an empty queue. Without this check,
        // draining would hang instead of returning null.
        if (eventQueue.peekEvent() == null) {
            return null
        }
        val event = eventQueue.nextEvent
        eventQueue.dispatchEvent(event)
        return event
    }
}
