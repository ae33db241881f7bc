/*
 * Maps article ids to web names, which are HTML file names, and maps those names back to articles.
 * Impl is filled through register and registerJumpRedirect, and every find method only reads the
 * maps they fill. Several article ids can share one web name, and duplicatedWebNames reports those
 * names. registerJumpRedirect writes only the id-to-name map, so its names never appear in
 * allWebNames or size.
 */
package nebula.core.compiler

import java.util.Locale
import nebula.core.config.product.TocElement
import nebula.core.content.article.ArticleTocMetadata
import nebula.util.Utils

interface ArticleWebNames {
  /**
   * Impl overrides this getter and reads the map size directly instead of building a list.
   */
  val size: Int
    get() = allWebNames().size
  fun findWebName(articleId: String): String?
  fun findFirstArticleIdForWebName(webName: String): String?
  fun findArticleIdsForWebName(webName: String): List<String>
  fun findArticleIdsAndModuleForWebName(webName: String): ArticleIdWithModule?
  fun allWebNames(): List<String>
  fun duplicatedWebNames(): Map<String, List<String>>

  /**
   * Whether the web name belongs to a page that starts a section.
   */
  fun isSectionStartingPageWebName(webName: String): Boolean

  class Impl : ArticleWebNames {
    private val myArticleId2Html = mutableMapOf<String, String>()
    /**
     * Each list keeps registration order, so findFirstArticleIdForWebName returns the earliest id
     * registered for that name.
     */
    private val myHtml2ArticleIds = mutableMapOf<String, MutableList<String>>()
    /**
     * Every register overwrites this entry, so the last registered article wins, even when it
     * differs from the first id in the list.
     */
    private val myHtml2ArticleIdAndModule = mutableMapOf<String, ArticleIdWithModule>()
    private val myStartingPagesWebNames = mutableSetOf<String>()

    override fun findWebName(articleId: String): String? = myArticleId2Html[articleId]
    override fun findFirstArticleIdForWebName(webName: String): String? =
      myHtml2ArticleIds[webName]?.firstOrNull()
    override fun findArticleIdsForWebName(webName: String): List<String> =
      myHtml2ArticleIds[webName] ?: emptyList()

    override fun findArticleIdsAndModuleForWebName(webName: String): ArticleIdWithModule? =
      myHtml2ArticleIdAndModule[webName]
    override fun allWebNames(): List<String> = myHtml2ArticleIds.keys.toList()
    override val size: Int
      get() = myHtml2ArticleIds.size
    override fun duplicatedWebNames(): Map<String, List<String>> =
      myHtml2ArticleIds.filter { it.value.size > 1 }

    override fun isSectionStartingPageWebName(webName: String): Boolean =
      webName in myStartingPagesWebNames

    /**
     * The id is appended without a duplicate check, so registering the same article twice makes
     * its web name count as duplicated. Re-registering an id under a new name also leaves the id
     * in the old name's list.
     */
    fun register(article: ArticleTocMetadata, webName: String) {
      val id = article.id
      myArticleId2Html[id] = webName
      myHtml2ArticleIds.getOrPut(webName) { mutableListOf() }.add(id)
      myHtml2ArticleIdAndModule[webName] = ArticleIdWithModule(id, article.article.helpModule.name)

      if (article.isSectionStartingPage) {
        myStartingPagesWebNames.add(webName)
      }
    }

    @Deprecated("The whole jump redirect thing should be revisited")
    fun registerJumpRedirect(tocElement: TocElement, locale: Locale) {
      val id = tocElement.id

      val targetTopic = tocElement.getProperty("ref")
              ?: throw IllegalArgumentException("Jump redirect without `ref` attribute")
      val targetTree = tocElement.getProperty("in")
              ?: throw IllegalArgumentException("Jump redirect without `in` attribute")

      val alternativeName = Utils.getSafeBaseName(targetTopic, locale, tocElement.module) + ".html"
      myArticleId2Html["${id}_ref"] = alternativeName
      myArticleId2Html[id] = Utils.getFilenameForJumpRedirect(targetTree, targetTopic, locale)
    }
  }

  data class ArticleIdWithModule(val articleId: String, val module: String)
}
