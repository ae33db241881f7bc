/*
 * Registers OpenAPI path completion for basic completion on the `openapi-path` attribute of
 * `api-endpoint`, `api-webhook`, `api-doc` and `api-schema`. Each of the four element patterns
 * gets two providers: a path-component provider and a file-name provider. Both therefore
 * contribute whenever the attribute value is completed.
 */
package stardust.project.completion.apidoc

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionType
import stardust.util.PsiRefUtil

class OpenApiPathCompletionContributor : CompletionContributor() {
    /**
     * Every registration uses a new provider instance. Adding another element means adding both an
     * `extend` for the component provider and an `extend` for the file-name provider.
     */
    init {
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-endpoint", true),
            OpenApiPathComponentCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-webhook", true),
            OpenApiPathComponentCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-doc", true),
            OpenApiPathComponentCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-schema", true),
            OpenApiPathComponentCompletionProvider()
        )
        // The same patterns are registered a second time here, so file-name suggestions are added
        // alongside the path components instead of replacing them.
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-schema", true),
            OpenApiPathFileNameCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-endpoint", true),
            OpenApiPathFileNameCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-webhook", true),
            OpenApiPathFileNameCompletionProvider()
        )
        extend(
            CompletionType.BASIC,
            PsiRefUtil.patternForValueOf("openapi-path", "api-doc", true),
            OpenApiPathFileNameCompletionProvider()
        )
    }
}
