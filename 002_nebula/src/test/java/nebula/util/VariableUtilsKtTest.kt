/*
 * Checks interpolateStringVariables and getVariableNames against a fixed map of variables. Each
 * call takes an optional enclosing string, a Scope that decides whether local, global, both or no
 * variables are substituted, a supplier of the host element, and the variable map. The result is
 * compared with an InterpolationResult that holds the text and any issues. Cases cover scope
 * filtering, nested variable references, wrapping of substituted values, backslash-escaped names,
 * unresolved and circular references, and which %name% tokens count as variable names.
 */
package nebula.util

import java.util.function.Supplier

import nebula.core.model.ModelRootOwner.InterpolationVariable
import nebula.core.model.ModelRootOwner.InterpolationVariable.Scope

import org.junit.Assert.assertEquals
import org.junit.Test

class VariableUtilsKtTest {
    /**
     * Host element with an empty topic id and index number, handed to every call through the
     * supplier.
     */
    private val hostElement: HostElement = object : HostElement {
        override val topicId = ""
        override val indexNumber = ""
    }
    private val supplier = Supplier { hostElement }

    /**
     * Keyed by name. Variables built without an explicit Scope are substituted under LOCAL and
     * ALL, so they act as local; dep-unknown and the three circular ones exist only to produce
     * issues.
     */
    private val contextVariables = listOf(
        InterpolationVariable("local", "localValue", true),
        InterpolationVariable("global", "globalValue", InterpolationVariable.Scope.GLOBAL, true),
        InterpolationVariable("dep-local", "%local%Dep", false),
        InterpolationVariable("dep-global-local", "%dep-local% and %global%", InterpolationVariable.Scope.GLOBAL, false),
        InterpolationVariable("dep-unknown", "%local% and %unknown%", InterpolationVariable.Scope.GLOBAL, false),
        InterpolationVariable("circular1", "depends on %circular2%", InterpolationVariable.Scope.GLOBAL, false),
        InterpolationVariable("circular2", "depends on %circular3%", InterpolationVariable.Scope.GLOBAL, false),
        InterpolationVariable("circular3", "depends on %circular1%", InterpolationVariable.Scope.GLOBAL, false)
    ).associateBy { it.name }

