/*
 * Looks up last-modified times by path. A helper derives that path for a model element from its
 * owner's container file, made relative to the help solution root. A missing file or nio path
 * gives null.
 */
package nebula.util.startup

import com.intellij.openapi.diagnostic.Logger

import java.time.Instant

import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement

interface LastModifiedDigest {
    fun getLastModified(path: String): Instant?

    companion object {
        fun LastModifiedDigest.getLastModified(element: ModelTagElement): Instant? {
            val path = element.owner.solutionRelativePath() ?: return null
            return getLastModified(path)
        }

        private fun ModelRootOwner<*>.solutionRelativePath(): String? {
            val thisPath = (containerFile ?: return null).toNioPath() ?: return null
            val root = helpSolution.root

            val realRoot = root.toNioPath()
            // relativize throws when the paths cannot be related, for example one absolute and one
            // relative; that is logged and becomes null.
            return runCatching {
                realRoot.relativize(thisPath).toString()
            }.onFailure {
                Logger.getInstance(LastModifiedDigest::class.java).error(
                    "Unexpected: solution root: $realRoot vs topic path ${thisPath}",
                    it
                )
            }.getOrNull()

        }
    }
}
