/*
 * Declares a local inspection with no checks of its own, whose batch results come from an external
 * annotator.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection

class TopicContentExternalLinkInspection : LocalInspectionTool(), ExternalAnnotatorBatchInspection
