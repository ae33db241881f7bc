/*
 * Shared base for internal actions that export Writerside inspection and intention metadata to a
 * JSON file the user picks. A subclass gets the project from getProject, collects rows with
 * getInspections or getIntentions, then hands them to saveJson. saveJson serializes the rows with
 * Jackson, asks for a location starting at the project root, writes the file and shows a dialog on
 * success or failure.
 */
package com.intellij.writerside.actions.internal

import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import com.intellij.codeInsight.intention.impl.config.IntentionActionWrapper
import com.intellij.codeInsight.intention.impl.config.IntentionManagerSettings
import com.intellij.codeInspection.ex.InspectionToolRegistrar
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileChooser.FileChooserFactory
import com.intellij.openapi.fileChooser.FileSaverDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.writerside.nebula.util.findProjectRoot
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.StandardOpenOption

abstract class WrsInfoExtractorBase : AnAction() {
    /**
     * One exported row per inspection tool; defaultLevel holds the level's name as a string.
     */
    data class WrsInspection(
            val name: String,
            val description: String,
            val groupName: String,
            val defaultLevel: String,
            val isEnabledByDefault: Boolean
    )

    data class WrsIntention(
            val name: String,
            val category: String,
            val description: String,
            val className: String
    )

    /**
     * Shows an error dialog and returns null when the event has no project, so callers can just
     * return.
     */
    internal fun getProject(event: AnActionEvent): Project? {
        return event.project ?: run {
            Messages.showMessageDialog(null, "No project found", "Error", Messages.getErrorIcon())
            null
        }
    }

    internal fun getInspections(): List<WrsInspection> {
        // Only tools whose group path contains the string Writerside are kept, at any position in
        // the path.
        val wrsInspectionTools = InspectionToolRegistrar
                .getInstance()
                .createTools()
                .filter { it.groupPath.contains("Writerside") }

        // A tool whose description cannot be loaded gets placeholder text instead of null.
        return wrsInspectionTools.map { inspectionTool ->
            WrsInspection(
                    inspectionTool.displayName,
                    inspectionTool.loadDescription() ?: "NO DESCRIPTION",
                    inspectionTool.groupDisplayName,
                    inspectionTool.defaultLevel.name,
                    inspectionTool.isEnabledByDefault
            )
        }
    }

    internal fun getIntentions(): List<WrsIntention> {
        // Each category needs at least one element to pass the filter; the second element becomes
        // the exported category.
        val wrsIntentionInfo = IntentionManagerSettings
                .getInstance()
                .metaData
                .filter { intentionInfo -> intentionInfo.myCategory[0] == "Writerside" }
        // Each matching action is cast to IntentionActionWrapper to get the wrapped class; a class
        // without a qualified name gives an empty string.
        return wrsIntentionInfo.map { metaData ->
            WrsIntention(
                    metaData.action.text,
                    metaData.myCategory.get(1),
                    metaData.description.text,
                    (metaData.action as IntentionActionWrapper).delegate.javaClass.kotlin.qualifiedName ?: ""
            )
        }
    }

    internal fun saveJson(infos: List<Any>, project: Project, defaultFileName: String) {
        val mapper = jacksonObjectMapper()
        val json = mapper.writeValueAsString(infos)

        val descriptor = FileSaverDescriptor("Save to JSON", "Select location to save JSON file", "json")
        val dialog = FileChooserFactory.getInstance().createSaveFileDialog(descriptor, project)
        // Cancelling the dialog returns null, and the method ends without writing anything.
        val wrapper = dialog.save(project.findProjectRoot(), defaultFileName) ?: return

        val file = wrapper.file
        val path = Paths.get(file.path)
        try {
            // CREATE with TRUNCATE_EXISTING makes a new file or fully overwrites an existing one,
            // so no bytes remain from longer earlier content.
            Files.write(
                    path, json.toByteArray(Charsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING)
            Messages.showMessageDialog(
                    project,
                    "File saved successfully: ${path.toAbsolutePath()}",
                    "File saved",
                    Messages.getInformationIcon())
        } catch (e: Exception) {
            // Any write error is shown to the user and does not propagate out of the action.
            Messages.showMessageDialog(
                    project, "Failed to save file: ${e.message}", "Error", Messages.getErrorIcon())
        }
    }
}
