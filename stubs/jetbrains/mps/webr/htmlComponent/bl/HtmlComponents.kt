// Stand-in for the webr HTML components (jetbrains.mps.webr.htmlComponent.bl): commands to dialogs, text fields
// and combo boxes on the page (as the text of the command), and paging of values.
package jetbrains.mps.webr.htmlComponent.bl

object HtmlDialog {
    @JvmStatic fun setVisible(id: String, visible: Boolean) = "dialog $id visible=$visible"
}

object HtmlTextComponent {
    @JvmStatic fun focus(id: String) = "focus $id"
    @JvmStatic fun highlight(id: String, message: String?) = "highlight $id $message"
}

object HtmlComboBoxComponent {
    @JvmStatic fun highlight(id: String, message: String?) = "highlight $id $message"
}

object FilterUtil {
    /** The end of the page that starts at [skip]: at most [step] values, no more than [size]. */
    @JvmStatic fun skip(skip: Int?, size: Int, step: Int) = minOf((skip ?: 0) + step, size)
    @JvmStatic fun substract(to: Int, step: Int) = maxOf(to - step, 0)
}
