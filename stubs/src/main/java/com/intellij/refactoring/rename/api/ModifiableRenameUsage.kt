// Stand-in for the host platform's ModifiableRenameUsage: a rename usage that says how to change the text for a new name.
package com.intellij.refactoring.rename.api

interface ModifiableRenameUsage : RenameUsage {
  fun getFileUpdater(): FileUpdater?

  /** Gives the file operations that put a new name at usages. */
  interface FileUpdater {
    fun prepareFileUpdate(usage: ModifiableRenameUsage, newName: String): Collection<FileOperation>

    fun prepareFileUpdateBatch(usages: Collection<ModifiableRenameUsage>, newName: String): Collection<FileOperation> =
      usages.flatMap { prepareFileUpdate(it, newName) }
  }
}
