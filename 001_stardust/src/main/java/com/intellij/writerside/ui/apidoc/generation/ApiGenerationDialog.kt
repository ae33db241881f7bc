/*
 * Shows a modal dialog where the user picks an OpenAPI specification by local path or URL, chooses
 * XML or Markdown output, and decides whether schemas and endpoints get separate pages. The form
 * controls are bound to one ApiDocGenerationDialogData object, and pressing OK writes the control
 * values into it. showAndGetData returns that object only if its own isValid check also passes.
 * While the user types, input validation runs either URL or file checks, and the shared
 * incorrectLocationChosen flag shows or hides an error row with a copy-to-project link.
 */
package com.intellij.writerside.ui.apidoc.generation

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.observable.properties.AtomicBooleanProperty
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.openapi.ui.TextBrowseFolderListener
import com.intellij.openapi.ui.TextFieldWithBrowseButton
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.components.ActionLink
import com.intellij.ui.dsl.builder.Align
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.RowLayout
import com.intellij.ui.dsl.builder.bindSelected
import com.intellij.ui.dsl.builder.bindText
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.dsl.builder.components.ValidationType
import com.intellij.ui.dsl.builder.components.validationTooltip
import com.intellij.ui.layout.ValidationInfoBuilder
import com.intellij.writerside.nebula.cachesystem.ResourceType
import com.intellij.writerside.nebula.util.findProjectRoot

import java.nio.file.Files
import java.nio.file.Path

import javax.swing.Action
import javax.swing.JComponent

import org.jetbrains.annotations.TestOnly

import stardust.util.StardustBundle

class ApiGenerationDialog(internal val project: Project) : DialogWrapper(project, true) {

    private val apiGeneratorProperties = ApiDocGenerationDialogData(project)
    /**
     * Shared between the validators and the error row: input validation resets it on every edit,
     * and only requireCorrectLocation sets it to true.
     */
    private val incorrectLocationChosen = AtomicBooleanProperty(false)
    internal val specificationTextField = TextFieldWithBrowseButton()
    /**
     * The label is computed once, when the dialog is built. It shows the project name when there
     * is no current product module, and otherwise the destination folder; clicking the link runs
     * copyFileToProject.
     */
    private val moveFileActionLink: ActionLink = ActionLink(
        StardustBundle.message(
            "ApiDocGeneratorDialog.copy.file.to.project.action.link",
            if (project.findCurrentProductModule() == null) project.name else findDestinationFolder()
        )
    ) { copyFileToProject() }

    /**
     * Reuses the standard OK action and changes only its displayed name.
     */
    override fun getOKAction(): Action {
        return myOKAction.apply {
            putValue(
                Action.NAME, StardustBundle.message("ApiDocGeneratorDialog.ok.button.text")
            )
        }
    }

    override fun createCenterPanel(): JComponent {
        return panel {
            row {
                // This row replaces a normal field error for out-of-project files: it carries the
                // error text plus the copy link and is visible only while the flag is true.
                validationTooltip(
                    StardustBundle.message("ApiDocGeneratorDialog.error.specification.file.is.not.inside.project"),
                    moveFileActionLink,
                    null,
                    ValidationType.ERROR,
                    true
                )
                    .align(Align.FILL)
            }.visibleIf(incorrectLocationChosen)

            row(StardustBundle.message("ApiDocGeneratorDialog.specification")) {
                // Validators are attached before bindText, and the field's text is written to
                // specificationPath only when the form is applied.
                cell(specificationTextField).align(AlignX.FILL).applyToComponent {
                        val descriptor = FileChooserDescriptorFactory.createSingleFileNoJarsDescriptor()
                        addBrowseFolderListener(object : TextBrowseFolderListener(descriptor) {
                            // The file chooser opens at the project root, or at no particular file
                            // when the root lookup returns null.
                            override fun getInitialFile(): VirtualFile? = this@ApiGenerationDialog.project.findProjectRoot()
                        })
                    }.requireCorrectOpenApiFile(project.findProjectRoot()?.toNioPath()).bindText(apiGeneratorProperties::specificationPath)
                    .comment(StardustBundle.message("ApiDocGeneratorDialog.specification.comment")).focused()
            }.layout(RowLayout.INDEPENDENT)

            buttonsGroup {
                row(StardustBundle.message("ApiDocGeneratorDialog.file.type.selection.label")) {
                    // Only the XML radio button is bound, so selecting Markdown in the same group
                    // leaves isXml false on apply.
                    radioButton(StardustBundle.message("ApiDocGeneratorDialog.file.type.xml"))
                        .bindSelected(apiGeneratorProperties::isXml)

                    radioButton(StardustBundle.message("ApiDocGeneratorDialog.file.type.md"))
                }
            }

            row {
                checkBox(StardustBundle.message("ApiDocGeneratorDialog.create.separate.pages.schemas"))
                    .bindSelected(apiGeneratorProperties::createSeparatePagesForSchemas)
            }.layout(RowLayout.INDEPENDENT)

            row {
                checkBox(StardustBundle.message("ApiDocGeneratorDialog.create.separate.pages.for.endpoints"))
                    .bindSelected(apiGeneratorProperties::createSeparatePagesForEndpoints)
                    .comment(StardustBundle.message("ApiDocGeneratorDialog.create.separate.pages.for.endpoints.comment"))
            }.layout(RowLayout.INDEPENDENT)
        }
    }

