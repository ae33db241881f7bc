/*
 * Wraps another prefix matcher with a starts-with test that ignores case under the default locale,
 * and accepts every name when the prefix is empty.
 */
package stardust.project.completion

import com.intellij.codeInsight.completion.PrefixMatcher
import java.util.Locale

class CompletionPrefixMatcher(private val original: PrefixMatcher) : PrefixMatcher(original.prefix) {

    /**
     * For example, the prefix "Ap" matches both "api.md" and "APP".
     */
    override fun prefixMatches(name: String): Boolean {
        return name.lowercase(Locale.getDefault())
            .startsWith(original.prefix.lowercase(Locale.getDefault()))
                || original.prefix.isEmpty()
    }

    override fun cloneWithPrefix(prefix: String): PrefixMatcher {
        return CompletionPrefixMatcher(original.cloneWithPrefix(prefix))
    }
}
