/*
 * Streams each compiled instance's output into a single ZIP archive that is opened in the
 * constructor. processResults copies the instance's top-level output entries and its unique images
 * under a prefix derived from the instance URL. finish adds a root index.html that redirects to
 * the first instance's index page, then finalizes and closes the stream. Because of that, finish
 * must be called once, after all processResults calls.
 */
package nebula.core.compiler

import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.text.MessageFormat
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import nebula.core.compiler.artifacts.ZipUtil
import nebula.core.content.article.tags.imagesRootPath
import nebula.util.ensureEndsWith
import nebula.util.readActionIfNeeded
import org.apache.commons.io.IOUtils

/**
 * Generates a ZIP archive out of directory structure. Compilation results
 * are subfolders inside the build group identified by the instance URL and
 * all images corresponding to compilation outputs are placed inside the
 * images root folder of the product.
 */
class GroupArtifactBuilderZip(buildGroup: GroupCompiler.Group, targetGenerationFolder: Path) : GroupArtifactBuilder(buildGroup) {

	val zipOutputStream: ZipOutputStream

	init {
		val path = targetGenerationFolder.resolve(webArchiveName(buildGroup))
		// deleteIfExists returns false both when nothing was there and when deletion failed, so
		// the exists check tells the two apart and only a failed deletion throws.
		if (!Files.deleteIfExists(path) && Files.exists(path)) {
			throw IOException("Failed to delete existing file: $path")
		}
		zipOutputStream = ZipOutputStream(FileOutputStream(path.toFile()))
	}

	override fun processResults(results: ProductCompiler.CompilationResults, instance: GroupCompiler.Instance) {
		// copy top-level entries of the output directory
		val targetDirPrefix = formatPath(instance.url)
		// Depth 1 yields the output directory itself plus its direct children. Each is passed to
		// ZipUtil.zip with a content transform that returns the content unchanged and a filter
		// that accepts everything.
		Files.walk(results.outputDirectory, 1).use { paths -> paths.forEach { path ->
			ZipUtil.zip(results.outputDirectory, path, targetDirPrefix + path.fileName, zipOutputStream,
			            { headerData, contentData -> contentData }) { true }
		} }
		// copy generated images
		val imagesFolder = formatPath(readActionIfNeeded { results.product.imagesRootPath() })
		for (imageVirtualFile in results.collectUniqueImages()) {
			zipOutputStream.putNextEntry(ZipEntry(targetDirPrefix + imagesFolder + imageVirtualFile.name))
			imageVirtualFile.inputStream.use { IOUtils.copy(it, zipOutputStream) }
			zipOutputStream.closeEntry()
		}
	}

	override fun finish() {
		try {
			buildGroup.instances.firstOrNull()?.let {
				val url = it.url
				val entryPath = "index.html"
				zipOutputStream.putNextEntry(ZipEntry(entryPath))
				IOUtils.write(MessageFormat.format("""
						|
						|<!DOCTYPE html>
						|<html lang="en-US">
						|<meta charset="utf-8">
						|<title>You will be redirected shortly</title>
						|<meta http-equiv="refresh" content="0; url={0}">
						|<h1>Redirecting&hellip;</h1>
						|<a href="{0}">Click here if you are not redirected.</a>
						|<script>location = "{0}"</script>
						|</html>
						|
						|""".trimMargin(), formatPath(url) + entryPath),
				              zipOutputStream, StandardCharsets.UTF_8)
			}
		}
		finally {
			zipOutputStream.finish()
			zipOutputStream.close()
		}
	}

	/**
	 * Removes one leading slash and appends a trailing one if needed, so "/docs/v1" becomes
	 * "docs/v1/" and prefixes concatenate into relative entry paths.
	 */
	private fun formatPath(path: String): String = path.removePrefix("/").ensureEndsWith("/")

}
