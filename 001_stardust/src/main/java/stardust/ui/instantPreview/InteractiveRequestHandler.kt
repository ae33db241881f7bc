/*
 * Handles interactive preview links by finding or creating the XML element named in the link's
 * fragment inside the current product's build-profiles configuration, then focusing the editor on
 * it. Elements in ONLY_TOP_SCOPE_ELEMENTS are found or created directly under the build-profiles
 * tag. Other names are searched among the children of <variables> tags, in the product's own
 * build-profile and in the build-profiles root. When no build-profile exists for the product, one
 * is created first with its instance attribute set to the product id. All creation runs inside an
 * undoable write command, and the caret is moved afterwards on a later event-queue turn.
 */
package stardust.ui.instantPreview

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.onboarding.UriHelper

import nebula.util.createSubTag
import nebula.util.fastReadActionIfNeeded

import stardust.project.HelpSolution
import stardust.project.dom.config.containers.BuildProfiles

private const val INTERACTIVE = "interactive"
/**
 * Names in this set are placed directly under a build-profile; any other name is placed inside
 * that profile's <variables> tag.
 */
private val BUILD_PROFILE_ELEMENTS = setOf("sitemap", "footer", "variables")
/**
 * These names always live under the build-profiles root, whichever profile is current.
 */
private val ONLY_TOP_SCOPE_ELEMENTS = setOf("build-profile", "icons", "property-bundles", "shortcuts")

/**
 * A missing "interactive" parameter yields null, so only the exact value "true" counts.
 */
internal fun String.isInteractiveUrl(): Boolean {
  return UriHelper.getUriParameters(this).find { it.name == INTERACTIVE }?.value == "true"
}

/**
 * Each missing piece (product, id, build-profiles model or its tag) ends the request silently with
 * no edit.
 */
internal fun handleBuildProfilesRequest(url: String, editor: Editor?, solution: HelpSolution) {
  val product = solution.currentProduct ?: return
  val productId = fastReadActionIfNeeded { product.id.stringValue } ?: return
  val buildProfiles = fastReadActionIfNeeded { product.buildProfile } ?: return
  val buildProfilesTag = buildProfiles.xmlTag ?: return
  val target = getTargetTagName(url)
  // A null result here selects the branch that creates a new build-profile.
  val buildProfile = fastReadActionIfNeeded { buildProfiles.getBuildProfileById(productId)?.xmlTag }
  val tag = when {
    target in ONLY_TOP_SCOPE_ELEMENTS -> solution.ideaProject.runChangeOperation {
      createTargetTopScopeElement(target, buildProfilesTag)
    }

    // Only children of <variables> are searched, so a target such as "sitemap" falls through to
    // createTargetElement, which reuses an existing direct sub-tag.
    buildProfile != null -> buildProfile.getSubTagsIncludingVariables()
      .plus(fastReadActionIfNeeded { product.buildProfile?.xmlTag?.getSubTagsIncludingVariables() }.orEmpty())
      .find { it.name == target }
      ?: solution.ideaProject.runChangeOperation {
        createTargetElement(target, buildProfile)
      }

    else -> solution.ideaProject.runChangeOperation {
      createBuildProfileAndTag(target, buildProfilesTag, productId, buildProfiles)
    }
  }
  // The tag is null when creation could not find the inserted element, and then the caret stays
  // put.
  if (editor != null && tag != null)
    moveCaretAndScroll(editor, tag)
}

// Returns the children of the <variables> tag found among the direct sub-tags
private fun XmlTag.getSubTagsIncludingVariables(): List<XmlTag> {
  val profilesTags = fastReadActionIfNeeded { subTags.toList() }
  return getVariablesTags(profilesTags!!)
}

/**
 * For example, "footer" becomes a direct sub-tag of the profile, "variables" returns the
 * <variables> tag itself, and any other name is created inside <variables>, which is added first
 * if absent.
 */
private fun createTargetElement(targetName: String, buildProfile: XmlTag): XmlTag? {
  if (targetName in BUILD_PROFILE_ELEMENTS) {
    return buildProfile.subTags.find { it.name == targetName } ?: buildProfile.createSubTag(targetName)
  }

  val existingVariablesTag = buildProfile.subTags.find { it.name == "variables" }
  val variablesTag = existingVariablesTag ?: run {
    buildProfile.createSubTag("variables")
    // The new tag is looked up again by name instead of using a returned value.
    buildProfile.findFirstSubTag("variables") ?: error("Newly created <variables> tag should not be null")
  }
  return if (targetName == "variables") variablesTag else variablesTag.createSubTag(targetName)
}

private fun createTargetTopScopeElement(targetName: String, buildProfiles: XmlTag): XmlTag? {
  return buildProfiles.subTags.find { it.name == targetName } ?: buildProfiles.createSubTag(targetName)
}

/**
 * Because the new tag is inserted as the first child, the name lookup returns it ahead of any
 * older tag with the same name.
 */
private fun XmlTag.createSubTag(targetName: String): XmlTag? {
  val newTag = createSubTag(targetName, "", emptyMap())
  addSubTag(newTag, true)
  return subTags.find { it.name == targetName }
}

/**
 * The profile is resolved again through the BuildProfiles model, so the target is created in the
 * tag that the model now reports for this product id.
 */
private fun createBuildProfileAndTag(targetName: String, buildProfilesTag: XmlTag, productId: String, buildProfiles: BuildProfiles): XmlTag? {
  val buildProfileTag = buildProfilesTag.createSubTag("build-profile", "", mapOf("instance" to productId))
  buildProfilesTag.addSubTag(buildProfileTag, true)
  val buildProfileNewTag: XmlTag =
    fastReadActionIfNeeded { buildProfiles.getBuildProfileById(productId)?.xmlTag } ?: error("Created new <build-profiles> tag should not be null")
  return createTargetElement(targetName, buildProfileNewTag)
}

/**
 * Yields an empty list when there is no <variables> tag among the given tags.
 */
private fun getVariablesTags(topLevel: List<XmlTag>): List<XmlTag> {
  return fastReadActionIfNeeded { topLevel.find { it.name == "variables" }?.subTags?.toList() }.orEmpty()
}

/**
 * The range is read right away, but it is applied later on the event queue. An empty range such as
 * 120..120 only moves the caret, while 100..140 selects that text and leaves the caret at 140.
 */
private fun moveCaretAndScroll(editor: Editor, target: XmlTag) {
  val range = fastReadActionIfNeeded { target.value.textRange }
  ApplicationManager.getApplication()
    .invokeLater {
      val startOffset = range.startOffset
      val endOffset = range.endOffset
      IdeFocusManager.getInstance(editor.project)
        .requestFocus(
          editor.contentComponent,
          true,
        )
      if (startOffset == endOffset) {
        editor.caretModel.moveToOffset(startOffset)
      }
      else {
        editor.selectionModel.setSelection(startOffset, endOffset)
        editor.caretModel.moveToOffset(endOffset)
      }
      editor.scrollingModel.scrollToCaret(ScrollType.RELATIVE)
    }
}

/**
 * Global undo makes the whole edit a single step that can be undone.
 */
private fun Project.runChangeOperation(operation: () -> XmlTag?): XmlTag? = WriteCommandAction.writeCommandAction(this).withGlobalUndo()
  .compute<XmlTag?, Throwable> {
    operation()
  }

// The target tag name is the URL fragment without its query part
private fun getTargetTagName(url: String): String = url.substringAfter("#").substringBefore("?")
