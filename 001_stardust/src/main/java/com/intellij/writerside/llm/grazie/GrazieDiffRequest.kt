/*
 * Wraps a SimpleDiffRequest built from a file's content and an AI response, so the diff framework
 * sees one request whose title, assignment callbacks, user data and files to refresh all go to the
 * inner request. Callers reach the two sides by position: index 0 holds the file content and index
 * 1 the AI response, matching the constructor order.
 */
package com.intellij.writerside.llm.grazie

import com.intellij.diff.contents.DiffContent
import com.intellij.diff.requests.ContentDiffRequest
import com.intellij.diff.requests.DiffRequest
import com.intellij.diff.requests.SimpleDiffRequest
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile

class GrazieDiffRequest(@NlsContexts.DialogTitle title: String?, fileContent: DiffContent, aiResponseContent: DiffContent, @NlsContexts.Label title1: String?, @NlsContexts.Label title2: String?) : DiffRequest(), DataProvider {
    private val contentDiffRequest: ContentDiffRequest = SimpleDiffRequest(title, fileContent, aiResponseContent, title1,  title2)

    fun getContentDiffRequest(): ContentDiffRequest {
        return contentDiffRequest
    }

    fun getUserContent(): DiffContent {
        return contentDiffRequest.contents[0]
    }

    fun getAiResponseContent(): DiffContent {
        return contentDiffRequest.contents[1]
    }

    /**
     * Supplies nothing for any key, so data lookups against this request always get null.
     */
    override fun getData(dataId: String): Any? {
        return null
    }

    override fun getTitle(): String? {
        return contentDiffRequest.title
    }

    override fun onAssigned(isAssigned: Boolean) {
        contentDiffRequest.onAssigned(isAssigned)
    }

    /**
     * User data lives on the inner request, so a key put here is also seen by whoever holds
     * getContentDiffRequest().
     */
    override fun <T> getUserData(key: Key<T>): T? {
        return contentDiffRequest.getUserData(key)
    }

    override fun <T> putUserData(key: Key<T>, value: T?) {
        contentDiffRequest.putUserData(key, value)
    }

    override fun getFilesToRefresh(): MutableList<VirtualFile> {
        return contentDiffRequest.filesToRefresh
    }
}
