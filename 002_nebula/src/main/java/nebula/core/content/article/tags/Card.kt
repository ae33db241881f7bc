/*
 * Models a card tag that links like an anchor and may show one image, icon or badge. Each
 * attribute is read lazily. The card type reports an error and becomes INVALID when more than one
 * of them is set. Image and icon attributes are resolved into image sources and gathered as media
 * sources.
 */
package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import com.intellij.writerside.nebula.util.nebulaLazy
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.problems.withUnwrappedErrors

class Card(owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag) : AnchorTag(owner, parent, product, baseElement) {
  val image by nebulaLazy { getProperty(IMAGE_ATTRIBUTE) }

  val icon by nebulaLazy { getProperty(ICON_ATTRIBUTE) }

  val badge by nebulaLazy { getProperty(BADGE_ATTRIBUTE) }

  val alt by nebulaLazy { getProperty(ALT_ATTRIBUTE) }

  /**
   * Checks run in the order image, icon, badge, so when exactly one is set its type is chosen;
   * none set gives EMPTY.
   */
  val type: Type by nebulaLazy<Type> {
    val images = listOfNotNull(image, icon, badge)
    if (images.size > 1) {
      addError(RuntimeProblem.fromTemplate(ProblemId.Markup.MRK068, this))
      return@nebulaLazy Type.INVALID
    }
    
    if (image != null) return@nebulaLazy Type.IMAGE
    if (icon != null) return@nebulaLazy Type.ICON
    if (badge != null) return@nebulaLazy Type.BADGE
    return@nebulaLazy Type.EMPTY
  }

  private fun resolveSource(srcAttribute: String?): ImageSource?{
    if(srcAttribute == null) return null
    // Resolution problems go to addError, and null is returned when no source results.
    val source = resolveImageSource(srcAttribute, ProblemId.VisualAid.VIS001).withUnwrappedErrors(this::addError)
    return source?.result
  }

  val imageSource by nebulaLazy<ImageSource?> { resolveSource(image) }

  val iconSource by nebulaLazy<ImageSource?> { resolveSource(icon) }

  /**
   * Badges are not resolved here, so only image and icon sources appear.
   */
  val mediaSources by nebulaLazy { listOfNotNull(imageSource, iconSource) }


  enum class Type { EMPTY, ICON, IMAGE, BADGE, INVALID }

  companion object {
    const val CARD_TAG: String = "card"
    const val ICON_ATTRIBUTE: String = "icon"
    const val IMAGE_ATTRIBUTE: String = "image"
    const val ALT_ATTRIBUTE: String = "alt"
    const val BADGE_ATTRIBUTE: String = "badge"
  }
}
