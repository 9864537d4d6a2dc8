// Stand-in for the host's command engine API (jetbrains.youtrack.api.commands): the command words that precede a
// value ("add Fix versions 1.0", "remove tag x", "star", "unstar").
package jetbrains.youtrack.api.commands

import java.util.Locale

@Suppress("EnumEntryName")
enum class PredefinedCommandType {
    add, remove, star, unstar;

    fun getName(locale: Locale): String = name
}
