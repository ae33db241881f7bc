/*
 * Adds per-module descriptor settings to IhpModelOwner, each read from a child of the root's
 * `settings` element and passed to the help solution's data cache under a key made of a fixed
 * prefix plus the containing module's name. Boolean settings accept `1` or `true`.
 */
package nebula.core.config.descriptor

import java.util.function.Supplier
import nebula.core.cache.NebulaDataCache
import nebula.core.model.IdGenerator
import nebula.core.model.ModelRootOwner
import nebula.core.model.interpolateRecursivelyNoCaps

val IhpModelOwner.idGeneratorKt: IdGenerator
    get() = helpSolution.dataCache.putDataKt("ihp.descriptor.key.id.generator" + containingModule?.name) {
        val text = findSettingsTagValue(this, "id-generator-method")
        IdGenerator.safeValueOf(text)
    }

val IhpModelOwner.webNamePreprocessingDisabled: Boolean
    get() = helpSolution.dataCache.putDataKt("ihp.descriptor.key.disable.web.name.preprocessing." + containingModule?.name) {
        findSettingsTagValue(this, "disable-web-name-preprocessing")?.parseXmlBooleanValue() ?: false
    }

val IhpModelOwner.smartIgnoreVarsEnabled: Boolean
    get() = helpSolution.dataCache.putDataKt("ihp.descriptor.key.smart.ignore.vars." + containingModule?.name) {
        findSettingsTagValue(this, "smart-ignore-vars")?.parseXmlBooleanValue() ?: false
    }

private fun findSettingsTagValue(owner: ModelRootOwner<*>, name: String): String? {
    // Follows root, then `settings`, then the named child, interpolates and trims the text, and
    // maps a missing tag or blank text to null.
    return owner.root
        ?.getFirstChildElementByName("settings")
        ?.getFirstChildElementByName(name)
        ?.interpolateRecursivelyNoCaps()
        ?.trim()
        ?.takeIf { it.isNotBlank() }
}

/**
 * "1" gives true; anything else follows String.toBoolean, so "TRUE" is true while "0" or "yes" is
 * false.
 */
fun String.parseXmlBooleanValue() = if (this == "1") true else toBoolean()

private fun <T> NebulaDataCache.putDataKt(key: String, supplier: () -> T): T {
    return putData(Supplier { supplier() }, key)
}
