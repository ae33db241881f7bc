/*
 * Loads the module's build-groups.xml into a model where build-group tags become Group and
 * instance tags become Instance, through the providers in CLASS_MAP. buildGroups takes the Group
 * children of the root once, at construction. Each Group gathers its Instance children eagerly,
 * while attribute values are read lazily and then cached.
 */
package com.intellij.writerside.nebula.project.buildgroups

import com.intellij.psi.xml.XmlTag
import nebula.core.model.ModelRootOwner
import nebula.core.model.ModelTagElement
import nebula.core.project.HelpModule

class BuildGroupsOwner(helpModule: HelpModule) :
    ModelRootOwner<ModelTagElement>(helpModule, BUILD_GROUPS_XML) {

    /**
     * Empty when the file has no root element.
     */
    val buildGroups: List<Group> = root?.getChildren(Group::class.java) ?: emptyList()

    class Group(owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag) :
        ModelTagElement(owner, parent, product, baseElement) {

        val name: String? by lazy { getProperty(NAME_ATTRIBUTE) }
        val instances: List<Instance> = getChildren(Instance::class.java)

        companion object {
            const val NAME_ATTRIBUTE = "name"
        }
    }

    class Instance(owner: ModelRootOwner<*>, parent: ModelTagElement?, product: String?, baseElement: XmlTag) :
        ModelTagElement(owner, parent, product, baseElement) {

        /**
         * Trimmed, and null when the attribute is absent.
         */
        val instanceId: String? by lazy { getProperty(INSTANCE_ID_ATTRIBUTE)?.trim() }
        val alias: String? by lazy { getProperty(ALIAS_ATTRIBUTE)?.trim() }
        val url: String? by lazy { getProperty(URL_ATTRIBUTE) }
        /**
         * Requires all three values, with the path starting with "/": "/docs" passes, "docs"
         * fails, and an alias that is blank after trimming still counts.
         */
        val isCorrect: Boolean by lazy {
            instanceId != null && alias != null && url != null && url!!.startsWith("/")
        }

        companion object {
            const val INSTANCE_ID_ATTRIBUTE = "instance-id"
            const val ALIAS_ATTRIBUTE = "alias"
            /**
             * The url is read from the "path" attribute.
             */
            const val URL_ATTRIBUTE = "path"
            const val INSTANCE_TAG = "instance"
        }
    }

    /**
     * Supplies constructors keyed by tag name, so build-group and instance tags yield Group and
     * Instance objects.
     */
    override fun getAdditionalElementProviders(): Map<String, ElementProvider<XmlTag, out ModelTagElement>> =
        CLASS_MAP

    companion object {
        const val BUILD_GROUPS = "build-groups"
        const val BUILD_GROUPS_XML = "$BUILD_GROUPS.xml"
        const val INSTANCE_TAG = "instance"
        const val GROUP_TAG = "build-group"

        private val CLASS_MAP = mapOf(
            INSTANCE_TAG to ElementProvider(::Instance),
            GROUP_TAG to ElementProvider(::Group),
        )
    }
}
