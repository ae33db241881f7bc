/*
 * Receives a background walk's periodic counts and its final completion.
 */
package com.intellij.writerside.ui.checkboxTree

interface ProgressListener {
    fun partDone(done: Int, remaining: Int, details: String)
    fun allDone()
}
