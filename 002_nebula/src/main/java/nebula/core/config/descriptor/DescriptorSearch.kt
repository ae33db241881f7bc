/*
 * Locates the descriptor file for a root folder, falling back to an in-memory placeholder so
 * virtualFile always returns a file. The name is picked from IhpModelOwner.DESCRIPTOR_FILENAMES by
 * what exists under root, then searched among the children of the root's PathRequirement path.
 */
package nebula.core.config.descriptor

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFile
import nebula.core.model.ModelRootOwner
import nebula.core.project.PathRequirement
import java.util.Calendar

class DescriptorSearch(private val root: VirtualFile) {

    val virtualFile: VirtualFile
        get() {
            return findDescriptorFile(root, filename)
                ?: createEmptyDescriptorFile()
        }

    val filename: String?
        get() = IhpModelOwner.DESCRIPTOR_FILENAMES.find { name: String -> root.findChild(name) != null }

    private fun findDescriptorFile(root: VirtualFile, filename: String?): VirtualFile? {
        val requirement: PathRequirement<*>? = PathRequirement.of(root)
        // A null name or no PathRequirement for root gives null, which sends virtualFile to the
        // placeholder.
        return if (filename != null && requirement != null) {
            requirement.path.children
                .find({ !it.isDirectory && it.name == filename })
        }
        else null
    }

    companion object {
        @JvmStatic
        fun createEmptyDescriptorFile(): LightVirtualFile {
            // A random hex name keeps each placeholder distinct; its content is one empty `<tag/>`
            // element, and getTimeStamp reports the current time on every call.
            val vFile: LightVirtualFile = object : LightVirtualFile(java.lang.Double.toHexString(Math.random()), "<tag/>") {
                override fun getTimeStamp(): Long = Calendar.getInstance().timeInMillis
            }
            vFile.putUserData(ModelRootOwner.NOT_REALLY_A_KEY, "")
            return vFile
        }
    }
}