    /**
     * Property initializers run before this block in textual order, so the fields exist when
     * init() builds the panel through createCenterPanel.
     */
    init {
        title = StardustBundle.message("ApiDocGeneratorDialog.title")
        isModal = true
        setSize(561, 326)
        createContentPaneBorder()
        init()
    }


    internal fun showAndGetData(): ApiDocGenerationDialogData? {
        // showAndGet is true only when the dialog closes with OK; a valid data object is still
        // required before it is returned.
        if (showAndGet() && apiGeneratorProperties.isValid()) {
            return apiGeneratorProperties
        }
        return null
    }

    private fun Cell<TextFieldWithBrowseButton>.requireCorrectOpenApiFile(
        baseProjectPath: Path?
    ) = validationOnInput {
        // Each edit first clears the flag so that a stale out-of-project row disappears. Example:
        // a file outside the project root that exists passes requireFileExists, then fails the
        // location check, which sets the flag again.
        if (isUrl()) {
            incorrectLocationChosen.set(false)
            requireValidUrl()
        } else {
            incorrectLocationChosen.set(false)
            requireFileExists() ?: requireCorrectLocation(baseProjectPath)
        }
    }.validationOnApply {
        // On apply, an empty value wins first; URLs skip the local file-type check.
        requireNotEmpty() ?: if (!isUrl()) requireCorrectOpenApiFile() else null
    }

    private fun ValidationInfoBuilder.requireNotEmpty(): ValidationInfo? {
        // Null or whitespace-only text counts as empty.
        return if (text?.isNotBlank() == true) null
        else error(StardustBundle.message("ApiDocGeneratorDialog.error.specification.required"))
    }

    private fun ValidationInfoBuilder.requireCorrectOpenApiFile(): ValidationInfo? {
        return text?.takeIf { it.isNotBlank() }?.let {
            // runCatching turns malformed path syntax into null, so it yields the invalid-file
            // error instead of an exception.
            val openApiPath = runCatching { Path.of(it) }.getOrNull()
            // Returns null for blank text, because takeIf stops the let block from running.
            return if (openApiPath != null && Files.exists(openApiPath) && ResourceType.APIDOC.isFileSupported(openApiPath)) {
                null
            } else {
                error(StardustBundle.message("ApiDocGeneratorDialog.error.specification.file.is.not.valid.openapi.file"))
            }
        }
    }

    private fun ValidationInfoBuilder.requireCorrectLocation(baseProjectPath: Path?): ValidationInfo? {
        // Without a project root, every local file is rejected as outside the project.
        baseProjectPath
            ?: return error(StardustBundle.message("ApiDocGeneratorDialog.error.specification.file.is.not.inside.project"))
        return text?.takeIf { it.isNotBlank() }?.let {
            val openApiPath = Path.of(it)
            // Path.startsWith compares whole name elements, so with root /p/a the path
            // /p/ab/spec.yaml is outside.
            return if (openApiPath.startsWith(baseProjectPath)) {
                incorrectLocationChosen.set(false)
                null
            } else {
                // The message is shown by the tooltip row bound to incorrectLocationChosen
                incorrectLocationChosen.set(true)
                // The empty message still marks the field invalid, while the visible text comes
                // from the tooltip row.
                error("")
            }
        }
    }

    private fun ValidationInfoBuilder.requireFileExists(): ValidationInfo? {
        return text?.let {
            if (
                runCatching {
                    // A directory that exists still fails, and a malformed path makes the check
                    // false instead of throwing.
                    Path.of(it).let(Files::exists) && Files.isRegularFile(Path.of(it))
                }.getOrDefault(false)
            ) {
                null
            } else {
                error(StardustBundle.message("ApiDocGeneratorDialog.error.specification.file.not.exists"))
            }
        }
    }

    private fun ValidationInfoBuilder.requireValidUrl(): ValidationInfo? {
        // Any non-null result from isValidUrlOrNull is accepted as a valid URL.
        return text?.let { if (it.isValidUrlOrNull() != null) null
                else error(StardustBundle.message("ApiDocGeneratorDialog.error.specification.url.is.not.valid")) }
    }

    /**
     * Writes directly to the bound data object and bypasses the UI controls; its defaults are an
     * empty path, XML output and separate endpoint pages.
     */
    @TestOnly
    fun setTestDialogData(
        specificationPath: String = "",
        createSeparatePagesForEndpoints: Boolean = true,
        createSeparatePagesForSchemas: Boolean = false,
        isXml: Boolean = true
    ) {
        apiGeneratorProperties.specificationPath = specificationPath
        apiGeneratorProperties.createSeparatePagesForEndpoints = createSeparatePagesForEndpoints
        apiGeneratorProperties.createSeparatePagesForSchemas = createSeparatePagesForSchemas
        apiGeneratorProperties.isXml = isXml
    }
}
