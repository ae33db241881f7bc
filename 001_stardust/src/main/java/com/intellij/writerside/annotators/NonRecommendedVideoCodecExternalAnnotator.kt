/*
 * Warns when a `<video>` in an XML file accepted by isOurFile points to a local video that lacks
 * an AVC (H.264) track, and offers a quick fix that converts it. The annotation runs in three
 * steps. collectInformation walks the tag tree and records each `src` value that resolves to a
 * video file. doAnnotate then parses those files' MP4 boxes in the background. apply turns the
 * findings into highlights on the matching attribute values. State carries entries from the first
 * step to the second, Result carries problems from the second to the third, and each Problem
 * builds its own annotation and severity.
 */
package com.intellij.writerside.annotators

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.lang.annotation.AnnotationBuilder
import com.intellij.lang.annotation.AnnotationHolder
import com.intellij.lang.annotation.ExternalAnnotator
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiBinaryFile
import com.intellij.psi.PsiFile
import com.intellij.psi.XmlRecursiveElementVisitor
import com.intellij.psi.util.findParentOfType
import com.intellij.psi.xml.XmlAttributeValue
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.model.psi.PsiSymbolReferenceService
import com.intellij.writerside.navigation.media.WritersideVideoSymbolReference

import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

import org.mp4parser.IsoFile
import org.mp4parser.boxes.iso14496.part12.SampleDescriptionBox
import org.mp4parser.boxes.sampleentry.VisualSampleEntry
import org.mp4parser.tools.Path

import stardust.project.HelpSolution
import stardust.util.isOurFile
import stardust.util.isVideoFile
import stardust.util.StardustBundle
import stardust.util.Utils
import stardust.util.mediaConvertor.FFmpegBasedConvertor
import stardust.util.mediaConvertor.ToH264Convertor

class NonRecommendedVideoCodecExternalAnnotator : ExternalAnnotator<NonRecommendedVideoCodecExternalAnnotator.State, NonRecommendedVideoCodecExternalAnnotator.Result>() {
    /**
     * Filled only during collectInformation, then read by doAnnotate.
     */
    class State {
        val entries: MutableList<Entry> = mutableListOf()

        /**
         * Only records the value; no checking happens until doAnnotate.
         */
        fun check(text: String, offset: Int, path: String) {
            entries.add(Entry(text, offset, path))
        }
    }

    /**
     * The text and offset let apply find the same attribute value again, and the path is what
     * doAnnotate opens.
     */
    data class Entry(
        val text: String,
        val offset: Int,
        val path: String,
    )

    sealed interface Problem {
        fun createAnnotationBuilder(holder: AnnotationHolder): AnnotationBuilder

        object IncorrectFileFormat : Problem {
            override fun createAnnotationBuilder(holder: AnnotationHolder): AnnotationBuilder = holder
                .newAnnotation(HighlightSeverity.ERROR, StardustBundle.message("inspection.message.media.file.format.is.incorrect"))
        }

        object EmptyCodecList : Problem {
            override fun createAnnotationBuilder(holder: AnnotationHolder): AnnotationBuilder = holder
                .newAnnotation(HighlightSeverity.WARNING, StardustBundle.message("inspection.message.cannot.read.codec.info.from.video.file"))
        }

        /**
         * Keeps the path so the quick fix can convert that exact file.
         */
        class RecommendedCodecNotFound(private val filePath: String, private val codecs: String) : Problem {
            override fun createAnnotationBuilder(holder: AnnotationHolder): AnnotationBuilder = holder
                .newAnnotation(
                    HighlightSeverity.WARNING,
                    StardustBundle.message("inspection.message.video.not.encoded.with.recommended.codec", codecs)
                )
                .withFix(ConvertVideoToAvcQuickFix(filePath))
        }
    }

    class Result {
        val problems: MutableList<Pair<Problem, Entry>> = mutableListOf()

        fun addProblem(problem: Problem, entry: Entry) {
            problems.add(problem to entry)
        }
    }

    /**
     * Returns null for files that isOurFile rejects or that have no XML root tag, which makes
     * doAnnotate and apply do nothing.
     */
    override fun collectInformation(file: PsiFile): State? {
        if (!file.isOurFile()) return null
        val rootTag = (file as? XmlFile)?.rootTag ?: return null

        return State().also {
            rootTag.acceptChildren(object : XmlRecursiveElementVisitor() {
                override fun visitXmlTag(tag: XmlTag) {
                    if (tag.name == "video") {
                        tag.getAttribute("src")?.valueElement?.let { valueElement ->
                            val reference = PsiSymbolReferenceService.getService()
                                .getReferences(valueElement)
                                .filterIsInstance<WritersideVideoSymbolReference>()
                                .firstNotNullOfOrNull { it.resolveToFirstPsiFile() }
                            // Anything that is not a binary file, including an unresolved
                            // reference, yields null here and is skipped.
                            val videoFile = reference
                                .let { it as? PsiBinaryFile }
                                ?.virtualFile
                            if (videoFile != null && videoFile.isVideoFile()) {
                                it.check(valueElement.text, valueElement.textOffset, videoFile.path)
                            }
                        }
                    }
                    // Needed to keep recursing into nested tags, so videos at any depth are found.
                    super.visitXmlTag(tag)
                }
            })
        }
    }

