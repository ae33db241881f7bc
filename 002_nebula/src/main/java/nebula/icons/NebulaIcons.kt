/*
 * Loads icon and image resources once, on first access, picking the topic file icon by whether the
 * new UI is active then.
 */
package nebula.icons

import com.intellij.openapi.util.IconLoader
import com.intellij.ui.ExperimentalUI
import java.net.URL
import javax.swing.Icon

object NebulaIcons {
  @JvmField
  val TopicFileType: Icon =
    if (ExperimentalUI.isNewUI()) load("/icons/expui/writersideTopicFileType.svg")
    else load("/icons/writersideTopicFileType.svg")

  /**
   * A missing resource makes the !! throw on first access.
   */
  val writerside32: URL = javaClass.getResource("/icons/writerside_32.png")!!
  val writerside64: URL = javaClass.getResource("/icons/writerside_64.png")!!

  private fun load(path: String): Icon = IconLoader.getIcon(path, NebulaIcons::class.java)
}
