/*
 * Receives build output: plain lines, per-article success or failure, and problem lists per file.
 */
package nebula.core.compiler

interface BuildPrinter {

    fun println(text: String);

    fun printArticleCompiled(articleId: String, targetHtmlFileName: String?);

    fun printArticleFailed(articleId: String, targetHtmlFileName: String?);

    fun printListOfProblems(filename: String, problemsList: List<RuntimeProblem>);

}
