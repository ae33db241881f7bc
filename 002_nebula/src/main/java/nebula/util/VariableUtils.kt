/*
 * Resolves variable declarations held in XML tags and substitutes variable references inside
 * strings. Variable tags are taken either from the tags before an element or from its children.
 * They are filtered by a product TokenFilter and an alias context, valued by calculateVarValue,
 * and stored as InterpolationVariable maps keyed by name. interpolateStringVariables finds the
 * names in a string with getVariableNames and expands each one recursively, tracking the chain of
 * names being expanded. Unresolved or circular references are collected as issues instead of
 * stopping the substitution.
 */
package nebula.util

import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import com.intellij.psi.xml.XmlTagChild
import java.util.function.Supplier
import nebula.core.config.variables.ValueUtils
import nebula.core.model.ModelRootOwner.InterpolationVariable

/**
 * return calculated variable value using supplied product filter and filter alias context
 *
 * Note: takes next value, before current fallback
 *  ```
 *  <variable name="val">value
 *    <value instance=" alias : something ">other</value>
 *  </variable>
 *  ```
 */
fun XmlTag.calculateVarValue(
    productFilter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
): String =
    getAttributeValue("value")?.takeIf { it.isNotBlank() }
        ?: findSubTags("value").firstOrNull {
            // A value subtag is used only if its instance attribute, parsed with the alias
            // context, intersects the product filter; the first such subtag wins over later ones
            // and over any default.
            TokenFilter.from(
                it.getAttributeValue("instance"),
                aliasContext
            ).intersects(productFilter)
        }?.value?.text
        ?: getAttributeValue("default")
        ?: findFirstSubTag("default")?.value?.text
        ?: with(value.textElements) {
            // As a last resort, the tag's text pieces are joined without a separator and trimmed.
            joinToString("") { it.text }.trim()
        }

/**
 * Look for variables in the prolog section (i.e. in xml tags that precede `element`)
 * in the context of the specified `filter`.
 *
 * @return map with variable names as key
 */
fun getBaseVariables(
    element: XmlTagChild?,
    filter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
): Map<String, InterpolationVariable> {
    // Only tags that precede the element are read; its own children are ignored here.
    val xmlTags = element.getPreviousSiblingXmlTags()

    if (xmlTags.isEmpty()) {
        return emptyMap()
    }

    return processVarsWithFilter(xmlTags, filter, aliasContext)
}

/**
 * Variables declared before `baseElement` and inside it; the inner ones take precedence
 */
fun getIncludeVariables(
    baseElement: XmlTag?,
    filter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
): Map<String, InterpolationVariable> {
    // Sibling variables use the default overridable flag (true), while child variables are built
    // with overridable set to false.
    val siblings = baseElement.getPreviousSiblingXmlTags().takeIf { it.isNotEmpty() }
        ?.let { processVarsWithFilter(it, filter, aliasContext) }

    val children = PsiTreeUtil.getChildrenOfType(baseElement, XmlTag::class.java)
        ?.takeIf { it.isNotEmpty() }
        ?.let { processVarsWithFilter(it.toList(), filter, aliasContext, overridable = false) }

    // Children are inserted first and siblings only fill missing names, so a sibling x=1 and a
    // child x=2 give x=2.
    return if (siblings != null && children != null) {
        buildMap {
            putAll(children)
            siblings.entries.forEach { (k, v) ->
                putIfAbsent(k, v)
            }
        }
    } else {
        // When only one side produced variables, that map is returned as is.
        siblings ?: children ?: emptyMap()
    }
}


/**
 * Builds one LOCAL InterpolationVariable per matching var tag, with its value HTML-unescaped; a
 * later tag with the same name replaces an earlier one.
 */
private fun processVarsWithFilter(
    xmlTags: List<XmlTag>,
    productFilter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
    overridable: Boolean = true,
): Map<String, InterpolationVariable> =
    buildMap {
        xmlTags
            .varFiltered(productFilter, aliasContext)
            .forEach {
                val resultValue = it.calculateVarValue(productFilter, aliasContext)
                // A var tag without a name attribute is skipped, even though its value was already
                // computed.
                val name = it.getAttributeValue("name") ?: return@forEach
                put(
                    name, InterpolationVariable(
                        name,
                        resultValue.unescapeHtml(),
                        InterpolationVariable.Scope.LOCAL,
                        overridable
                    )
                )
            }
    }
        .takeIf { it.isNotEmpty() }.orEmpty()

