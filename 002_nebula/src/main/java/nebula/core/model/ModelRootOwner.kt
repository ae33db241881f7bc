/*
 * Builds the root model element for a root owner and attaches markup parse errors found around the
 * root tag as problems on that root. Debug logging runs first, then the root is created from
 * rootTag. Errors are gathered from descendants of the root tag's sibling tags and from error
 * elements directly under the root tag's parent. Each error becomes a RuntimeProblem whose message
 * is the container file name plus a line and column position.
 */
package nebula.core.model

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.xml.XmlTag
import nebula.core.compiler.ProblemId
import nebula.core.compiler.RuntimeProblem
import nebula.core.content.article.Article
import nebula.util.TextUtils
import nebula.util.Utils
import java.text.MessageFormat

/**
 * Constructs the root model tag element and attaches the parse errors found outside of it as [RuntimeProblem]s.
 * Returns `null` if there is no root tag.
 */
fun <R : ModelTagElement> ModelRootOwner<R>.computeRootWithErrors(
    key: String?,
    strKey: String
): R? {

    // Logging happens even when no root tag exists.
    logArticleCreatedIfDebug(Logger.getInstance(ModelRootOwner::class.java), this, strKey)

    val rootTag = rootTag ?: return null
    // The root is created with a null parent and the given key.
    val root = createModelElement(
        rootTag,
        null,
        key
    ) as R

    // collect all PsiErrorElement below root article file
    val allErrors = rootTag.parent
        ?.let { collectErrorMessages(rootTag, it) }
        ?: return root

    // Errors arrive in a fixed order: those from sibling tags first, then the top-level error
    // elements.
    allErrors.forEach {
        root.addError(it)
    }

    return root
}

private fun <R : ModelTagElement> ModelRootOwner<R>.collectErrorMessages(
    rootTag: XmlTag,
    rootParent: PsiElement
) = sequenceOf(
    PsiTreeUtil.getChildrenOfType(
        rootParent,
        XmlTag::class.java
    )
        ?.asSequence()
        ?.filter { it != rootTag }
        ?.flatMap {
            // This searches all descendants of each sibling tag, while the second source below
            // looks only at direct children of the root tag's parent.
            PsiTreeUtil.findChildrenOfType(
                it,
                PsiErrorElement::class.java
            )
        },

    PsiTreeUtil.getChildrenOfType(
        rootParent,
        PsiErrorElement::class.java
    )?.asSequence()
)
    .flatMap { it.orEmpty() }
    .map {
        // The position is computed against the full text of the root tag's file.
        val errorLocation = StringUtil.offsetToLineColumn(
            rootTag.containingFile.text,
            it.textOffset
        )

        // A null container file name is rendered as the text null in the message.
        val errorMessage = MessageFormat.format(
            "{0}:{1}",
            containerFile?.name,
            TextUtils.lineColumnToDisplayString(errorLocation)
        )

        RuntimeProblem.fromTemplateWithReadyLocation(
            ProblemId.Markup.MRK002,
            errorMessage,
            it.errorDescription
        )
    }
    .toList()

private fun <R : ModelTagElement> logArticleCreatedIfDebug(
    logger: Logger,
    article: ModelRootOwner<R>,
    strKey: String
) {
    // Only Article owners are logged; other owners are skipped.
    if (article !is Article) return

    // Checking this flag first avoids building the message when debug logging is off.
    if (logger.isDebugEnabled) {
        logger.debug(listOf(
            "Article root created: " + (article.containerFile?.name
                ?: strKey),
            "article: " + Utils.identityHashString(article),
            "solution: #" + article.helpSolution.myInstanceId
        ).joinToString(", "))
    }
}
