/*
 * Lazily reads a newline-separated list of icon names from a resource file, then loads each name's
 * SVG into a list of name-to-icon pairs.
 */
package nebula.ui.icons

import com.intellij.openapi.util.IconLoader
import javax.swing.Icon

object StartingPageIcons {
    private fun load(path: String): Icon {
        return IconLoader.getIcon(path, StartingPageIcons::class.java)
    }

    val iconTypes by lazy {
        // Throws if the list resource is missing, and duplicate names collapse into one entry.
        StartingPageIcons::class.java.getResource("/icons/start-pages/icons.txt")!!.readBytes().toString(Charsets.UTF_8).split('\n').toSet()
    }

    val startPageIcons: List<Pair<String, Icon>> by lazy {
        iconTypes.map {
            it to load("/icons/start-pages/$it.svg")
        }
    }
}
