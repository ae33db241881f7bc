/*
 * Finds external and mailto links in chosen attributes of an XML document and flags malformed
 * e-mail addresses and links whose HTTP request answers 400 or above. Subclasses choose the root
 * tag, which attributes of which tags hold links, and optionally a batch inspection whose
 * configured severity is reused. collectInformation walks the tree and records each link with its
 * text offset. doAnnotate then checks them off the UI thread with one network request per external
 * link. Last, apply maps each offset back to its attribute value and annotates it.
 */
package com.intellij.writerside.annotators

import com.intellij.codeInsight.daemon.HighlightDisplayKey
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.profile.codeInspection.InspectionProjectProfileManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlRecursiveElementVisitor
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import stardust.util.StardustBundle
import stardust.util.Utils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

@Suppress("HardCodedStringLiteral")
sealed class ExternalUrlCheckerAnnotatorBase : ExternalAnnotator<List<Url>, List<UnreachableUrl>>() {

  /**
   * Files whose root tag has any other name yield null and are not checked.
   */
  abstract fun getTargetRootTag(): String
  /**
   * Keys are tag names and values are the attribute names checked on that tag; tags not among the
   * keys are still descended into.
   */
  abstract fun getTargetTagsWithAttributes(): Map<String, List<String>>
  /**
   * Short name of the inspection whose severity is used; null makes apply fall back to WARNING.
   */
  abstract fun getPairedBatchInspectionShortName(): String?

  override fun collectInformation(file: PsiFile, editor: Editor, hasErrors: Boolean): List<Url>? =
    collectInformation(file)

  override fun collectInformation(file: PsiFile): List<Url>? {

    val rootTag = (file as? XmlFile)?.rootTag ?: return null

    if (rootTag.name != getTargetRootTag()) return null

    val allExternalUrls = mutableListOf<Url>()

    rootTag.acceptChildren(object : XmlRecursiveElementVisitor() {
      override fun visitXmlTag(tag: XmlTag) {
        if (getTargetTagsWithAttributes().keys.contains(tag.name)) {
          val attributeNames = getTargetTagsWithAttributes()[tag.name]!!
          for (attributeName in attributeNames) {
            val attribute = tag.getAttribute(attributeName) ?: continue
            val reference = attribute.valueElement ?: continue

            if (Utils.isExternalLink(reference.value) || Utils.isMailtoLink(reference.value)) {
              // The offset of the value element is stored so apply can find the same attribute
              // again after the background pass.
              allExternalUrls.add(Url(reference.value, reference.textOffset))
            }
          }
        }
        super.visitXmlTag(tag)
      }
    })

    return allExternalUrls.toList()
  }

  override fun doAnnotate(collectedInfo: List<Url>?): List<UnreachableUrl>? {
    if (collectedInfo.isNullOrEmpty()) return null

    val unreachableUrls = mutableListOf<UnreachableUrl>()
    for (url in collectedInfo) {
      val address = url.text
      //check that a mailto address is well-formed; code 0 marks an invalid e-mail
      if (Utils.isMailtoLink(address) && !Utils.MAIL_REGEX.matcher(address.substring(7)).matches()) {
        unreachableUrls.add(UnreachableUrl(address, url.offset, 0))
        continue
      }

      if (Utils.isExternalLink(address)) {
        val externalResult = callAndReturnResponseCode(address)
        // Only codes of 400 and above count as unreachable; a failed request also lands here,
        // because callAndReturnResponseCode reports 404 by default.
        if (externalResult >= 400) {
          unreachableUrls.add(UnreachableUrl(address, url.offset, externalResult))
        }
      }
    }

    return unreachableUrls.toList()
  }

  override fun apply(file: PsiFile, annotationResult: List<UnreachableUrl>?, holder: AnnotationHolder) {

    val severity = getHighlightSeverity(file.project, file)
    if (annotationResult.isNullOrEmpty()) return

    for (unreachableUrl in annotationResult) {
      val element = file.findElementAt(unreachableUrl.offset) ?: continue
      var parent = element
      var annotatedXmlAttributeValue: XmlAttributeValue? = null
      // Climbs from the leaf at the stored offset to the nearest enclosing attribute value and
      // stops at the file; the text comparison below drops results whose attribute no longer holds
      // the same link.
      while (parent !is PsiFile) {
        if (parent is XmlAttributeValue) {
          annotatedXmlAttributeValue = parent
          break
        }
        parent = parent.parent ?: break
      }
      if (annotatedXmlAttributeValue != null && unreachableUrl.text == annotatedXmlAttributeValue.value) {
        // Code 0 was set by doAnnotate for malformed mailto addresses, so the message shows the
        // address without its prefix.
        if (unreachableUrl.code == 0) {
          holder.newAnnotation(severity ?: HighlightSeverity.WARNING, StardustBundle.message("inspection.message.invalid.email", unreachableUrl.text.substring(7)))
            .range(annotatedXmlAttributeValue.valueTextRange)
            .create()
          continue
        }

        holder.newAnnotation(
          severity ?: HighlightSeverity.WARNING,
          StardustBundle.message("inspection.message.url.returned.error", unreachableUrl.text, unreachableUrl.code)
        )
          .range(annotatedXmlAttributeValue.valueTextRange)
          .create()
      }


    }
  }

  private fun callAndReturnResponseCode(url: String): Int {
    // Starts at 404, so any exception, including an unreachable host, still counts as an error.
    var responseCode = HttpURLConnection.HTTP_NOT_FOUND
    var request: HttpURLConnection? = null
    try {
      request = URL(url).openConnection() as HttpURLConnection
      request.setRequestProperty(
        "User-Agent",
        "Mozilla/5.0 (Windows; U; Windows NT 6.0; en-US; rv:1.9.1.2)" +
        " Gecko/20090729 Firefox/3.5.2 (.NET CLR 3.5.30729)"
      )
      // Without connect and read timeouts a dead host could stall this background pass indefinitely; 5000
      // ms bounds each URL.
      request.connectTimeout = 5000
      request.readTimeout = 5000
      request.connect()
      responseCode = request.responseCode
    }
    catch (e: Exception) {
      // caught an exception - just leave as 404
      if (e !is ControlFlowException && e !is IOException) Logger.getInstance(ExternalUrlCheckerAnnotatorBase::class.java)
        .info("Exception in ArticleExternalUrlCheckerAnnotator.callAndReturnResponseCode()", e)
    }
    finally {
      @Suppress("KotlinConstantConditions")
      request?.disconnect()
    }
    return responseCode
  }

  /**
   * Returns null when there is no paired inspection or its key is not registered, so apply uses
   * WARNING instead.
   */
  private fun getHighlightSeverity(project: Project, context: PsiElement): HighlightSeverity? {
    val inspectionShortName = getPairedBatchInspectionShortName() ?: return null
    val key = HighlightDisplayKey.find(inspectionShortName) ?: return null
    val profile = InspectionProjectProfileManager.getInstance(project).currentProfile
    return profile.getErrorLevel(key, context).severity
  }
}
