/*
 * Holds the plugin's icons as one singleton, with each icon resolved once through IconLoader,
 * relative to this object's class, when the object is first initialized. Several icons choose
 * between a new-UI file under /icons/expui and a classic file by calling ExperimentalUI.isNewUI()
 * at that same moment. Brush instead chooses on each call, based on theme brightness. Members
 * marked @JvmField appear to Java as static fields. The other vals are reached from Java through
 * INSTANCE getters. The nested RunConfig object reuses the private load helper.
 */
package stardust.ui.icons

import com.intellij.openapi.util.IconLoader
import com.intellij.ui.ExperimentalUI
import com.intellij.ui.JBColor
import com.intellij.writerside.newproject.standalone.EmptyIconForStandalone
import javax.swing.Icon

object StardustIcons {

  @JvmField val Add = load("/icons/add.png")
  val moveDown = load("/icons/moveDown.png")
  val moveUp = load("/icons/moveUp.png")
  val moveLeft = load("/icons/moveLeft.png")
  val moveRight = load("/icons/moveRight.png")

  @JvmField val ImageFile = load("/icons/image.png")
  @JvmField val ImageGutterIcon = load("/icons/imageGutter@14x14.svg")
  val gotoTopicCommand = load("/icons/gotoTopic.png")
  @JvmField val Category = load("/icons/category.png")
  @JvmField val Product = load("/icons/product.png")
  @JvmField val Anchor = load("/icons/anchor.png")
  @JvmField val ElementId = load("/icons/id.png")
  @JvmField val ElementSelf = load("/icons/element.png")
  @JvmField val Filter = load("/icons/filter.png")
  val refresh = load("/icons/refresh.png")
  @JvmField val Sync = load("/icons/sync.png")
  @JvmField val Var = load("/icons/variable.png")
  @JvmField val GlobalVar = load("/icons/global-variable.png")
  val ftp = load("/icons/ftp.png")
  val ftpMappings = load("/icons/ftpMapping.png")
  @JvmField val Platform = load("/icons/platform.png")
  @JvmField val Lang = load("/icons/lang.png")
  @JvmField val Keymap = load("/icons/output.png")
  @JvmField val Module = load("/icons/helpModule.svg")
  @JvmField val snippetLibrary = load("icons/snippetLibrary.svg")
  val updateAll = load("/icons/updateall.png")
  @JvmField val Tag = load("/icons/tag.png")
  @JvmField val Shortcut = load("/icons/keymap.png")
  @JvmField val ExpandAll = load("/icons/expandAll.png")
  val collapseAll = load("/icons/collapseAll.png")
  @JvmField val TreeElement = load("/icons/tree.png")
  @JvmField val Find = load("/icons/find.png")
  @JvmField val Rename = load("/icons/rename.png")
  @JvmField val Copy = load("/icons/copy.png")
  val copyId = load("/icons/copyId.png")
  @JvmField val Edit = load("/icons/edit.png")
  val editTocElement = load("/icons/editTocElement.png")
  @JvmField val Title = load("/icons/title.png")
  val customTitle = load("/icons/customTitle.png")
  val tocTitle = load("/icons/tocTitle.png")
  val cut = load("/icons/cut.png")
  @JvmField val Paste = load("/icons/paste.png")
  val production = load("/icons/production.png")
  val draft = load("/icons/draft.png")
  val shown = load("/icons/productionHidden.png")
  val hidden = load("/icons/productionShown.png")
  @JvmField val Video = load("/icons/video.png")
  val edition = load("/icons/edition.png")

  @JvmField val Remove = load("/icons/delete.png")
  @JvmField val Web = load("/icons/web.png")
  @JvmField val Res = load("/icons/resource.png")
  @JvmField val Engine = load("/icons/Engine.png")
  @JvmField val Build = load("/icons/build.png")
  val buildAll = load("/icons/buildAll.png")
  val agentPublication = load("/icons/agentpublication.png")
  val refreshCaches = load("/icons/cache.png")
  @JvmField val Sort = load("/icons/sort.png")

