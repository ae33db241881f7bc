/*
 * Archive builder used for dry runs: instead of writing a zip, it only prints messages to the
 * invoking options' output stream.
 */
package nebula.core.compiler

import nebula.util.i18n.NebulaBundle
import nebula.util.startup.StarterStopper

internal class GroupArtifactBuilderZipDryRun(buildGroup: GroupCompiler.Group, val invokedBy: StarterStopper) :
  GroupArtifactBuilder(buildGroup) {

  /**
   * Prints the archive name first, then the skipped notice.
   */
  override fun finish() {
    with(invokedBy.options.outputStream) {
      println(
        NebulaBundle.message(
          "SingleArchiveArtifactBuilder.message.building",
          webArchiveName(buildGroup)
        )
      )

      println(
        NebulaBundle.message(
          "SingleArchiveArtifactBuilder.message.artifact.skipped"
        )
      )
    }
  }

}
