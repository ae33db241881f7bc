/*
 * An inspection with no members of its own; LocalInspectionTool and
 * ExternalAnnotatorBatchInspection supply all its behaviour.
 */
package stardust.project.dom.inspections

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection

class TocElementLinkAvailability : LocalInspectionTool(), ExternalAnnotatorBatchInspection
