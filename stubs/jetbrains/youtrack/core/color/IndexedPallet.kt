// Stand-in for the host's colour palette of field values (jetbrains.youtrack.core.color): an indexed set of
// foreground/background pairs; index 0 is plain white (no colour).
package jetbrains.youtrack.core.color

enum class IndexedPallet(val index: Int, val fg: String, val bg: String) {
    WHITE(0, "#444444", "#ffffff"),
    RED(1, "#ffffff", "#d32f2f"),
    ORANGE(2, "#ffffff", "#ef6c00"),
    YELLOW(3, "#444444", "#fdd835"),
    GREEN(4, "#ffffff", "#388e3c"),
    TEAL(5, "#ffffff", "#00897b"),
    BLUE(6, "#ffffff", "#1976d2"),
    PURPLE(7, "#ffffff", "#7b1fa2"),
    GRAY(8, "#ffffff", "#757575"),
    LIGHT_RED(9, "#b71c1c", "#ffcdd2"),
    LIGHT_GREEN(10, "#1b5e20", "#c8e6c9"),
    LIGHT_BLUE(11, "#0d47a1", "#bbdefb");

    companion object {
        @JvmStatic
        fun getByIndex(index: Int): IndexedPallet = values().firstOrNull { it.index == index } ?: WHITE
    }
}
