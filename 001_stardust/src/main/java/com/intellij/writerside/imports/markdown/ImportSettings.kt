/*
 * Holds the user's choices for a Markdown import and starts that import. Each importMdFiles builds
 * an MdFilesImporter from these settings, one of them with the profile's help module, then runs
 * importFiles and returns the importer.
 */
package com.intellij.writerside.imports.markdown

import com.intellij.writerside.ui.checkboxTree.PathNode
import com.intellij.writerside.ui.solution.changes.InstanceData
import stardust.project.dom.config.containers.ProductProfile
import java.nio.file.Path

class ImportSettings {
  var copyFromRoot: Path? = null
  var files: List<Path> = emptyList()
  var copyReferencedMedia = true
  var moduleName = "moduleName"
  val instanceData = InstanceData("Instance Name", "in")
  var moduleDir: Path? = null
  var fileTree: List<PathNode> = emptyList()


  internal fun importMdFiles(instance: ProductProfile): MdFilesImporter {
    val mdFilesImporter = MdFilesImporter.getMdFilesImporter(this, instance.helpModule)
    mdFilesImporter.importFiles()
    return mdFilesImporter
  }

  internal fun importMdFiles(): MdFilesImporter {
    val mdFilesImporter = MdFilesImporter.getMdFilesImporter(this)
    mdFilesImporter.importFiles()
    return mdFilesImporter
  }

}
