/*
 * Row extension wrapping text in a nested panel whose column fills the available width. Preferred
 * and minimum widths of 1 keep long text from forcing the row wider.
 */
package stardust.ui.panel

import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.util.NlsContexts
import com.intellij.ui.dsl.builder.AlignX
import com.intellij.ui.dsl.builder.Cell
import com.intellij.ui.dsl.builder.Row
import com.intellij.ui.dsl.builder.panel

fun Row.responsiveText(@NlsContexts.Label textContent: String ): Cell<DialogPanel> {
  // Strategy: row ->column -> fill(grow) -> text
  return cell(
    panel {
      row {
        text(textContent).resizableColumn().align(AlignX.FILL)
      }
    }.withPreferredWidth(1).withMinimumWidth(1)
  )

}
