/*
 * Keeps one Article per help file as a project-level service, in an insertion-ordered map that
 * every method guards with the instance lock. Keys are "moduleName/fileName" for files that belong
 * to a help module and the file's full virtual path otherwise. The same key can be built by either
 * forgetArticle overload or by findOrCreateArticle, so all three reach the same entry.
 */
package stardust.project.content.article.model

import com.intellij.openapi.components.Service
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import kotlin.jvm.JvmStatic
import stardust.project.HelpModule
import stardust.project.HelpSolution

@Service(Service.Level.PROJECT)
class ArticleStorage(val project: Project) {
    private val myArticles: MutableMap<String, Article> = LinkedHashMap()

    @Synchronized
    fun forgetArticle(key: String): Article? {
        return myArticles.remove(key)
    }

    @Synchronized
    fun forgetAllArticlesForModule(moduleName: String) {
        // The trailing slash stops module "doc" from also matching keys of module "docs".
        val keyPrefix = "$moduleName/"
        // filter copies the matching keys into a new list before removal, so the map is not
        // modified while its key set is being iterated.
        myArticles.keys
            .filter { it.startsWith(keyPrefix) }
            .forEach { myArticles.remove(it) }
    }

    @Synchronized
    fun forgetAllArticles() {
        myArticles.clear()
    }

    @Synchronized
    fun forgetArticle(module: HelpModule, fileName: String): Article? {
        val key = constructKey(module, fileName)
        return myArticles.remove(key)
    }

    @Synchronized
    fun findArticle(key: String): Article? {
        return myArticles[key]
    }

    @Synchronized
    fun findOrCreateArticle(psiFile: PsiFile): Article {
        val solution: HelpSolution = HelpSolution.getInstance(psiFile.project)
        val key: String = getKeyFromFile(psiFile, solution)
        // Creates the Article only when no entry exists for the key; because this runs under the
        // lock, two callers asking for one file get the same instance.
        return myArticles.computeIfAbsent(key) { Article(psiFile, it) }
    }

    @get:Synchronized
    val size: Int
        get() = myArticles.size

    companion object {
        /**
         * Returns the [ArticleStorage] stored as a service in the given project.
         */
        @JvmStatic
        val Project.articleStorage: ArticleStorage
            get() = getService(ArticleStorage::class.java)

        /**
         * Generates a series of characters useful for addressing the myArticles HashMap.
         */
        private fun getKeyFromFile(file: PsiFile, solution: HelpSolution): String {
            val module: HelpModule? = solution.getModuleForFile(file)
            return if (module == null) {
                file.getVirtualFile().getPath()
            } else {
                constructKey(module, file.getName())
            }
        }

        /**
         * Generates a series of characters based on a module name and file name useful for
         * addressing the myArticles HashMap.
         */
        private fun constructKey(module: HelpModule, fileName: String): String {
            // For module "guide" and file "intro.md" this yields "guide/intro.md".
            return "${module.name}/$fileName"
        }
    }
}