    /**
     * A string with no %name% tokens comes back unchanged and without issues, whether or not an
     * enclosing string is given.
     */
    @Test
    fun testInterpolateString() {
        // test no variables
        assertEquals(
            InterpolationResult("testNoVars"),
            "testNoVars".interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("testNoVars"),
            "testNoVars".interpolateStringVariables("'", Scope.ALL, supplier, contextVariables)
        )

        // test two variables
        val twoVars = "test two vars [%local%] and [%global%]"
        // With an enclosing string, each substituted value is wrapped on both sides, here with
        // single quotes.
        assertEquals(
            InterpolationResult("test two vars [localValue] and [globalValue]"),
            twoVars.interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars ['localValue'] and ['globalValue']"),
            twoVars.interpolateStringVariables("'", Scope.ALL, supplier, contextVariables)
        )
        // Under LOCAL only the local variable is replaced and %global% stays literal; GLOBAL does
        // the reverse, and NONE leaves both.
        assertEquals(
            InterpolationResult("test two vars [localValue] and [%global%]"),
            twoVars.interpolateStringVariables(null, Scope.LOCAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars ['localValue'] and [%global%]"),
            twoVars.interpolateStringVariables("'", Scope.LOCAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars [%local%] and [globalValue]"),
            twoVars.interpolateStringVariables(null, Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars [%local%] and ['globalValue']"),
            twoVars.interpolateStringVariables("'", Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars [%local%] and [%global%]"),
            twoVars.interpolateStringVariables(null, Scope.NONE, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test two vars [%local%] and [%global%]"),
            twoVars.interpolateStringVariables("'", Scope.NONE, supplier, contextVariables)
        )

        // test variable dependencies
        val twoVarsWithDependency = "test dependency [%dep-local%] and [%dep-global-local%]"
        assertEquals(
            InterpolationResult("test dependency [localValueDep] and [localValueDep and globalValue]"),
            twoVarsWithDependency.interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
        // dep-global-local is global, so under LOCAL it is left whole, even though the dep-local
        // inside its value would be allowed.
        assertEquals(
            InterpolationResult("test dependency [localValueDep] and [%dep-global-local%]"),
            twoVarsWithDependency.interpolateStringVariables(null, Scope.LOCAL, supplier, contextVariables)
        )
        // Under GLOBAL the outer global variable expands, but the local %dep-local% in its value
        // stays literal, so scope filtering also applies to nested references.
        assertEquals(
            InterpolationResult("test dependency [%dep-local%] and [%dep-local% and globalValue]"),
            twoVarsWithDependency.interpolateStringVariables(null, Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test dependency [%dep-local%] and [%dep-global-local%]"),
            twoVarsWithDependency.interpolateStringVariables(null, Scope.NONE, supplier, contextVariables)
        )

        // test same variable used multiple times interpolates every occurrence
        val manySameVars = "many vars [%local%],[%local%],[%local%]"
        // Every occurrence of a repeated name is replaced, not just the first.
        assertEquals(
            InterpolationResult("many vars [localValue],[localValue],[localValue]"),
            manySameVars.interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
    }

    @Test
    fun testInterpolateStringEnclosed() {
        // test variable dependencies
        val twoVarsWithDependency = "test dependency [%dep-local%] and [%dep-global-local%]"
        // Each substitution, nested ones included, is wrapped in the enclosing string: dep-local
        // gives 'localValue'Dep after its inner reference is wrapped, and wrapping that whole
        // value again yields ''localValue'Dep'.
        assertEquals(
            InterpolationResult("test dependency [''localValue'Dep'] and ['''localValue'Dep' and 'globalValue'']"),
            twoVarsWithDependency.interpolateStringVariables("'", Scope.ALL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test dependency [''localValue'Dep'] and [%dep-global-local%]"),
            twoVarsWithDependency.interpolateStringVariables("'", Scope.LOCAL, supplier, contextVariables)
        )
        // Only global values are wrapped here: 'globalValue' inside the global dep-global-local,
        // whose whole value is then wrapped again, while %dep-local% stays bare.
        assertEquals(
            InterpolationResult("test dependency [%dep-local%] and ['%dep-local% and 'globalValue'']"),
            twoVarsWithDependency.interpolateStringVariables("'", Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("test dependency [%dep-local%] and [%dep-global-local%]"),
            twoVarsWithDependency.interpolateStringVariables("'", Scope.NONE, supplier, contextVariables)
        )
    }

    @Test
    fun testInterpolateStringEscapedVars() {
        // A backslash right after the opening percent sign marks an escaped name, which is not
        // substituted; the escaped unknown name raises no issue.
        val text = "escaped: [%\\local%],[%\\global%],[%\\unknown%], normal: [%local%],[%global%]"
        // Under ALL, GLOBAL and NONE the backslash is stripped, so %\local% becomes %local% even
        // where nothing is substituted.
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: [localValue],[globalValue]"),
            text.interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: [%local%],[globalValue]"),
            text.interpolateStringVariables(null, Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: [%local%],[%global%]"),
            text.interpolateStringVariables(null, Scope.NONE, supplier, contextVariables)
        )
        // Under LOCAL the escape backslashes are kept in the output, unlike in every other scope
        // tested.
        assertEquals(
            InterpolationResult("escaped: [%\\local%],[%\\global%],[%\\unknown%], normal: [localValue],[%global%]"),
            text.interpolateStringVariables(null, Scope.LOCAL, supplier, contextVariables)
        )

        // The enclosing string wraps only real substitutions; escaped names are restored without
        // it.
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: ['localValue'],['globalValue']"),
            text.interpolateStringVariables("'", Scope.ALL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: [%local%],['globalValue']"),
            text.interpolateStringVariables("'", Scope.GLOBAL, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("escaped: [%local%],[%global%],[%unknown%], normal: [%local%],[%global%]"),
            text.interpolateStringVariables("'", Scope.NONE, supplier, contextVariables)
        )
        assertEquals(
            InterpolationResult("escaped: [%\\local%],[%\\global%],[%\\unknown%], normal: ['localValue'],[%global%]"),
            text.interpolateStringVariables("'", Scope.LOCAL, supplier, contextVariables)
        )
    }

    @Test
    fun testInterpolateStringErrors() {
        // Unknown names stay literal in the text, and each yields one UNRESOLVED issue with a null
        // message, listed in order of appearance.
        assertEquals(
            InterpolationResult(
                "unknown var %unknown%, %unknown2%", listOf(
                    InterpolationIssue("unknown", InterpolationIssueType.UNRESOLVED, null),
                    InterpolationIssue("unknown2", InterpolationIssueType.UNRESOLVED, null)
                )
            ),
            "unknown var %unknown%, %unknown2%".interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )

        // An unknown name inside a variable's value is reported under its own name, not under
        // dep-unknown, while the known part of that value still resolves.
        assertEquals(
            InterpolationResult(
                "unknown var localValue and %unknown%", listOf(
                    InterpolationIssue("unknown", InterpolationIssueType.UNRESOLVED, null),
                )
            ),
            "unknown var %dep-unknown%".interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )

        // Expansion follows the chain until the starting name comes back: circular1 gives depends
        // on %circular2%, then %circular3%, then %circular1%, which is left literal. Each
        // top-level reference yields its own CIRCULAR_DEPENDENCY issue, whose message lists the
        // chain from that start.
        assertEquals(
            InterpolationResult(
                "circular dependency depends on depends on depends on %circular1% and depends on depends on depends on %circular2%",
                listOf(
                    InterpolationIssue(
                        "circular1",
                        InterpolationIssueType.CIRCULAR_DEPENDENCY,
                        message = "circular1 -> circular2 -> circular3"
                    ),
                    InterpolationIssue(
                        "circular2",
                        InterpolationIssueType.CIRCULAR_DEPENDENCY,
                        message = "circular2 -> circular3 -> circular1"
                    )
                )
            ),
            "circular dependency %circular1% and %circular2%".interpolateStringVariables(null, Scope.ALL, supplier, contextVariables)
        )
    }

    @Test
    fun testGetVariableNames() {
        // Names are returned as a set, so repeats collapse.
        assertEquals(setOf("var1", "var2"), getVariableNames("%var1% and %var2%"))
        assertEquals(setOf("var1"), getVariableNames("%var1% and %var1%"))
        // The backslash and the characters -_., are accepted inside a name and kept in it.
        assertEquals(setOf("\\var1-_.,"), getVariableNames("%\\var1-_.,%"))
        // Spaces, a leading digit or an empty %% pair disqualify a token.
        assertEquals(emptySet<String>(), getVariableNames("% var1 % and % var2 %"))
        assertEquals(emptySet<String>(), getVariableNames("%1aaa%,%2bbb%"))
        assertEquals(emptySet<String>(), getVariableNames("%% abc"))
    }
}
