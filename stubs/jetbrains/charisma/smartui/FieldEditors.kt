// Stand-in for the host's choice of an issue field's editor in its HTML UI (jetbrains.charisma.smartui): by the
// field's type, the field wrapper that reads and writes the value and the template that edits it.
package jetbrains.charisma.smartui

import jetbrains.charisma.customfields.complex.common.MultiBundleFieldWrapper
import jetbrains.charisma.customfields.complex.common.SingleBundleFieldWrapper
import jetbrains.charisma.customfields.complex.group.MultiGroupFieldWrapper
import jetbrains.charisma.customfields.complex.group.SingleGroupFieldWrapper
import jetbrains.charisma.customfields.complex.user.MultiUserFieldWrapper
import jetbrains.charisma.customfields.complex.user.SingleUserFieldWrapper
import jetbrains.charisma.customfields.complex.version.MultiVersionFieldWrapper
import jetbrains.charisma.customfields.complex.version.SingleVersionFieldWrapper
import jetbrains.charisma.customfields.simple.date.DateFieldWrapper
import jetbrains.charisma.customfields.simple.date.DateTimeFieldWrapper
import jetbrains.charisma.customfields.simple.floatType.FloatFieldWrapper
import jetbrains.charisma.customfields.simple.integer.IntegerFieldWrapper
import jetbrains.charisma.customfields.simple.string.StringFieldWrapper
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.charisma.plugins.CustomFieldWrapper
import jetbrains.exodus.entitystore.Entity

object FieldEditors {
    private class Editor(val template: String, val wrapper: (Entity, Entity, CustomFieldType<*, *>) -> CustomFieldWrapper<*, *>)

    private val single = Editor("SingleBundleSelectorEditor") { i, f, t -> SingleBundleFieldWrapper<Entity>(i, f, t) }
    private val multi = Editor("MultiBundleSelectorEditor") { i, f, t -> MultiBundleFieldWrapper<Entity>(i, f, t) }

    private val editors = mapOf(
        "integer" to Editor("IntegerEditor", ::IntegerFieldWrapper),
        "float" to Editor("FloatEditor", ::FloatFieldWrapper),
        "string" to Editor("TextEditor", ::StringFieldWrapper),
        "date" to Editor("DateEditor", ::DateFieldWrapper),
        "date and time" to Editor("StringBasedValueEditor", ::DateTimeFieldWrapper),
        "enum[1]" to single, "state[1]" to single, "ownedField[1]" to single,
        "enum[*]" to multi, "ownedField[*]" to multi,
        "version[1]" to Editor("SingleBundleSelectorEditor", ::SingleVersionFieldWrapper),
        "version[*]" to Editor("MultiBundleSelectorEditor", ::MultiVersionFieldWrapper),
        "build[1]" to Editor("BuildFieldSelectorEditor") { i, f, t -> SingleBundleFieldWrapper<Entity>(i, f, t) },
        "build[*]" to Editor("MultiBuildFieldSelectorEditor") { i, f, t -> MultiBundleFieldWrapper<Entity>(i, f, t) },
        "user[1]" to Editor("SingleUserSelectorEditor", ::SingleUserFieldWrapper),
        "user[*]" to Editor("MultiUserSelectorEditor", ::MultiUserFieldWrapper),
        "group[1]" to Editor("SingleGroupSelectorEditor", ::SingleGroupFieldWrapper),
        "group[*]" to Editor("MultiGroupSelectorEditor", ::MultiGroupFieldWrapper)
    )

    private fun editor(type: CustomFieldType<*, *>) = editors[type.name] ?: throw IllegalArgumentException("No editor for the type ${type.name}")

    @JvmStatic fun template(type: CustomFieldType<*, *>): String = editor(type).template

    @JvmStatic fun wrapper(type: CustomFieldType<*, *>, issue: Entity, field: Entity): CustomFieldWrapper<*, *> = editor(type).wrapper(issue, field, type)
}
