// Stand-in for the host's query-language API (jetbrains.youtrack.api.parser): a name under which a field is
// found in queries and commands, with flags telling where the name applies.
package jetbrains.youtrack.api.parser

enum class AliasFlag {
    PRESENTATION, SEARCH, COMMAND, SUGGEST;

    companion object {
        @JvmStatic
        fun toMask(vararg flags: AliasFlag): Int = flags.fold(0) { mask, flag -> mask or (1 shl flag.ordinal) }

        @JvmStatic
        fun decodeFromMask(mask: Int): Array<AliasFlag> = values().filter { mask and (1 shl it.ordinal) != 0 }.toTypedArray()
    }
}

class FieldAlias(val ordinal: Int, val alias: String, val isLocalized: Boolean, val mask: Int) {
    constructor(ordinal: Int, alias: String, mask: Int) : this(ordinal, alias, false, mask)

    constructor(ordinal: Int, alias: String, isLocalized: Boolean, vararg flags: AliasFlag) :
        this(ordinal, alias, isLocalized, AliasFlag.toMask(*flags))

    // the host's order of the flags: a field's own aliases (search and command) name it in queries and commands
    constructor(ordinal: Int, alias: String, isLocalized: Boolean, search: Boolean, presentation: Boolean,
                suggest: Boolean, command: Boolean) : this(ordinal, alias, isLocalized,
        AliasFlag.toMask(*listOfNotNull(AliasFlag.PRESENTATION.takeIf { presentation }, AliasFlag.SEARCH.takeIf { search },
            AliasFlag.COMMAND.takeIf { command }, AliasFlag.SUGGEST.takeIf { suggest }).toTypedArray()))

    fun has(flag: AliasFlag) = mask and (1 shl flag.ordinal) != 0

    override fun toString() = alias

    companion object {
        @JvmField
        val ALL: Int = AliasFlag.toMask(*AliasFlag.values())
    }
}
