/*
 * Models a `<res>` tag that points at a resource by id. The file name is found by looking up that
 * id in the module's resource list and reading the `file` property of the matching declaration.
 * `fileName` and `fileSource` are lazy and are computed once per instance. `fileSource` is derived
 * from `fileName`, which is derived from `findRListResource`, so a failure at any step is carried
 * forward as a `MayBeProblem` error instead of being thrown.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor
import nebula.core.model.validator.ContextRule
import nebula.core.model.validator.ContextRuleset
import nebula.core.model.validator.TagValidator
import nebula.core.problems.MayBeProblem
import nebula.core.problems.asMayBeResult

/**
 * Represents a `<res>` tag.
 *
 */
class LegacyResourceTag(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : AbstractResourceTag(owner, parent, product, baseElement) {

  companion object {

    const val RES = "res"
    const val RESOURCE_ID = "resource-id"

    /**
     * The single context rule reports MRK007 when the resource-id attribute is absent. A present
     * but blank value passes this rule and is reported later by `findRListResource`.
     */
    private val RES_TAG_VALIDATOR = TagValidator<LegacyResourceTag>(
      null,
      null,
      ContextRuleset.create(
        ContextRule<LegacyResourceTag>(ProblemId.Markup.MRK007) { res -> res.hasProperty(RESOURCE_ID) },
      ),
    )

    @JvmField
    val FACTORY =
      ElementProvider<XmlTag, LegacyResourceTag> { owner, parent, product, baseElement ->
        LegacyResourceTag(owner, parent, product, baseElement)
      }
  }

  override fun getValidator(): TagValidator<LegacyResourceTag>
    = RES_TAG_VALIDATOR

  override fun accept(visitor: ModelVisitor) = visitor.visitLegacyResourceTag(this)

  override val fileName: MayBeProblem<String> by lazy {
    // A declaration with no `file`, or with a blank `file`, becomes CNF010 carrying the
    // declaration's id. An earlier lookup error passes through `flatMap` unchanged.
    findRListResource().flatMap {
      it.getProperty("file")?.takeIf { file -> file.isNotBlank() }?.asMayBeResult()
        ?: MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Config.CNF010, this, it.id))
    }
  }

  override val fileSource: MayBeProblem<ResourceSource> by lazy {
    fileName.map { name ->
      ResourceSource.ResourceFromDesignatedFolder(module, name)
    }
  }

  /**
   * Each failure maps to its own problem id. For example, resource-id="x" with no resource-list
   * root gives CNF013, and with no declaration "x" it gives CNF010 naming "x". A missing or blank
   * id gives MRK007.
   */
  private fun findRListResource(): MayBeProblem<ModelTagElement> =
    getProperty(RESOURCE_ID)
      ?.takeIf { it.isNotBlank() }
      ?.let {
        val root = owner.helpModule.resourcesList.root
          ?: return MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Config.CNF013, this))
        root.findResourceDeclaration(it)
          ?.let { resource -> MayBeProblem.result(resource) }
          ?: MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Config.CNF010, this, it))
      }
      ?: MayBeProblem.error(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK007, this))

}
