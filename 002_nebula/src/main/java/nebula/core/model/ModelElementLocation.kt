/*
 * Records where a model element sits in a source file: its project, path, name, text range,
 * zero-based start and optional end positions, and optionally the tag location it came from.
 * Positions are shown as one-based "file:line:column" strings. The PSI file is found again from
 * the tag element's original file first, then through the virtual file system.
 */
package nebula.core.model

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.LineColumn
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import java.io.File
import kotlin.jvm.JvmStatic

/**
 * A model elements PSI element location.
 *
 */
data class ModelElementLocation @JvmOverloads constructor(
    val project: Project?,
    val filePath: String?,
    val fileName: String,
    val textRange: TextRange,
    val startLineColumn: LineColumn,
    val endLineColumn: LineColumn? = null,
    private val modelTagLocation: ModelTagLocation? = null,
) {

    /**
     * Uses the identity hash in hex, so two data-equal instances still get different ids; equals
     * and hashCode ignore it because it is not a constructor property.
     */
    val uniqueId: String = "@" + System.identityHashCode(this).toString(16)

    private fun formatLineColumn(lineColumn: LineColumn): String =
        "${lineColumn.line + 1}:${lineColumn.column + 1}"

    /**
     * With an end position this gives a range such as "5:1-7:3".
     */
    fun toDisplayStringWithoutFileName(): String =
        if (endLineColumn != null)
            "${formatLineColumn(startLineColumn)}-${formatLineColumn(endLineColumn)}"
        else {
            formatLineColumn(startLineColumn)
        }

    fun toDisplayString(): String =
        "$fileName:${toDisplayStringWithoutFileName()}"

    /***
     * Tries to get PSI file referenced by this location.
     *
     * The original file of the tag element is preferred; the virtual file system
     * is only used when it is not available and the relevant data is provided.
     */
    fun getPsiFile(): PsiFile? {
        val wrappedPsiFile = modelTagLocation?.tagElement?.getOriginalPsiFile()
        return when {
            wrappedPsiFile != null -> wrappedPsiFile
            project != null && filePath != null -> {
                val virtualFile: VirtualFile =
                    VfsUtil.findFileByIoFile(File(filePath), true) ?: return null
                PsiManager.getInstance(project).findFile(virtualFile)
            }

            else -> null
        }
    }

    companion object {

        @JvmStatic
        fun fromModelTagLocation(location: ModelTagLocation): ModelElementLocation {
            val tagElement = location.tagElement
            // No end position is passed, so display strings show only the start.
            return ModelElementLocation(
                project = tagElement.originalFile?.project,
                filePath = tagElement.originalFile?.virtualFile?.path,
                fileName = location.fileName,
                textRange = location.textRange,
                startLineColumn = location.lineColumn,
                modelTagLocation = location
            )
        }
    }
}
