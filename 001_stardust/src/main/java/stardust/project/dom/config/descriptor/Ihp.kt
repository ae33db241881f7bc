/*
 * Models the root ihp element of a help configuration file through abstract DOM accessors and
 * treats its instance sub-tags as the container's items. Alongside the DOM view it builds a
 * ModelTagElement tree over the same XML tag, cached per element and rebuilt when the containing
 * file changes. findIdGenerator, computeDefaultPropertiesFromSettings and getProductDeclaration
 * all start from getRoot. When it is null they fall back to a default, an empty list or null.
 */
package stardust.project.dom.config.descriptor

import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Condition
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.psi.xml.XmlTag
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.xml.SubTag
import com.intellij.util.xml.SubTagList
import java.lang.ref.WeakReference
import java.util.Collections
import nebula.core.config.descriptor.DefaultProperty
import nebula.core.model.IdGenerator
import stardust.project.HelpModule
import stardust.project.dom.config.containers.base.DomItemContainer
import stardust.project.model.ModelRootOwner
import stardust.project.model.ModelTagElement

abstract class Ihp : DomItemContainer<ProductsSource>(), ModelRootOwner {
    @get:SubTagList("topics")
    abstract val topics: MutableList<TopicsSource>

    @get:SubTag("module")
    abstract val descriptor: HelpModuleDescriptor

    @get:SubTag("categories")
    abstract val categories: CategoriesSource

    /**
     * getImages and addImages share the images tag list: the first reads every images sub-tag, the
     * second appends a new one.
     */
    @SubTagList("images")
    abstract fun getImages(): MutableList<ImagesSource>

    @SubTagList("images")
    abstract fun addImages(): ImagesSource

    @get:SubTagList("api-specifications")
    abstract val openapi: MutableList<OpenApiSource>

    @SubTagList("api-specifications")
    abstract fun addOpenapi(): OpenApiSource

    @get:SubTag("build-config")
    abstract val buildConfigurationSource: BuildConfigurationSource

    @get:SubTag("tags")
    abstract val tags: TagsSource

    @get:SubTag("snippets")
    abstract val snippets: SnippetsSource

    @get:SubTag("resources")
    abstract val resources: ResourcesSource

    /**
     * Exposes the instance sub-tags as the items, wrapped read-only; adding goes through newItem
     * or addProduct.
     */
    override fun getItems(): MutableList<ProductsSource> {
        return Collections.unmodifiableList(products)
    }

    @get:SubTag("vars")
    abstract val variables: VariablesSource

    @get:SubTagList("instance")
    abstract val products: MutableList<ProductsSource>

    @SubTagList("instance")
    abstract fun addProduct(): ProductsSource

    @SubTagList("instance")
    abstract fun addProduct(index: Int): ProductsSource

    override fun newItem(): ProductsSource {
        // Runs addProduct through modify from the container, and the !! throws if that returns
        // null.
        return modify<ProductsSource>(Computable { this.addProduct() })!!
    }

    /**
     * Resolves the module from the solution's current product, not from this file; returns null
     * when either the solution or the current product is missing.
     */
    override fun getHelpModule(): HelpModule? {
        val solution = helpSolution
        if (solution != null) {
            val topic = solution.getCurrentProduct()
            if (topic != null) {
                return topic.getHelpModule()
            }
        }
        return null
    }

    override fun getDefaultProperties(): List<DefaultProperty> =
        getDefaultPropertiesFromSettings()

    /**
     * Computes the list once per containing file and reuses it until that file changes, since the
     * file is the cache dependency; returns an empty list when there is no XML element or file.
     */
    fun getDefaultPropertiesFromSettings(): List<DefaultProperty> {
        val element = xmlElement
        if (element != null) {
            val file = element.getContainingFile()
            if (file != null) {
                return CachedValuesManager.getManager(file.getProject())
                    .getCachedValue<List<DefaultProperty>>(
                        file,
                        CachedValueProvider {
                            val dps = computeDefaultPropertiesFromSettings()
                            CachedValueProvider.Result.create<List<DefaultProperty>>(dps, file)
                        })
            }
        }
        return emptyList()
    }

    internal fun findIdGenerator(): IdGenerator {
        // Looks for settings, then id-generator-method, each as the first child with that name.
        val idGenMTE: ModelTagElement? = getRoot()
            ?.getFirstChildElementByName("settings")
            ?.getFirstChildElementByName("id-generator-method")
        val idGenStr = if (idGenMTE != null) idGenMTE.getTextContent()?.trim() else null
        // A missing root or tag passes null to safeValueOf.
        return IdGenerator.Companion.safeValueOf(idGenStr)
    }

    private fun computeDefaultPropertiesFromSettings(): List<DefaultProperty> {
        val rootMTE = getRoot()
        if (rootMTE != null) {
            val defaultPropertyModelElements: List<ModelTagElement>? =
                rootMTE.getDescendantElementsByName("default-property")
            if (defaultPropertyModelElements != null && !defaultPropertyModelElements.isEmpty()) {
                val defaultProperties = ArrayList<DefaultProperty>()
                for (modelElement in defaultPropertyModelElements) {
                    val dpTag: XmlTag? = modelElement.getBaseElement()
                    if (dpTag != null) {
                        // Tags that fromXmlTag turns into null are skipped, as are model elements
                        // with no backing tag.
                        val defaultProperty: DefaultProperty? = DefaultProperty.Companion.fromXmlTag(dpTag)
                        if (defaultProperty != null) {
                            defaultProperties.add(defaultProperty)
                        }
                    }
                }
                return defaultProperties
            }
        }
        return emptyList()
    }

    /**
     * Passes null to WeakReference and keeps the value in its own strong field, so get keeps
     * returning it while the cache holds this object.
     */
    private class HardReference<V>(referent: V) : WeakReference<V?>(null) {
        private val referent: V

        init {
            this.referent = referent
        }

        override fun get(): V {
            return referent
        }
    }

    override fun getRoot(): ModelTagElement? {
        val helpSolution = helpSolution
        if (helpSolution == null) {
            return null
        }

        val containerFile = containerFile
        if (containerFile == null) {
            return null
        }

        // Caches per Ihp element in the project's cache manager; the entry is rebuilt when
        // containerFile changes.
        val cachedRoot = CachedValuesManager.getManager(helpSolution.getIdeaProject()).getCachedValue(this, CachedValueProvider {
            val xmlTag = xmlTag
            // With no XML tag the provider yields null, and getRoot then returns null.
            if (xmlTag == null) return@CachedValueProvider null
            val root: ModelTagElement = ModelTagElement(this, null, null, xmlTag, false)
            val reference: HardReference<ModelTagElement?> = HardReference<ModelTagElement?>(
                root
            )
            CachedValueProvider.Result.create<HardReference<ModelTagElement?>>(reference, containerFile)
        })
        return if (cachedRoot != null) cachedRoot.get() else null
    }

    open fun getProductDeclaration(id: String): ModelTagElement? {
        // Matches instances by their src property: id "guide" matches an instance whose src is
        // "guide.tree". The first match in descendant order wins, or null if none matches.
        val findId = "$id.tree"
        val root = getRoot()
        if (root == null) return null
        val instances: List<ModelTagElement> = root.getDescendantElementsByName("instance")
        return ContainerUtil.find(
            instances,
            Condition { mte: ModelTagElement ->
                findId == mte.getProperty("src")
            })
    }
}
