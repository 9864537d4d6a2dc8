/*
 * Exposes the released flag of project versions and the archived flag of field values to workflow
 * scripts as read-only properties, with setter functions offered only in the plugin scope. It also
 * derives a field value's display colors from its stored color index.
 */
package jetbrains.charisma.customfields.api

import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdProjectVersion
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiMpsIgnore
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.color.IndexedPallet

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiMpsIgnore
@ApiDoc("If the version is released, this property is `true`.")
val XdProjectVersion.isReleased: Boolean
    get() = released

@ApiMethod(scopes = [ApiScope.PLUGIN])
@ApiMpsIgnore
fun XdProjectVersion.setReleased(value: Boolean) {
    // Writes the persisted flag directly, so isReleased returns the new value on the next read.
    released = value
}

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiMpsIgnore
@ApiDoc("If the value is archived, this property is `true`.")
val XdField.isArchived: Boolean
    get() = archived

@ApiMethod(scopes = [ApiScope.PLUGIN])
@ApiMpsIgnore
fun XdField.setArchived(value: Boolean) {
    archived = value
}

/**
 * Both color properties look up the same palette entry by colorIndex, so a value's background and
 * foreground always come from one pairing; only the chosen half differs.
 */
@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The background color of the value in the custom field as it is displayed in YouTrack.")
val XdField.backgroundColor: String
    get() = IndexedPallet.getByIndex(colorIndex).bg

@ApiMethod(scopes = [ApiScope.WORKFLOW])
@ApiDoc("The foreground color of the value in the custom field as it is displayed in YouTrack.")
val XdField.foregroundColor: String
    get() = IndexedPallet.getByIndex(colorIndex).fg
