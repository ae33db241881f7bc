/*
 * Resolves a resource tag's src attribute into a ResourceSource, lazily and once per tag. The
 * attribute is read first, and a missing or blank value becomes an MRK007 problem. A value
 * containing a slash is resolved as a path against the solution, and a bare name is searched in
 * help modules' resources folders through searchInOriginsWithOrigin. Each failure is carried as a
 * RuntimeProblem inside MayBeProblem rather than thrown, and fileName is derived from whichever
 * source variant was produced.
 */
package nebula.core.content.article.tags

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.xml.XmlTag
import com.intellij.util.PathUtil
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.compiler.searchInOriginsWithOrigin
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.model.validator.ContextRule
import nebula.core.model.validator.ContextRuleset
import nebula.core.model.validator.TagValidator
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeError
import nebula.core.problems.asMayBeResult
import nebula.core.problems.recoverWith
import org.jetbrains.annotations.NonNls

class ResourceTag(
        owner: ModelRootOwner<*>,
        parent: ModelTagElement?,
        product : String?,
        baseElement: XmlTag
) : AbstractResourceTag(owner, parent, product, baseElement) {

    companion object {


        @NonNls
        const val TAG_NAME = "resource"
        @NonNls
        const val ATTR_SOURCE = "src"

        private val PROBLEM_ATTR_SRC_MISSING = ProblemId.Markup.MRK007

        /**
         * This rule only checks that src is present; resourcePath separately reports the same
         * problem id when the value is blank.
         */
        private val VALIDATOR = TagValidator<ResourceTag>(
                null,
                null,
                ContextRuleset.create(
                        ContextRule<ResourceTag>(PROBLEM_ATTR_SRC_MISSING) { res -> res.hasProperty(ATTR_SOURCE) }
                )
        )


        @JvmField
        val FACTORY = ModelRootOwner.ElementProvider<XmlTag, ResourceTag> { owner, parent, product, baseElement ->
            ResourceTag(
                owner, parent, product, baseElement
            )
        }

    }

    override fun getValidator(): TagValidator<*> = VALIDATOR


    override fun accept(visitor: ModelVisitor) {
        visitor.visitResourceTag(this)
    }






    private val resourcePath: MayBeProblem<String> by lazy {
        getProperty(ATTR_SOURCE)?.takeIf { it.isNotBlank() }?.asMayBeResult()
            ?: RuntimeProblem.fromTemplate(PROBLEM_ATTR_SRC_MISSING, this).asMayBeError()
    }

    /**
     * flatMap skips resolution when resourcePath already holds an error, so a missing src is
     * reported once and not also as "not found".
     */
    override val fileSource : MayBeProblem<ResourceSource> by lazy {
        resourcePath.flatMap{ src -> resolveSource(src) }
    }

    /**
     * The name depends on the variant: the real file name, the requested name, or the invalid
     * source's placeholder.
     */
    override val fileName : MayBeProblem<String> by lazy{
        fileSource.map(::sourceName)

    }

    private fun resolveSource(src: String): MayBeProblem<ResourceSource> {

        // Backslashes become forward slashes, so "img\a.png" is treated as a path like
        // "img/a.png".
        val safeSrc = PathUtil.toSystemIndependentName(src)

        return if (safeSrc.isContainsSlash()) {
            findResourceInSolution(safeSrc)
        } else {
            findResourceInResourcesFolder(safeSrc)
        }
    }

    private fun sourceName(resourceSource: ResourceSource) = when (resourceSource) {
        is ResourceSource.ResourceFromSolution -> resourceSource.file.name
        is ResourceSource.ResourceFromDesignatedFolder -> resourceSource.fileName
        is ResourceSource.InvalidSource -> resourceSource.namePlaceholder
    }


    private fun findResourceInResourcesFolder(localName: String): MayBeProblem<ResourceSource> {

        // Holds by construction, because resolveSource only sends names without a slash here; the
        // check runs only with JVM assertions enabled.
        assert(!localName.contains("/")) { "Local name should not contain slash. Local name: $localName" }

        val resource = searchInOriginsWithOrigin { helpModule ->
            ResourceSource.ResourceFromDesignatedFolder(helpModule, localName)
        }?.first // only null or exist check needed, other information proceed from input 'localName'

        // A module match whose file is missing or no longer exists is reported as VIS001 with the
        // name as written.
        return if (resource != null && resource.nullableFile?.exists() == true) {
             resource.asMayBeResult()
        } else {
            resourceNotFound(localName)
        }
    }

    /**
     * Invalid files and directories are rejected, so "images/" reports VIS001 with the original
     * path.
     */
    private fun findResourceInSolution(path : String) : MayBeProblem<ResourceSource> =
        resolveRelativePath( path)
            ?.takeIf { it.isValid && !it.isDirectory }
            ?.toResourceFolder(this)
            ?:resourceNotFound(path)

    private fun <T: Any> resourceNotFound(path: String): MayBeProblem<T>
         = RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS001, this, path).asMayBeError()





    /**
     * A file outside the solution has no relative path; it yields VIS014 with the file's own path,
     * recovered with an InvalidSource named by that path so the tag still produces "#" links.
     */
    private fun VirtualFile.toResourceFolder(contextTag: ModelTagElement): MayBeProblem<ResourceSource> {
        val solution = contextTag.solution
        val relativePathFromSolution = solution.relativePathTo(this)
        if(relativePathFromSolution == null){
            return RuntimeProblem.fromTemplate(ProblemId.VisualAid.VIS014, contextTag, path)
                .asMayBeError<ResourceSource>()
                .recoverWith(ResourceSource.InvalidSource(path))
        }

        return ResourceSource.ResourceFromSolution(solution.ideaProject, this, relativePathFromSolution).asMayBeResult()
    }


}
