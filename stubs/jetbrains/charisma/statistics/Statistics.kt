// Stand-in for the host's usage statistics (jetbrains.charisma.statistics): providers of counters and the kinds of
// assign actions.
package jetbrains.charisma.statistics

enum class AssignType {
    COMBOBOX,
    COMMAND
}

interface StatisticsCommonParamsProvider {
    val intParams: Map<String, Int>
}
