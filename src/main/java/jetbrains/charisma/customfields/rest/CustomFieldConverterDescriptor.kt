/*
 * Names a custom field converter and the field types it converts from and to.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.plugin.XdCustomFieldType

interface CustomFieldConverterDescriptor {
    val name: String
    val localizedName: String
    val from: XdCustomFieldType<*>
    val to: XdCustomFieldType<*>
}
