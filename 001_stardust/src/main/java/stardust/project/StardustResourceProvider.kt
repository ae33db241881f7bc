/*
 * Registers each regular file in a bundled schemas folder as a standard XML resource under every
 * base URL in PsiRefUtil.OUR_BASE_URLS. The folder is found lazily by locating the config schema
 * on the classpath. If it lies inside a JAR, the archive is opened as a file system through a
 * reference-counted manager, which closes it after the last user releases it; otherwise the folder
 * is listed directly.
 */
package stardust.project

import com.intellij.javaee.ResourceRegistrar
import com.intellij.javaee.StandardResourceProvider
import stardust.util.PsiRefUtil
import java.net.URI
import java.nio.file.FileSystem
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.atomic.AtomicInteger

class StardustResourceProvider : StandardResourceProvider {
    private val manager = FileSystemManager()

    override fun registerResources(registrar: ResourceRegistrar) {
        val schemasUri = schemasRoot.resourceUri
        // A JAR resource URI keeps the archive before "!" and the path inside the archive after
        // it, so the two halves are split apart.
        if (schemasUri.toString().contains("!")) { // from a JAR file
            val uri = URI.create(schemasUri.toString().substringBefore("!"))
            val path = schemasUri.toString().substringAfter("!")
            manager.useFileSystem(uri) { fs -> registerAllSchemas(registrar, fs.getPath(path)) }
        } else { // from the file system
            registerAllSchemas(registrar, Paths.get(schemasUri))
        }
    }

    private fun registerAllSchemas(registrar: ResourceRegistrar, schemasPath: Path) {
        // Only direct children are listed, and use closes the stream; each schema gets one mapping
        // per base URL, all pointing at the same classpath path.
        Files.list(schemasPath).use { stream -> stream
            .filter { Files.isRegularFile(it) }
            .forEach { path ->
                val schemaName = path.fileName.toString()
                for (prefix in PsiRefUtil.OUR_BASE_URLS) {
                    registrar.addStdResource(
                        prefix + schemaName,
                        schemasRoot.prefix + "/" + schemaName,
                        StardustResourceProvider::class.java
                    )
                }
            }
        }
    }

    private fun subUriBefore(uri: URI, suffix: String): URI {
        return URI.create(uri.toString().substringBefore(suffix))
    }

    private class FileSystemManager {
        private val myFileSystems = mutableMapOf<URI, RefCountedFileSystem>()

        fun useFileSystem(uri: URI, usage: (FileSystem) -> Unit) {
            // Lookup and acquire share one lock, so concurrent callers reuse one open file system
            // per URI; a fully released one is removed under the same lock before anyone can reuse
            // it.
            val fileSystem = synchronized(myFileSystems) {
                myFileSystems.computeIfAbsent(uri) {
                    RefCountedFileSystem(uri, FileSystems.newFileSystem(it, mapOf("create" to "true")))
                }.also { it.acquire() }
            }
            try {
                usage(fileSystem.fs)
            } finally {
                synchronized(myFileSystems) {
                    if (fileSystem.release()) myFileSystems.remove(uri)
                }
            }
        }
    }

    private class RefCountedFileSystem(val uri: URI, val fs: FileSystem) {
        private val counter = AtomicInteger(0)
        var disposed = false

        fun acquire() {
            check(!disposed) { "Already closed for $uri" }
            counter.incrementAndGet()
        }

        fun release(): Boolean {
            check(!disposed) { "Already closed for $uri" }
            // Example: two overlapping users raise the count to 2; the first release returns
            // false, the second reaches 0, closes it and returns true.
            if (counter.decrementAndGet() <= 0) {
                disposed = true
                // swallow possible exceptions
                runCatching { fs.close() }
            }
            return disposed
        }
    }

    data class PrefixAndUrl(val prefix: String, val resourceUri: URI)

    @Suppress("LocalVariableName")
    private val schemasRoot: PrefixAndUrl by lazy {
        val cfgFile = "/$WRS_CFG_SCHEMA"
        val folderAndFile = "$DEFAULT_SCHEMAS_PREFIX$cfgFile"
        val CP_DEFAULT_SCHEMAS_LOCATION = "/$folderAndFile"
        /**
         * The relative path is tried before the absolute one, and firstNotNullOf throws if neither
         * resource exists. The stored URI has the file name cut off, leaving the folder.
         */
        listOf(
            folderAndFile,
            CP_DEFAULT_SCHEMAS_LOCATION,
        ).firstNotNullOf { cfgPath ->
            javaClass.getResource(cfgPath)?.let {
                assert(cfgPath.endsWith(cfgFile)) { "Unexpected: $cfgPath" }
                assert(it.toString().endsWith(cfgFile)) { "Unexpected: $it" }
                val prefixedPath = cfgPath.substringBefore(cfgFile)
                PrefixAndUrl(prefixedPath, subUriBefore(it.toURI(), cfgFile))
            }
        }
    }

    companion object {
        private const val DEFAULT_SCHEMAS_PREFIX = "schemas"
        private const val WRS_CFG_SCHEMA = "writerside-cfg.xsd"
    }
}