  @JvmField val PlainTag = load("/icons/plain.tag.png")
  @JvmField val ChapterTag = load("/icons/chapter.tag.png")
  @JvmField val ProcedureTag = load("/icons/procedure.tag.png")
  @JvmField val ListTag = load("/icons/list.tag.png")
  @JvmField val IncludeTag = load("/icons/include.tag.png")
  @JvmField val LinkTag = load("/icons/link.tag.png")
  val deflistTag = load("/icons/deflist.tag.png")
  @JvmField val SeealsoTag = load("/icons/seealso.tag.png")
  @JvmField val ParagraphTag = load("/icons/paragraph.tag.png")
  @JvmField val TableTag = load("/icons/table.tag.png")
  @JvmField val ForTag = load("/icons/for.tag.png")
  @JvmField val ChunkTag = load("/icons/chunk.tag.png")
  @JvmField val ShortcutTag = load("/icons/shortcut.tag.png")
  @JvmField val NoteTag = load("/icons/info.tag.png")
  @JvmField val TipTag = load("/icons/warning.tag.png")
  @JvmField val WarningTag = load("/icons/error.tag.png")
  @JvmField val CodeTag = load("/icons/code.tag.png")
  val contentBasedNode = load("/icons/content.children.png")

  @JvmField val TipOfTheDayTag = load("/icons/tip.png")
  @JvmField val WritersideLogo = load("/icons/writerside.svg")
  /**
   * The new-UI check runs only once, during object initialization, so switching UI mode later
   * keeps whichever file was chosen then. The new-UI file is the 20x20 variant.
   */
  @JvmField val MainToolWindow = if (ExperimentalUI.isNewUI())
    load("/icons/expui/writersideToolWindow@20x20.svg") else
    load("/icons/writersideToolWindow.svg")

  @JvmField val ToolWindowPreview = if (ExperimentalUI.isNewUI())
    load("/icons/expui/writersideToolWindowPreview@20x20.svg") else
    load("/icons/writersideToolWindowPreview.svg")

  /**
   * Shares its classic file with ToolWindowPreview but takes the unsized expui file, so the two
   * icons differ only in the new UI.
   */
  @JvmField val Preview = if (ExperimentalUI.isNewUI())
    load("/icons/expui/writersideToolWindowPreview.svg") else
    load("/icons/writersideToolWindowPreview.svg")

  @JvmField val NewProjectIcon = load("/icons/writersideLogo@16x16.svg")
  @JvmField val WritersideWindowConfirmation = load("/icons/writersideWindow.svg")

  /**
   * Uses the same classic file as MainToolWindow, but its new-UI file is the unsized expui one
   * rather than the 20x20 variant.
   */
  @JvmField val GenericProductLogo = if (ExperimentalUI.isNewUI())
    load("/icons/expui/writersideToolWindow.svg") else
    load("/icons/writersideToolWindow.svg")

  // Picked on every call so the icon follows the current theme
  @JvmStatic
  fun Brush(): Icon = when {
    // A light theme makes isBright() true and selects brush.svg; a dark theme selects
    // brush_dark.svg. Callers should call Brush() again after a theme change instead of caching
    // the result.
    JBColor.isBright() -> load("/icons/brush.svg")
    else               -> load("/icons/brush_dark.svg")
  }

  @JvmField val library = load("/icons/writersideLibrary.svg")
  @JvmField val snippet = load("/icons/writersideSnippet.svg")
  @JvmField val home = load("/icons/home.svg")
  @JvmField val included = load("/icons/include.svg")
  @JvmField val wrapper = load("/icons/wrapper.svg")
  @JvmField val topicToTocGutter = load("/icons/topicToTocGutter.svg")
  /**
   * Loads from /ide rather than /icons, and still resolves through this class's loader like every
   * other entry.
   */
  @JvmField val url = load("/ide/external_link_arrow.svg")
  val api = load("/icons/api.svg")

  /**
   * Every icon here, including RunConfig's, goes through this single helper, so all paths are
   * looked up against the class loader of StardustIcons.
   */
  private fun load(path: String) = IconLoader.getIcon(path, StardustIcons::class.java)

  /**
   * Returns the shared EmptyIconForStandalone object directly instead of loading a file.
   */
  fun emptyIconForStandalone(): Icon = EmptyIconForStandalone

  object RunConfig {
    /**
     * RunConfig is a separate object, so this check runs when RunConfig is first accessed, not
     * when StardustIcons is initialized.
     */
    val archive = when {
      ExperimentalUI.isNewUI() -> load("/icons/expui/writersideRunConfigArchive.svg")
      else                     -> load("/icons/writersideRunConfigArchive.svg")
    }
  }
}
