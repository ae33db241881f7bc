/*
 * Fills path completion with the files from the module's code-snippet designated folder.
 */
package stardust.project.completion

import com.intellij.writerside.nebula.services.DesignatedFolderKind

internal class CodeSnippetComponentCompletionProvider :
    DesignatedFolderServiceFileComponentProviderBase(DesignatedFolderKind.CODE_SNIPPET_FILES)
