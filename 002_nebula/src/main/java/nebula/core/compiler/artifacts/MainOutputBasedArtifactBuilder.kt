/*
 * Packs a product's compilation output into a zip archive in the target directory. The main
 * archive is removed first, and a dry run stops before any file is touched. Each top-level entry
 * of the output directory is then zipped through `ZipUtil` with a text post-processor. Images go
 * either into the main archive under the images root folder or, when an assets name is given, into
 * a separate archive with an optional build-version entry. Both filters accept everything, and
 * subclasses can only change `contentPostProcessor`.
 */
package nebula.core.compiler.artifacts

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.util.function.BiFunction
import java.util.function.Function
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import nebula.core.compiler.ArtifactBuilder
import nebula.core.compiler.BuildDataKeys
import nebula.core.compiler.ProductCompiler.CompilationResults
import nebula.core.content.article.tags.imagesRootPath
import nebula.util.ensureEndsWith
import nebula.util.i18n.NebulaBundle
import nebula.util.readActionIfNeeded
import org.apache.commons.io.IOUtils

/**
 * Builds the main archive artifact from the compilation output.
 *
 * The caller provides the name of the main artifact and, optionally, the name of a separate
 * assets artifact. If a name for the assets artifact is not provided, [buildArtifact] writes
 * BOTH the topics and assets to the single archive.
 */
abstract class MainOutputBasedArtifactBuilder(
    private val buildArtifactName: String,
    private val assetsArtifactName: String?,
    private val uniqueImages: Collection<VirtualFile>
) : ArtifactBuilder {
    private fun getIdeaProject(results: CompilationResults): Project = results.product.helpSolution.ideaProject

    fun println(results: CompilationResults, text: String) = results.options.outputStream.println(text)

    /**
     * Accepts every path; the same filter gates the top-level walk and is passed on to
     * `ZipUtil.zip` for nested entries.
     */
    private fun buildFilter(): Function<Path, Boolean> = Function { _: Path -> true }

    private fun assetFilter(): Function<VirtualFile, Boolean> = Function { _: VirtualFile -> true }

    /**
     * Defaults to returning the second argument unchanged; subclasses override this to rewrite
     * zipped text using the project.
     */
    open fun contentPostProcessor(project: Project): BiFunction<String, String, String> =
        BiFunction { _: String, text: String -> text }

    @Throws(IOException::class)
    override fun buildArtifact(results: CompilationResults) {
        val targetFolder: Path = results.targetDir
        val mainArtifactName = buildArtifactName
        println(results, NebulaBundle.message("SingleArchiveArtifactBuilder.message.building", mainArtifactName))
        // A dry run returns after the skip message, before any archive is deleted or created.
        if (results.options.dryRun()) {
            println(results, NebulaBundle.message("SingleArchiveArtifactBuilder.message.artifact.skipped"))
            return
        }
        val mainArtifact = targetFolder.resolve(mainArtifactName).also {
            // `deleteIfExists` returns false when nothing was deleted, so this throws only when
            // the file is still present afterwards.
            if (!Files.deleteIfExists(it) && Files.exists(it)) {
                throw IOException("Failed to delete existing file: $it")
            }
        }
        val filter = buildFilter()
        val assetFilter = assetFilter()
        ZipOutputStream(FileOutputStream(mainArtifact.toFile())).use { zipOutputStream ->
            println(results, NebulaBundle.message("SingleArchiveArtifactBuilder.message.writing.topics"))
            // With depth 1 the walk yields the output directory itself plus its direct children,
            // and each is zipped under its own file name.
            Files.walk(results.outputDirectory, 1).use { paths -> paths
                .filter { path: Path -> filter.apply(path) }
                .forEach { path: Path ->
                    ZipUtil.zip(results.outputDirectory, path, path.fileName.toString(),
                        zipOutputStream, contentPostProcessor(getIdeaProject(results)), filter)
                }
            }
            if (assetsArtifactName == null) {
                println(results, NebulaBundle.message("SingleArchiveArtifactBuilder.message.writing.assets"))
                // The images root is read inside a read action if needed; for example "/images"
                // becomes "images/" and "/" becomes "", placing images at the archive root.
                val imagesFolder = readActionIfNeeded { results.product.imagesRootPath() }.formatFolderPath()
                uniqueImages.filter { path -> assetFilter.apply(path) }
                    .forEach { image ->
                        val zipEntry = ZipEntry(imagesFolder + image.name)
                        zipOutputStream.putNextEntry(zipEntry)
                        image.inputStream.use { IOUtils.copy(it, zipOutputStream) }
                        zipOutputStream.closeEntry()
                    }
            }
        }
        assetsArtifactName?.let { artifactName ->
            println(results, NebulaBundle.message("SingleArchiveArtifactBuilder.message.building", artifactName))
            // createFile throws if the file already exists, so, as with the main archive, an
            // earlier archive is deleted first.
            val assetsArtifact = targetFolder.resolve(artifactName).let {
                Files.deleteIfExists(it)
                Files.createFile(it)
            }
            // The version entry is added only when the product carries `BUILD_VERSION` user data;
            // otherwise the assets archive holds just the images.
            val additionalZipEntries = results.product.getUserData(BuildDataKeys.ContentSettings.BUILD_VERSION)?.let {
                mapOf(CURRENT_HELP_VERSION to it)
            } ?: emptyMap()
            ZipUtil.zipSetOfVirtualFiles(uniqueImages, assetsArtifact, assetFilter(), additionalZipEntries)
        }
    }

    /** Strips a leading slash and ensures a trailing one; blank paths become an empty string. */
    private fun String.formatFolderPath(): String =
        removeLeading("/").takeIf { it.isNotBlank() }?.ensureEndsWith("/") ?: ""

    /**
     * Removes a single occurrence of the prefix, so "//img" becomes "/img".
     */
    private fun String.removeLeading(prefix: String): String =
        if (startsWith(prefix)) substring(prefix.length) else this

    companion object {
        /**
         * Entry name under which the build version is stored in the assets archive.
         */
        const val CURRENT_HELP_VERSION = "current.help.version"
    }
}
