/*
 * Declares an image inspection that has no logic of its own and is marked for external annotator
 * batch runs.
 */
package stardust.project.dom.inspections.content

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.ex.ExternalAnnotatorBatchInspection

class ExternalImageAvailability : LocalInspectionTool(), ExternalAnnotatorBatchInspection
