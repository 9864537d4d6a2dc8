package jetbrains.charisma.customfields.common

/** An issue field that holds at most one value. */
interface SingleValueIssueCustomField<T> {
    var value: T?
}
