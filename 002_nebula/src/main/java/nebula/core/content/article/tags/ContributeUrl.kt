package nebula.core.content.article.tags

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.model.extractTextContentRecursively

class ContributeUrl(
  owner: ModelRootOwner<*>,
  parent: ModelTagElement?,
  product: String?,
  baseElement: XmlTag
) : ModelTagElement(owner, parent, product, baseElement)
{
  /**
   * According to the Contribute to this page link has next structure:
   * <contribute-url>example.com/github/repository</contribute-url>
   * where `example.com/github/repository` is the example of full url to the Github repository.
   *
   * The link field supports: 
   * - Absolute URLs (for example, contribute-url: https://github.com/user/repo).
   * - Domain-qualified paths (for example, contribute-url: github.com/user/repo).
   *
   * This method will ignore suffix `/` if end-user mistakenly added it and fix the link if the protocol was missed.
   */
  val url by lazy {
    extractTextContentRecursively().trim().removeSuffix("/").run {
      if (isNotEmpty() && !startsWith("http")) {
        "https://$this"
      }
      else {
        this
      }
    }
  }
  
  companion object {

    const val CONTRIBUTE_URL = "contribute-url"
    
    /**
     * The constructor reference lets the model build a ContributeUrl for each matching tag.
     */
    internal val FACTORY by lazy { ModelRootOwner.ElementProvider(::ContributeUrl) }
  }
}
