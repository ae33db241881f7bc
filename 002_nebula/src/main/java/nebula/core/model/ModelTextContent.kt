/*
 * Extension helpers that turn a ModelTagElement into plain text by running a TextContentExtractor
 * visitor over it, with an optional caps override and interpolation scope. They also check whether
 * an element is blank and read the tag's own caps property.
 */
package nebula.core.model

import nebula.util.CapsUtils

/*
    Utility extension functions for ModelTagElement
 */

/**
 * Extracts the text content as written, without applying any caps modifier
 */
@JvmOverloads
fun ModelTagElement.interpolateRecursivelyNoCaps(
    interpolationScope: ModelRootOwner.InterpolationVariable.Scope = ModelRootOwner.InterpolationVariable.Scope.ALL
): String {
    // Forcing ASWRITTEN bypasses getCapitalizeModifier, so the tag's caps setting has no effect on
    // the result.
    return extractTextContentRecursively(CapsUtils.CapsModifier.ASWRITTEN, interpolationScope)
}

/**
 * Text representations are checked after interpolation over all scopes, tag elements are delegated
 * to IsBlankModelTextCheck, and any other element type throws.
 */
fun ModelBaseXmlElement<*>.hasBlankTextContent() : Boolean =
    when (val element = this) {
        is ModelTextRepresentation -> {
            element.getInterpolatedText(ModelRootOwner.InterpolationVariable.Scope.ALL).isBlank()
        }
        is ModelTagElement -> {
            IsBlankModelTextCheck().hasBlankTextContent(element)
        }
        else -> throw IllegalArgumentException("Unexpected class: ${element::class} for: $element")
    }


@JvmOverloads
fun ModelTagElement.extractTextContentRecursively(
    overriddenModifier: CapsUtils.CapsModifier? = null,
    interpolationScope: ModelRootOwner.InterpolationVariable.Scope = ModelRootOwner.InterpolationVariable.Scope.ALL
) : String {
    // A null override falls back to the tag's own caps modifier.
    val capsModifier = overriddenModifier ?: getCapitalizeModifier()
    val visitor = TextContentExtractor(this, capsModifier, interpolationScope)
    accept(visitor)
    return visitor.collectedText
}


/**
 * A missing caps property, or a value matching no CapsModifier entry, yields null.
 */
internal fun ModelTagElement.localPropertyCapsValue(): CapsUtils.CapsModifier? =
    getProperty("caps")?.let { propVal -> CapsUtils.CapsModifier.entries.firstOrNull { it.value == propVal } }
