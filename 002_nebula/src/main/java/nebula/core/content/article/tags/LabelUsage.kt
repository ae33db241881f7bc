/*
 * Models a reference to a predefined primary or secondary label in article markup and resolves its
 * ref attribute against the label definitions of the current product. The two nested subclasses
 * differ only in the label type they report and the visitor method they call. The companion
 * factories build them from XML tags. The definition getter has no backing field, so each read
 * resolves the ref again against whatever product is current at that moment.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.project.labels.Label
import com.intellij.writerside.nebula.project.labels.LabelDefinition
import nebula.core.config.product.ProductProfile
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelRootOwner.ElementProvider
import nebula.core.model.ModelTagElement
import nebula.core.model.ModelVisitor

/**
 * Represents the usage of a pre-defined `<primary-label>` or `<secondary-label>`.
 *
 */
abstract class LabelUsage(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag,
) : ModelTagElement(owner, parent, product, baseElement) {

  /**
   * Tag and attribute names, plus one element provider for each label kind; both providers are
   * typed to the abstract base.
   */
  companion object {

    const val REF_ATTR = "ref"
    const val PRIMARY_LABEL_TAG = "primary-label"
    const val SECONDARY_LABEL_TAG = "secondary-label"

    @JvmField
    val PRIMARY_LABEL_FACTORY = ElementProvider<XmlTag, LabelUsage> { owner, parent, product, baseElement ->
      PrimaryLabelUsage(owner, parent, product, baseElement)
    }

    @JvmField
    val SECONDARY_LABEL_FACTORY = ElementProvider<XmlTag, LabelUsage> { owner, parent, product, baseElement ->
      SecondaryLabelUsage(owner, parent, product, baseElement)
    }

  }

  /** Value of the @ref attribute. */
  val ref: String?
    get() = getProperty(REF_ATTR)

  /**
   * The actual label definition if it exists.
   * @see ProductProfile.getLabelForId
   */
  val definition: LabelDefinition?
    get() {
      // A missing ref gives no definition, and the product is never consulted.
      val ref = ref ?: return null
      // Also null when there is no current product, or when the product has no label with this id.
      return owner.helpSolution.currentProduct?.getLabelForId(ref)
    }

  /**
   * True only when the ref resolves to a definition in the current product.
   */
  val exists: Boolean
    get() = definition != null

  abstract val type: Label.Type

  /** `<primary-label>` */
  class PrimaryLabelUsage(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
  ) : LabelUsage(owner, parent, product, baseElement) {

    override val type: Label.Type
      get() = Label.Type.PRIMARY_LABEL

    override fun accept(visitor: ModelVisitor) = visitor.visitPrimaryLabelUsage(this)

  }

  /** `<secondary-label>` */
  class SecondaryLabelUsage(
    owner: ModelRootOwner<*>,
    parent: ModelTagElement?,
    product: String?,
    baseElement: XmlTag,
  ) : LabelUsage(owner, parent, product, baseElement) {

    override val type: Label.Type
      get() = Label.Type.SECONDARY_LABEL

    override fun accept(visitor: ModelVisitor) = visitor.visitSecondaryLabelUsage(this)

  }

}