    override fun doAnnotate(collectedInfo: State?): Result? {
        if (collectedInfo == null) return null
        return Result().apply {
            for (entry in collectedInfo.entries) {
                try {
                    // The codec set comes from the sample entry type of every sample description
                    // box; duplicates collapse, so two `hev1` tracks give just "hev1".
                    val detectedCodecs = IsoFile(entry.path).use { isoFile ->
                        (Path.getPaths<SampleDescriptionBox>(isoFile, CODEC_PATH) ?: emptyList())
                            .filterIsInstance<SampleDescriptionBox>()
                            .mapNotNull { (it.sampleEntry as? VisualSampleEntry)?.type }
                            .toSet()
                    }

                    if (detectedCodecs.isEmpty()) {
                        addProblem(Problem.EmptyCodecList, entry)
                    } else {
                        // Any track in `avc1` is enough: {"avc1", "hev1"} raises nothing, while
                        // {"hev1", "vp09"} reports "hev1, vp09".
                        if (!detectedCodecs.contains(AVC_CODEC_NAME)) {
                            addProblem(
                                Problem.RecommendedCodecNotFound(entry.path, detectedCodecs.joinToString(", ")),
                                entry
                            )
                        }
                    }
                } catch (t: Throwable) {
                    // Any failure, from a missing file to a malformed box, is reported as a bad
                    // format.
                    addProblem(Problem.IncorrectFileFormat, entry)
                }
            }
        }
    }

    override fun apply(file: PsiFile, annotationResult: Result?, holder: AnnotationHolder) {
        if (annotationResult == null) return

        for ((problem, entry) in annotationResult.problems) {
            // Offsets come from an earlier snapshot, so the document may have changed since;
            // entries that no longer land on an element are dropped.
            val element = file.findElementAt(entry.offset) ?: continue
            val valueElement = element.findParentOfType<XmlAttributeValue>(strict = false) ?: continue

            // Skips the entry if the text at the offset no longer matches what was collected, so a
            // stale result is not drawn on edited text.
            if (entry.text != valueElement.text) continue

            problem.createAnnotationBuilder(holder)
                .range(valueElement)
                .create()
        }
    }

    private class ConvertVideoToAvcQuickFix(val filePath: String) : IntentionAction {
        /**
         * Runs an external conversion and moves files, which should not hold the write lock.
         */
        override fun startInWriteAction(): Boolean = false

        override fun getText(): String = familyName

        override fun getFamilyName(): String = StardustBundle.message("intention.family.name.convert.to.avc.h264.video")

        override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
            file?.isOurFile() ?: false

        override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
            val convertor = FFmpegBasedConvertor.getInstance(
                HelpSolution.getInstance(project),
                ToH264Convertor::class.java
            ) as ToH264Convertor

            // The converted file is written to a separate path and then swapped in below.
            val originalPath = java.nio.file.Path.of(filePath)
            val convertedPath = try {
                convertor.convert(originalPath, "h264")
            } catch (t: Throwable) {
                Utils.showError("Cannot convert the file to AVC (H.264): ${t.message}", project, null)
                return
            }!!
            Utils.showInfo("$originalPath successfully converted to $convertedPath", project, null)

            try {
                val oldFilePath = Utils.uniquePathWithPostfix(originalPath, "old")
                // The original is moved aside to a unique "old" path first. If the second move
                // fails, the converted file stays at its own path and the original stays under the
                // "old" name.
                Files.move(originalPath, oldFilePath, StandardCopyOption.REPLACE_EXISTING)
                Files.move(convertedPath, originalPath, StandardCopyOption.REPLACE_EXISTING)
            } catch (e: IOException) {
                Utils.showError("Could not replace old video file with the converted version", project, null)
                return
            }

            // Asynchronous refresh so the IDE picks up the replaced and renamed files.
            LocalFileSystem.getInstance().refresh(true)
        }
    }

    companion object {
        /**
         * Box path from the movie box down to the sample description box of each track.
         */
        private const val CODEC_PATH = "moov/trak/mdia/minf/stbl/stsd"
        /**
         * The MP4 sample entry type used for H.264 video.
         */
        private const val AVC_CODEC_NAME = "avc1"
    }
}
