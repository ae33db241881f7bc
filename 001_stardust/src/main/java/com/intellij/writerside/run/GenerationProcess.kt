/*
 * Adapts a future-based generation task to the java.lang.Process API so that it can be handled
 * like an OS process. Output is read from the source end of the given pipe, and the way the future
 * completes sets the exit code. A failed future maps to 255, and cancelling the process cancels
 * the future.
 */
package com.intellij.writerside.run

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.nio.channels.Channels
import java.nio.channels.Pipe
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class GenerationProcess(
    private val promise: CompletableFuture<*>,
    pipe: Pipe
) : Process() {
    private val readProcessOutput = BufferedInputStream(Channels.newInputStream(pipe.source()))
    private var exitCode = -1
    private val writeToProcessStream = Pipe.open().toBufferedOutputStream()

    override fun getOutputStream(): OutputStream = writeToProcessStream

    override fun getInputStream(): InputStream = readProcessOutput

    /**
     * There is no separate error stream, which matches the handler's processHasSeparateErrorStream
     * returning false.
     */
    override fun getErrorStream(): InputStream? = null

    override fun waitFor(): Int {
        try {
            promise.get()
            exitCode = 0
        }
        catch (e: ExecutionException) {
            // Any failure inside the task is reported as exit code 255.
            exitCode = 255
        }
        catch (e: InterruptedException) {
            throw e
        }

        return exitCode
    }

    override fun waitFor(timeout: Long, unit: TimeUnit): Boolean {
       return try {
            promise.get(timeout, unit)

            // With a timeout, success sets the exit code to 0. The method returns true once the
            // future completes, whether it succeeded or failed, and returns false only on timeout.
            exitCode = 0

            true
        }
        catch (e: ExecutionException) {
            exitCode = 255

            true
        }
        catch (e: InterruptedException) {
            throw e
        }
        catch (e: TimeoutException) {
            false
        }
    }

    override fun exitValue(): Int = exitCode

    override fun destroy() {
        promise.cancel(true)
    }
}
