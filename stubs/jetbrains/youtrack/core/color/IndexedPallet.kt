// Stand-in for the host's colour palette of field values (jetbrains.youtrack.core.color): an indexed set of
// foreground/background pairs; index 0 is plain white (no colour), up to 20 (the supplied priorities use 16-20).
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
    LIGHT_BLUE(11, "#0d47a1", "#bbdefb"),
    LIGHT_ORANGE(12, "#e65100", "#ffe0b2"),
    LIGHT_YELLOW(13, "#5d4037", "#fff9c4"),
    LIGHT_PURPLE(14, "#4a148c", "#e1bee7"),
    LIGHT_GRAY(15, "#212121", "#eeeeee"),
    OLIVE(16, "#ffffff", "#7cb342"),
    CYAN(17, "#ffffff", "#00acc1"),
    AMBER(18, "#444444", "#ffb300"),
    DEEP_ORANGE(19, "#ffffff", "#f4511e"),
    DARK_RED(20, "#ffffff", "#b71c1c");

    companion object {
        @JvmStatic
        fun getByIndex(index: Int): IndexedPallet = values().firstOrNull { it.index == index } ?: WHITE
    }
}
