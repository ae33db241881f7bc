package nebula.core.config.buildprofiles

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileUtil
import nebula.core.compiler.ProblemHolder
import nebula.core.compiler.RuntimeProblem
import nebula.core.problems.MayBeProblem

/**
 * Holds a list of virtual file lookups that may carry problems
 * and reads the contents of the files that were found.
 */
class VFileList(private val list: List<MayBeProblem<VirtualFile?>>) {
    /**
     * Errors are collected once at construction, so every readAll call reports the same problems
     * again.
     */
    private val problems: List<RuntimeProblem> = list.flatMap { it.errors }

    /**
     * Lookups that produced no file are dropped, so the result can be shorter than the list, in
     * list order.
     */
    private fun getContents(): List<String> = list.mapNotNull{it.result}.map{ VirtualFileUtil.readText(it) }

    /**
     * A shortcut to retrieve all values from this collection
     * and immediately add any problem to a supplied problem
     * holder.
     */
    fun readAll(problemHolder: ProblemHolder): List<String> {
        // Problems are added before reading, so they are recorded even if reading a file throws.
        problemHolder.addProblems(problems)
        return getContents()
    }

    companion object {
        val EMPTY: VFileList = VFileList(emptyList())
    }
}
