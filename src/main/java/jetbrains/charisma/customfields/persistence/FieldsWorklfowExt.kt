/*
 * Gives workflow scripts field-type identifier strings for four field entity classes, plus a
 * string presentation for any XdField. Each identifier is built from the companion's entityType
 * followed by ".fieldType". The annotations mark the getters as workflow API and attach their
 * documentation.
 */
package jetbrains.charisma.customfields.persistence

import jetbrains.charisma.customfields.persistence.fields.XdBuild
import jetbrains.charisma.customfields.persistence.fields.XdEnumField
import jetbrains.charisma.customfields.persistence.fields.XdField
import jetbrains.charisma.customfields.persistence.fields.XdOwnedField
import jetbrains.charisma.customfields.persistence.fields.XdState
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiScope

/**
 * The string is rebuilt on every access; an entity type named E would give "E.fieldType".
 */
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("Field type. Used when defining rule requirements.")
val XdBuild.Companion.fieldType : String
    get() = "$entityType.fieldType"

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("Field type. Used when defining rule requirements.")
val XdEnumField.Companion.fieldType : String
    get() = "$entityType.fieldType"

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("Field type. Used when defining rule requirements.")
val XdOwnedField.Companion.fieldType : String
    get() = "$entityType.fieldType"

@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("Field type. Used when defining rule requirements.")
val XdState.Companion.fieldType : String
    get() = "$entityType.fieldType"

/**
 * Simply returns what the entity's getPresentation gives.
 */
@get:ApiMethod(scopes = [ApiScope.WORKFLOW])
@get:ApiDoc("String representation of the value.")
val XdField.presentation : String
    get() = getPresentation()
