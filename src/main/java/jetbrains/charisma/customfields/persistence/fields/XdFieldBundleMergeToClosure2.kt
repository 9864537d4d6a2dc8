package jetbrains.charisma.customfields.persistence.fields

// Merges a value into the target value that has its name in the bundle it was moved to.
internal class XdFieldBundleMergeToClosure2(private val target: XdField) : (XdField) -> Unit {
    override fun invoke(from: XdField) = XdField.merge(from, target)
}
