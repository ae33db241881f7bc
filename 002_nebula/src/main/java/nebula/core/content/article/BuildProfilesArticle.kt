/*
 * Article for buildprofiles.xml that reports a fixed id, name and web name and marks itself
 * synthetic. Its root tag is not read from the associated file. Instead, each root-tag request
 * loads a bundled topic template from the class loader and parses it into a fresh in-memory XML
 * file in the associated file's project.
 */
package nebula.core.content.article

import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.xml.XmlFile
import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.filetype.TopicFileType
import kotlinx.coroutines.runBlocking
import nebula.core.project.HelpModule

/**
 * A class that represents a synthetic buildprofiles.xml article.
 * Synthetic means that [associatedFile] is the only one file on the disk,
 * but there is file with ID "buildprofiles.xml" in content providers.
 */
class BuildProfilesArticle(module: HelpModule, private val associatedFile: PsiFile) : Article(module, associatedFile) {

    override fun getId(): String
        = ID

    override fun getWebName(): String
        = WEB_NAME

    /**
     * A new in-memory file is parsed on every call, so tags from separate calls belong to distinct
     * trees.
     */
    override fun getRootTag(): XmlTag?
        = associatedFile.createInMemoryXmlFile().rootTag

    override fun isSynthetic(): Boolean
        = true

    /**
     * The name is the same constant as the id.
     */
    override fun getName(): String
        = ID

    companion object {
        const val WEB_NAME = "buildprofilesxml.html"
        const val ID = "buildprofiles.xml"

        private const val TEMPLATE_NAME = "preview/BuildProfilesPreview.topic"

        private fun loadTemplate(): String = loadResource(TEMPLATE_NAME)

        private fun loadResource(name: String): String {
            // A missing template resource throws IllegalArgumentException instead of yielding
            // empty text.
            return javaClass.classLoader.getResourceAsStream(name)
                ?.bufferedReader()
                ?.use { it.readText() }
                ?: throw IllegalArgumentException("Template for buildprofiles.xml preview not found.")
        }
    }

    /**
     * runBlocking blocks the calling thread until the file is created. The file name is the id
     * plus a suffix, giving "buildprofiles.xml.synthetic.topic".
     */
    private fun PsiFile.createInMemoryXmlFile() = runBlocking {
        PsiFileFactory.getInstance(this@createInMemoryXmlFile.project)
            .createFileFromText(
                "${this@BuildProfilesArticle.id}.synthetic.topic",
                TopicFileType.INSTANCE,
                computeXmlContent()
            ) as XmlFile
    }

    private fun computeXmlContent(): String = loadTemplate()
}
