package nebula.core.config.product

import com.google.gson.Gson
import com.intellij.writerside.nebula.project.labels.LabelDefinition
import nebula.core.compiler.RuntimeProblem
import nebula.core.config.buildprofiles.SocialType

/**
 * Key names for sections of the product config JSON.
 */
private const val KEY_FOOTER = "footer"
private const val KEY_LABELS = "labels"
private const val KEY_PRODUCT_ASSETS = "productAssets"

private const val KEY_EDITIONS = "editions"

/**
 * The product's config.json, read by the web app: the plain settings in [values], plus the footer,
 * the labels used in the product, the product assets and the editions of the build group.
 *
 * [values] is kept by reference, so settings put into the map after construction are still
 * written. Problems found while building the config are collected in [errors].
 */
class ConfigJson(
    private val values: Map<String, Any?>,
    private val initialErrors: List<RuntimeProblem>,
    private val usedLabels: Set<String>,
    private val labelDefinitions: List<LabelDefinition>,
    private val editions: List<Edition>,
) {
    val footer: FooterConfig = FooterConfig()

    val productAssets: ProductAssetsConfig = ProductAssetsConfig()

    /**
     * The errors given at construction, followed by those added to the footer and the assets.
     */
    val errors: List<RuntimeProblem>
        get() = initialErrors + footer.errors + productAssets.errors

    fun toJsonString(gson: Gson): String {
        val json = LinkedHashMap<String, Any?>(values)
        json[KEY_FOOTER] = footer
        json[KEY_LABELS] = collectLabelConfigs()
        json[KEY_PRODUCT_ASSETS] = productAssets
        json[KEY_EDITIONS] = editions
        return gson.toJson(json)
    }

    /**
     * One config per defined label that the product's topics use, ordered by id; a label used but
     * not defined, or defined without a name, is left out.
     */
    private fun collectLabelConfigs(): List<LabelConfig> =
        labelDefinitions
            .filter { it.name.isNotEmpty() && it.id in usedLabels }
            .map { LabelConfig(it.id!!, it.name, it.shortName, it.description, it.hrefProperty, it.color?.value, it.type.elementName) }
            .sortedWith(LabelConfigIdComparator())

    /**
     * A link of the footer: its text, target and optional icon path.
     */
    data class FooterLink @JvmOverloads constructor(val text: String, val href: String, val icon: String? = null)

    data class FooterSocial(val type: String, val link: FooterLink)

    data class LabelConfig(
        val id: String,
        val title: String,
        val shortTitle: String,
        val description: String?,
        val href: String?,
        val color: String?,
        val type: String,
    )

    /**
     * One instance of the build group; [current] marks the instance being built.
     */
    data class Edition(val title: String?, val url: String?, val current: Boolean)

    class FooterConfig {
        private val social = mutableListOf<FooterSocial>()
        private val links = mutableListOf<FooterLink>()
        var notice: FooterLink? = null
        var icp: String? = null
        var poweredBy: Boolean? = null
        var copyright: String? = null

        @Transient
        internal val errors = mutableListOf<RuntimeProblem>()

        fun addFooterSocial(type: SocialType, link: FooterLink) {
            social += FooterSocial(type.value, link)
        }

        fun addFooterLink(link: FooterLink) {
            links += link
        }

        fun addError(error: RuntimeProblem) {
            errors += error
        }
    }

    class ProductAssetsConfig {
        var videoCover: String? = null
        var videoCoverDark: String? = null

        @Transient
        internal val errors = mutableListOf<RuntimeProblem>()

        fun addError(error: RuntimeProblem) {
            errors += error
        }
    }
}