/**
 * Keeps the original order and only tags named var whose filter attributes match the product
 * filter.
 */
fun List<XmlTag>.varFiltered(
    productFilter: TokenFilter,
    aliasContext: TokenFilterAliasContext?,
): List<XmlTag> =
    filter { it.name == "var" }
        .filter { it.correspondToFilter(productFilter, aliasContext) }

fun String.interpolateStringVariables(
    enclose: String?,
    scope: InterpolationVariable.Scope,
    supplierHostElement: Supplier<HostElement>,
    contextVariables: Map<String, InterpolationVariable>,
): InterpolationResult =
    interpolate(this, enclose, scope, emptySet(), supplierHostElement, contextVariables)

private fun interpolate(
    source: String,
    enclose: String?,
    scope: InterpolationVariable.Scope,
    dependentVariables: Set<String>,
    supplierHostElement: Supplier<HostElement>,
    contextVariables: Map<String, InterpolationVariable>,
): InterpolationResult {
    // A string with no percent sign cannot hold a reference, so it is returned unchanged with no
    // issues.
    if (!source.contains("%")) return InterpolationResult(source, emptyList())

    // Names starting with a backslash are escaped references; they are never looked up and are
    // only unescaped at the end.
    val variables = getVariableNames(source).partition {
        it.startsWith("\\")
    }
    val variableNames = variables.second
    val escapedVariableNames = variables.first
    val interpolationErrors = mutableListOf<InterpolationIssue>()

    var interpolated = variableNames.fold(source) { src, varString ->
        if (dependentVariables.contains(varString)) {
            interpolationErrors += InterpolationIssue(
                varString, InterpolationIssueType.CIRCULAR_DEPENDENCY,
                StringUtil.join(dependentVariables, " -> ")
            )
            return@fold src
        }

        val contextVariable = contextVariables[varString]
        if (contextVariable == null) {
            interpolationErrors += InterpolationIssue(
                varString, InterpolationIssueType.UNRESOLVED, null
            )
            return@fold src
        }

        // A variable from another scope is left as written and no issue is recorded, unless the
        // requested scope is ALL.
        if (scope != InterpolationVariable.Scope.ALL
            && contextVariable.scope != scope
        ) return@fold src

        val rawVar = contextVariable.getRawValue(supplierHostElement.get()) ?: return@fold src

        // The raw value is interpolated first, with this name added to the chain, so nested
        // references resolve before substitution.
        val interpolatedVar = interpolate(
            rawVar, enclose,
            scope,
            dependentVariables + varString,
            supplierHostElement, contextVariables
        )
        interpolationErrors += interpolatedVar.errors

        // Every occurrence of %name% is replaced; the value is wrapped in enclose on both sides,
        // or inserted bare if enclose is null.
        src.replace(enclose(varString, "%"), enclose(interpolatedVar.value, enclose))
    }

    // In LOCAL scope, escaped references are returned still escaped, leaving them for a later pass
    // with a wider scope.
    if (scope == InterpolationVariable.Scope.LOCAL) {
        return InterpolationResult(interpolated, interpolationErrors)
    }

    // For example, %\foo% becomes %foo%.
    escapedVariableNames.forEach { varString ->
        interpolated = interpolated.replace(enclose(varString, "%"), enclose(varString.substring(1), "%"))
    }

    return InterpolationResult(interpolated, interpolationErrors)
}

/**
 * For example, enclose("x", "%") gives "%x%".
 */
private fun enclose(value: String, enclose: String?): String = enclose?.run { "$this$value$this" } ?: value

/**
 * Collects capture group 1 of every VAR_MATCHER match; the set drops repeated names.
 */
fun getVariableNames(src: String): Set<String> {
    val matcher = ValueUtils.VAR_MATCHER.matcher(src)
    return buildSet {
        while (matcher.find()) {
            add(matcher.group(1)!!)
        }
    }
}
