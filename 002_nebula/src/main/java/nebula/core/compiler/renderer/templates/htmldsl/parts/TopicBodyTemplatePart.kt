package nebula.core.compiler.renderer.templates.htmldsl.parts

import com.intellij.openapi.vcs.changes.ChangesUtil
import com.intellij.openapi.vcs.diff.DiffMixin
import java.io.PrintStream
import java.time.Instant
import nebula.core.content.article.tags.Topic

/**
 * Reads the revision date of the topic's file from VCS; reports to [out] why it is unavailable.
 */
internal fun Topic.getLastTimestampFromVcs(out: PrintStream?): Instant? {
  // Each step that yields nothing logs its reason to out when given and returns null, so callers
  // can treat null as "no date".
  val vcs = ChangesUtil.getVcsForFile(containerFile, owner.helpSolution.ideaProject) ?: run {
    out?.println("No VCS for file ${containerFile.name}")
    return null
  }
  val diffProvider = vcs.diffProvider ?: run {
    out?.println("No diff provider for file ${containerFile.name}")
    return null
  }
  // The cast assumes every diff provider reached here also implements DiffMixin; any other
  // provider throws ClassCastException.
  val description = (diffProvider as DiffMixin).getCurrentRevisionDescription(containerFile) ?: run {
    out?.println("No revision description for file ${containerFile.name}")
    return null
  }

  // A description without a revision date also yields null, with no message.
  return description.revisionDate?.toInstant()
}
