/*
 * Checks every web name in a generation input and adds config problems to that input. First,
 * article ids that differ only in letter case get CNF023. Next, a reserved name gets CNF021 for
 * each article that sets its own web name. Otherwise, if no CNF023 was raised, CNF022 goes to each
 * article listed for that name in duplicatedWebNames. Problems point at the article's
 * web-file-name element when there is one, else at its root, and are skipped when the article has
 * no root.
 */
package nebula.core.compiler

import nebula.core.content.article.Article

// webNames
const val INDEX_HTML = "index.html"
const val INDEX_ID_TOPIC = "index.topic"
const val INDEX_HTML_TOPIC = "index_topic.html"
const val INDEX_ID_MD = "index.md"
const val INDEX_HTML_MD = "index_md.html"

/**
 * Entries are lowercase and isNameReserved lowercases its input, so "Index.html" also counts as
 * reserved.
 */
val reservedNames = setOf(INDEX_HTML, INDEX_HTML_TOPIC, INDEX_HTML_MD)

fun validateWebNames(input: GenerationInputImpl) {
    val allWebNames = input.allWebNames()
    val duplicatedWebNames = input.duplicatedWebNames()
    for (webName in allWebNames) {
        val allArticleIds = input.findArticleIdsForWebName(webName)
        // For example, ids "Intro" and "intro" both group under "intro" with size 2, so both get
        // CNF023. Ids "a" and "b" give an empty map.
        val duplicates = allArticleIds.groupBy { it.lowercase() }.filter { it.value.size > 1 }

        val cnf023Generated = createCnf023ErrorAndReportExistence(duplicates, input, webName)
        
        // This check runs even when CNF023 was raised, so a reserved name can get both CNF023 and
        // CNF021.
        if (isNameReserved(webName)) {
            allArticleIds
                    .filter { isNameDefinedByUser(input, it) }
                    .forEach { createReservedWebNameCnf021Error(input, webName, it) }
        } else if (!cnf023Generated) {
            createDuplicatedWebNameCnf022Errors(input, webName, duplicatedWebNames)
        }
    }
}

private fun createCnf023ErrorAndReportExistence(duplicates: Map<String, List<String>>, input: GenerationInputImpl, webName: String): Boolean {
    duplicates.forEach { (_, articles) ->
        articles.forEach { articleId ->
            createDuplicatedTopicNameError(input, articleId, webName)
        }
    }
    
    // True means the caller skips CNF022 for this web name.
    return duplicates.isNotEmpty()
}

private fun createReservedWebNameCnf021Error(input: GenerationInputImpl, webName: String, articleId: String) {
    findArticleForId(input, articleId)?.let { createProblemIfArticleNotNull(it, webName, input, ProblemId.Config.CNF021) }
}

private fun createDuplicatedWebNameCnf022Errors(input: GenerationInputImpl, webName: String, duplicatedWebNames: Map<String, List<String>>) {
    duplicatedWebNames[webName]?.forEach { articleId ->
        input.findArticleForId(articleId)?.let { createProblemIfArticleNotNull(it, webName, input, ProblemId.Config.CNF022) }
    }
}

private fun createDuplicatedTopicNameError(input: GenerationInputImpl, articleId: String, webName: String) {
    findArticleForId(input, articleId)?.let { createProblemIfArticleNotNull(it, webName, input, ProblemId.Config.CNF023) }
}

private fun isNameReserved(webName: String) = reservedNames.contains(webName.lowercase())

/**
 * Articles without their own webName are not flagged for using a reserved name.
 */
private fun isNameDefinedByUser(input: GenerationInputImpl, articleId: String) =
        findArticleForId(input, articleId)?.webName != null
private fun findArticleForId(input: GenerationInputImpl, articleId: String) =
        input.findArticleForId(articleId)

private fun createProblemIfArticleNotNull(article: Article?, webName: String, input: GenerationInputImpl, problemId: ProblemId.Config) {
    // A null result from createProblem, which happens when the article has no root, adds nothing.
    article?.let { createProblem(problemId, webName, it) }?.let { input.addTocProblem(it) }
}

private fun createProblem(problemId: ProblemId, webName: String, article: Article) : RuntimeProblem? {
    val root = article.root ?: return null
    
    // When the article sets no web name, the element lookup is skipped.
    if (article.webName != null) {
        root.getFirstChildElementByName("web-file-name")?.let {
            return RuntimeProblem.fromTemplate(problemId, it, webName)
        }
    }
    // Without a web-file-name tag the problem is attached to the root element
    return RuntimeProblem.fromTemplate(problemId, root, webName)
}
