/*
 * Collects rename usages for a WritersideIdSymbol. It takes the shared Writerside search requests
 * and, for declared symbols, adds a direct-target query, then maps every occurrence found to a
 * ReferenceRenameUsage. Each usage holds a file and range, a pointer that restores it through a
 * smart range, and an updater that replaces that range with the new name. For implicit ids, usages
 * found by search carry the module's IdGenerator, so a batch rename writes the generated id
 * instead of the typed name.
 */
package com.intellij.writerside.navigation.id

import com.intellij.model.Pointer
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPointerManager
import com.intellij.psi.SmartPsiFileRange
import com.intellij.refactoring.rename.api.FileOperation
import com.intellij.refactoring.rename.api.ModifiableRenameUsage
import com.intellij.refactoring.rename.api.PsiModifiableRenameUsage
import com.intellij.refactoring.rename.api.RenameUsage
import com.intellij.refactoring.rename.api.RenameUsageSearchParameters
import com.intellij.refactoring.rename.api.RenameUsageSearcher
import com.intellij.util.Query
import com.intellij.util.text.StringOperation
import com.intellij.writerside.navigation.model.WritersideDeclaredSymbol
import com.intellij.writerside.navigation.model.buildWritersideDirectTargetQuery
import com.intellij.writerside.navigation.model.buildWritersideSearchRequests
import com.intellij.writerside.nebula.markdown.TransformedMarkdown
import com.intellij.writerside.nebula.services.withNebula
import nebula.core.model.IdGenerator

class WritersideIdRenameUsageSearcher : RenameUsageSearcher {

    override fun collectSearchRequests(parameters: RenameUsageSearchParameters): Collection<Query<out RenameUsage>> {
        // Targets that are not WritersideIdSymbol produce no requests.
        val target = parameters.target as? WritersideIdSymbol ?: return emptyList()
        val project = parameters.project
        val searchScope = parameters.searchScope
        val searchRequests = buildWritersideSearchRequests(
            project,
            target,
            searchScope,
        )
        // Only declared symbols get a direct-target query. For other symbols it stays null, and
        // the let blocks below skip it.
        val directTargetQuery = when (target) {
            is WritersideDeclaredSymbol -> buildWritersideDirectTargetQuery(target)
            else -> null
        }
        val renameRequests = mutableListOf<Query<out RenameUsage>>()
        // Implicit ids need a module to get an IdGenerator. When the target's file has no module,
        // return@next leaves renameRequests empty, so nothing is renamed.
        if (target is WritersideImplicitIdSymbol) {
            parameters.project.withNebula next@{ solution ->
                val module = solution.findModuleForPsiElement(target.file) ?: return@next
                // Usages found by search carry the generator, so the new name goes through
                // generateId and is not inserted verbatim.
                renameRequests.addAll(searchRequests.map {
                    it.mapping { original ->
                        ReferenceRenameUsage(original.file, original.range, with(TransformedMarkdown) { module.idGenerator })
                    }
                })
                // The direct-target usage is built without a generator, so it receives the new
                // name unchanged.
                directTargetQuery?.let {
                    renameRequests.add(
                        it.mapping { original -> ReferenceRenameUsage(original.file, original.range) }
                    )
                }
            }
        }
        else {
            // For explicit ids, every usage, whether from search or direct, gets the typed name
            // with no generator.
            renameRequests.addAll(searchRequests.map {
                it.mapping { original -> ReferenceRenameUsage(original.file, original.range) }
            })
            directTargetQuery?.let {
                renameRequests.add(
                    it.mapping { original -> ReferenceRenameUsage(original.file, original.range) }
                )
            }
        }
        return renameRequests
    }

    /**
     * Describes a non-declaration usage whose range is replaced as plain text. idGenerator is set
     * only for search results of implicit ids.
     */
    private class ReferenceRenameUsage(
        override val file: PsiFile,
        override val range: TextRange,
        private val idGenerator: IdGenerator? = null,
    ) : PsiModifiableRenameUsage {

        override fun createPointer(): Pointer<out PsiModifiableRenameUsage> {
            return ReferenceRenameUsagePointer(file, range, idGenerator)
        }

        private class ReferenceRenameUsagePointer(
            file: PsiFile,
            range: TextRange,
            private val idGenerator: IdGenerator?
        ) : Pointer<ReferenceRenameUsage> {

            /**
             * The smart range pointer follows the range through document edits, so a restored
             * usage covers the shifted text.
             */
            private val rangePointer: SmartPsiFileRange = SmartPointerManager.getInstance(file.project)
                .createSmartPsiFileRangePointer(file, range)

            override fun dereference(): ReferenceRenameUsage? {
                // If the file or range has been invalidated, the usage cannot be restored and null
                // is returned.
                val file = rangePointer.element ?: return null
                val range = rangePointer.range ?: return null
                return ReferenceRenameUsage(file, TextRange.create(range) ?: return null, idGenerator)
            }
        }

        override val declaration: Boolean = false

        override fun getFileUpdater(): ModifiableRenameUsage.FileUpdater {
            return WritersideIdFileUpdater(file, range, idGenerator)
        }
    }

    private class WritersideIdFileUpdater(
        private val file: PsiFile,
        private val range: TextRange,
        private val idGenerator: IdGenerator? = null,
    ) : ModifiableRenameUsage.FileUpdater {

        /**
         * Replaces this updater's own range with newName. The usage argument and idGenerator are
         * not consulted here.
         */
        override fun prepareFileUpdate(usage: ModifiableRenameUsage, newName: String): Collection<FileOperation> {
            return listOf(
                FileOperation.modifyFile(
                    file,
                    listOf(StringOperation.replace(range, newName))
                )
            )
        }

        override fun prepareFileUpdateBatch(
            usages: Collection<ModifiableRenameUsage>,
            newName: String
        ): Collection<FileOperation> {
            // The new name is turned into an id by the module's generator when one is available
            val resolvedName = idGenerator?.generateId(newName) ?: newName
            // The inherited batch logic receives the resolved name, not the typed one.
            return super.prepareFileUpdateBatch(usages, resolvedName)
        }
    }
}
