package nebula.core.compiler

import com.intellij.writerside.nebula.text.ArticleTextChecker

import java.text.MessageFormat
import java.util.Objects

import nebula.core.model.ModelBaseElement
import nebula.core.model.ModelBaseXmlElement
import nebula.core.model.ModelElementLocation
import nebula.core.model.findLocationsWithInclusionChain
import nebula.util.fastReadActionIfNeeded
import nebula.util.i18n.NebulaBundle
import nebula.util.startup.StarterStopper

import org.jetbrains.annotations.Nls

/**
 * Describes an issue in the project with its [key], [severityLevel] and [message],
 * together with the model elements or locations where it was found.
 *
 * [locations] are taken from the ready locations if there are any; otherwise they are built
 * from [locationChains], which come from the explicit locations or from the inclusion chains of the elements.
 *
 * [mutableElements] is a modifiable copy of the elements of the problem.
 *
 * [mutableLocations] is a modifiable copy of the locations of the problem.
 *
 * New problems are created from the message templates with [fromTemplate].
 */
class RuntimeProblem private constructor(
    /**
     * Standard problem template name.
     */
    val key: ProblemId,

    /**
     * Problem message with the template arguments substituted.
     */
    @Nls val message: String,

    /**
     * Problem severity level, see [ProblemId.SeverityLevel]
     */
    val severityLevel: ProblemId.SeverityLevel,

    private val elements: List<ModelBaseElement<*>> = emptyList(),

    private val explicitLocations: List<ModelElementLocation> = emptyList(),

    private val readyLocations: List<String> = emptyList(),
) {
    /**
     * One chain per element, in element order. This is computed only when locationChains needs it,
     * which is never when explicit locations are given.
     */
    private val elementLocations by lazy {
        elements
            .map { element ->
                element.findLocationsWithInclusionChain()
            }
    }

    /**
     * Ready strings take precedence over everything else. Otherwise each chain becomes one string,
     * for example [a, b] gives "a -> b", with one entry per chain.
     */
    private val locations by lazy {
        if (readyLocations.isEmpty()) {
            locationChains.map { chain ->
                chain.joinToString(LOCATION_CHAIN_SEPARATOR) { it.toDisplayString() }
            }
        }
        else {
            readyLocations
        }
    }

    /**
     * Explicit locations take precedence over elements, and each one becomes its own chain of
     * length one. Element chains are resolved under a read action because finding the inclusion
     * chains reads the model.
     */
    val locationChains by lazy {
        if (explicitLocations.isNotEmpty()) {
            explicitLocations.map { listOf(it) }
        }
        else {
            fastReadActionIfNeeded { elementLocations }
        }
    }

    /**
     * The first ("primary") location of each chain, or `null` for an empty chain.
     */
    val primaryLocations get() = locationChains.map { it.firstOrNull() }

    /**
     * File of the first ready location, otherwise file of the last location of the first non-empty chain.
     */
    val locationFile: String?
        get() = readyLocations.firstOrNull()?.substringBefore(":")
            ?: locationChains.firstOrNull { it.isNotEmpty() }?.lastOrNull()?.fileName

    /**
     * Returns a new problem and leaves this one unchanged. The lazy locations are recomputed for
     * the copy.
     */
    fun withAddedElement(newElement: ModelBaseXmlElement<*>): RuntimeProblem =
        RuntimeProblem(key, message, severityLevel, elements + newElement, explicitLocations, readyLocations)

    val mutableElements get() = elements.toMutableList()

    val mutableLocations get() = locations.toMutableList()

    /**
     * Sorting makes the string independent of the order in which locations were added.
     */
    val locationAsSortedString: String get() = locations.sorted().joinToString("; ")

    /**
     * Full message of the problem, including its locations if there are any.
     */
    fun getFullMessage(): String {
        return when {
            // With an empty location list, locationAsSortedString is blank, so the message is
            // returned on its own.
            message.isNotBlank() && locationAsSortedString.isNotBlank() -> {
                NebulaBundle.message("problem.message.with.location", message, locationAsSortedString)
            }
            message.isBlank() && locationAsSortedString.isNotBlank() -> {
                NebulaBundle.message("problem.with.location", locationAsSortedString)
            }
            else -> message
        }
    }

    companion object {
        /**
         * For the [element], a problem is generated which has a standard [templateId] and arguments [arguments]
         */
        @JvmStatic
        fun fromTemplate(templateId: ProblemId, element: ModelBaseElement<*>? = null, vararg arguments: String
        ): RuntimeProblem =
            fromTemplate(templateId, listOf(element), arguments = arguments)

        /**
         * For the set of [readyLocations], a problem is generated which has a standard [templateId] and arguments [arguments]
         */
        @JvmStatic
        fun fromTemplateWithReadyLocation(templateId: ProblemId, readyLocations: String, vararg arguments: String): RuntimeProblem =
            fromTemplate(templateId, readyLocations = listOf(readyLocations), arguments = arguments)

        /**
         * For the set of [elements], a problem is generated which has a standard [templateId] and arguments [arguments]
         */
        @JvmStatic
        @JvmOverloads
        fun fromTemplate(
            templateId: ProblemId,
            elements: Collection<ModelBaseElement<*>?> = emptyList(),
            explicitLocations: List<ModelElementLocation> = emptyList(),
            readyLocations: List<String> = emptyList(),
            vararg arguments: String,
        ): RuntimeProblem {
            // A missing template does not throw. Instead it falls back to the default template,
            // and only the elements are carried over, so explicit and ready locations are dropped.
            val template = ProblemTemplate.TEMPLATES[templateId]
            if (template == null) {
                // If we cannot find the template for the ID, use the default template
                // with the unknown ID as its argument.
                return fromTemplate(
                    templateId = ProblemTemplate.DEFAULT_PROBLEM_TEMPLATE,
                    elements = elements,
                    arguments = arrayOf(templateId.toString())
                )
            }

            // The arguments fill the {0}, {1} … placeholders in order. MessageFormat also treats
            // single quotes in the template as escapes.
            val generatedMessage = MessageFormat.format(template.message, *arguments)
            // Null entries in elements are dropped here, so the single-element overload may pass
            // null and end up with no elements.
            return RuntimeProblem(templateId, generatedMessage, template.severityLevel, elements.filterNotNull(), explicitLocations, readyLocations)
        }

        /**
         * Collects the problem templates of the text checkers enabled in [options],
         * if text checkers are enabled in the registry.
         */
        fun getTemplatesFromEnabledExtensions(options: StarterStopper.StartStopOptions): Map<ProblemId, ProblemTemplate> =
            if (ArticleTextChecker.isEnabledInRegistry())
                /**
                 * When two checkers define the same ProblemId, the later extension's template wins
                 * in associate.
                 */
                ArticleTextChecker.EP_NAME.extensionList
                    .filter { options.isTextCheckerEnabled(it.id) }
                    .flatMap { it.getProblemTemplateMap().entries }
                    .associate { it.key to it.value }
            else
                emptyMap()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RuntimeProblem

        if (key != other.key) return false
        if (message != other.message) return false
        // The comparison goes by the resolved location strings, not by the elements, so two
        // problems built from different elements with the same locations count as equal. Both
        // sides must compute their lazy locations first.
        return mutableLocations == other.mutableLocations
    }

    /**
     * Hashes the same three fields that equals compares: key, message and the resolved locations.
     * It leaves out severityLevel and the raw elements. That way, two problems that resolve to the
     * same location strings are equal and hash the same way.
     */
    override fun hashCode(): Int = Objects.hash(key, message, locations)

    override fun toString(): String =
        javaClass.simpleName + "@" + Integer.toHexString(hashCode()) + ":" + key + ":`" + message + "`@" + primaryLocations

}

/**
 * Placed between the locations of one chain when it is turned into a display string.
 */
const val LOCATION_CHAIN_SEPARATOR = " -> "
