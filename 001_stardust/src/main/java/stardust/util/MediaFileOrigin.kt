/*
 * Works out the ways a file can be referenced from help content, where each variant stores the
 * absolute path, the file name and a directory prefix that together form referenceText. Classifier
 * reads the designated folders and the topic, module and project root paths once, when it is
 * constructed. getAllCandidates then checks these in a fixed order. A file outside the project
 * root gets only Foreign. Otherwise the order is designated folders, then the topic-relative path,
 * then either a path relative to the topic folder or module and project prefixed paths. classify
 * takes the first candidate, so the list order sets the preference.
 */
package stardust.util

import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.writerside.nebula.services.DesignatedFolderKind
import com.intellij.writerside.nebula.services.DesignatedFolderService
import stardust.project.HelpModule
import java.io.File

/** Aspect-model for MediaFile, enumerating all possible relative lookup paths. */
sealed class MediaFileOrigin(val absolutePath: String, val fileName: String, val prefix: String) {
    class DesignatedFolder(absolutePath: String, fileName: String) :
        MediaFileOrigin(absolutePath, fileName, "")

    /**
     * The prefix is relativePath with the trailing file name removed, so "./img/a.png" with
     * "a.png" gives "./img/".
     */
    class Topic(absolutePath: String, fileName: String, val relativePath: String) :
        MediaFileOrigin(absolutePath, fileName, relativePath.substringBeforeLast(fileName))

    /**
     * For relativePath "/img/a.png" the prefix is "$WRS_MODULE$/img/" and referenceText is
     * "$WRS_MODULE$/img/a.png".
     */
    class Module(absolutePath: String, fileName: String, val relativePath: String) :
        MediaFileOrigin(absolutePath, fileName, "\$WRS_MODULE\$" + relativePath.substringBeforeLast(fileName))

    class Project(absolutePath: String, fileName: String, val relativePath: String) :
        MediaFileOrigin(absolutePath, fileName, "\$PROJECT_DIR\$" + relativePath.substringBeforeLast(fileName))

    /**
     * The prefix is the absolute directory, so referenceText repeats the full absolute path.
     */
    class Foreign(absolutePath: String, fileName: String) :
        MediaFileOrigin(absolutePath, fileName, absolutePath.substringBeforeLast(fileName))

    /**
     * The prefix followed by the file name; designated folder entries have an empty prefix, so
     * their reference is just the bare file name.
     */
    val referenceText = prefix + fileName

    override fun toString(): String = referenceText

    class Classifier(
        helpModule: HelpModule,
        private val topicFolder: VirtualFile?,
        private val useModulePrefix: Boolean,
        private val preferRelativePath: Boolean,
        private val designatedFolderKind: DesignatedFolderKind = DesignatedFolderKind.IMAGE_FILES,
        private val permitDesignatedFolderFiles: Boolean = true,
    ) {
        private val designatedFolders: Set<VirtualFile> =
            DesignatedFolderService.getInstance(helpModule.solution.baseComponent)
                .getDesignatedFolders(designatedFolderKind, helpModule.name)

        private val topicRootPath: String? = topicFolder?.path

        private val moduleRootPath: String = helpModule.root.path

        private val projectRootPath: String = helpModule.solution.root.path

        /**
         * Directories give null; for any other file the earliest candidate wins, so a designated
         * folder match comes before topic, module and project forms.
         */
        fun classify(file: VirtualFile): MediaFileOrigin? =
            if (file.isDirectory) null else getAllCandidates(file).firstOrNull()

        fun getAllCandidates(file: VirtualFile): List<MediaFileOrigin> =
            mutableListOf<MediaFileOrigin>().also { results ->
                if (file.isDirectory) return@also

                val filePath: String = file.path
                val fileName: String = file.name

                // This is a strict ancestor check on the project root; a file outside it gets a
                // single Foreign candidate and skips every later check.
                if (!VfsUtilCore.isAncestor(File(projectRootPath), File(filePath), true)) {
                    results.add(Foreign(filePath, fileName))
                    return@also
                }

                // One DesignatedFolder entry is added for each designated folder that contains the
                // file, so the same reference can appear more than once; none when the caller does
                // not permit designated folder files.
                if (permitDesignatedFolderFiles) designatedFolders.forEach {
                    if (VfsUtilCore.isAncestor(it, file, true)) {
                        results.add(DesignatedFolder(filePath, fileName))
                    }
                }

                topicRootPath?.let {
                    // Empty when the file is not under the topic root. For root "/p/topics" and file
                    // "/p/topics/img/a.png" this gives "/img/a.png", stored as "./img/a.png".
                    val relativePath = if (filePath.startsWith("$it/")) filePath.substring(it.length) else ""
                    if (relativePath.isNotEmpty()) {
                        Topic(filePath, fileName, ".$relativePath").let(results::add)
                    }
                }

                // When this branch is taken, the path relative to the topic folder replaces both
                // the module and the project candidates.
                if (preferRelativePath && topicFolder != null) {
                    val relativePath = VfsUtilCore.findRelativePath(topicFolder, file, '/')
                    if (relativePath != null) {
                        Topic(filePath, fileName, relativePath).let(results::add)
                    }
                } else {
                    if (useModulePrefix) {
                        val relativePath = if (filePath.startsWith("$moduleRootPath/")) filePath.substring(moduleRootPath.length) else ""
                        if (relativePath.isNotEmpty()) {
                            Module(filePath, fileName, relativePath).let(results::add)
                        }
                    }

                    // The file is known to be under the project root here, so root "/p" and file
                    // "/p/img/a.png" give "/img/a.png".
                    val relativePath = filePath.substringAfter(projectRootPath, "")
                    if (relativePath.isNotEmpty()) {
                        Project(filePath, fileName, relativePath).let(results::add)
                    }
                }

                // This fallback means every non-directory file has at least one candidate, so
                // classify returns null only for directories.
                if (results.isEmpty()) {
                    Foreign(filePath, fileName).let(results::add)
                }
            }
    }
}
