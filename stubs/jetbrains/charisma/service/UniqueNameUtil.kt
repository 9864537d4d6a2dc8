// Stand-in for the host's naming service (jetbrains.charisma.service): a name not taken yet, made from a base
// name by appending " 2", " 3", ...
package jetbrains.charisma.service

object UniqueNameUtil {
    /** [baseName] itself or with the first number that [isUnique] accepts and is not in [reserved]. */
    @JvmStatic
    fun generateUniqueName(baseName: String, isUnique: (String) -> Boolean, reserved: Array<String>): String {
        fun free(name: String) = name !in reserved && isUnique(name)
        if (free(baseName)) return baseName
        return generateSequence(2) { it + 1 }.map { "$baseName $it" }.first { free(it) }
    }
}

fun generateUniqueName(baseName: String, isUnique: (String) -> Boolean): String =
    UniqueNameUtil.generateUniqueName(baseName, isUnique, emptyArray())
