/*
 * Each singleton function object returns one fixed string; the objects that take a
 * GapDocStringBuilder ignore it. The name suffixes group the texts by method (3x2 lists, 3x3
 * creates, 3x4 reads one bundle, 3x5 updates), as the texts themselves show.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

// Texts and sample requests of the methods of the enum bundles resource (admin/customFieldSettings/bundles/enum).

internal object EnumBundleRestDocClosure1x3x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Get all available sets of values of the <code>enum</code> type."
}

/**
 * Sample URL asking for id, name, and each value's id, name, description and ordinal, limited to
 * two bundles by $top=2; the ampersand is written as an HTML entity and the dollar sign is escaped
 * for the Kotlin string.
 */
internal object EnumBundleRestDocClosure1x3x2x2x1 : () -> String {
    override fun invoke(): String =
        "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum?fields=id,name,values(id,name,description,ordinal)&amp;\$top=2"
}

/**
 * Permission note for the create method.
 */
internal object EnumBundleRestDocClosure1x3x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String = "Requires Update Project OR Low-level Admin Write permission."
}

internal object EnumBundleRestDocClosure1x3x3x2 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Create a new set of values of the <code>enum</code> type."
}

/**
 * Same field list as the list sample, with no $top limit.
 */
internal object EnumBundleRestDocClosure1x3x3x3x1 : () -> String {
    override fun invoke(): String =
        "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum?fields=id,name,values(id,name,description,ordinal)"
}

/**
 * Permission note for reading one bundle, paired with the read description and sample that follow.
 */
internal object EnumBundleRestDocClosure1x3x4x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String =
        "Requires read or update access to one of the fields that use the bundle. If the bundle is not used in any field, Update Project permission is required in at least one project."
}

internal object EnumBundleRestDocClosure1x3x4x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Read a specific set of values of the <code>enum</code> type."
}

/**
 * Sample with a bundle id in the path after enum.
 */
internal object EnumBundleRestDocClosure1x3x4x4x1 : () -> String {
    override fun invoke(): String =
        "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-11?fields=id,name,values(id,name,description,ordinal)"
}

/**
 * Permission note for updating one bundle.
 */
internal object EnumBundleRestDocClosure1x3x5x1 : (GapDocStringBuilder) -> String {
    override fun invoke(permissions: GapDocStringBuilder): String =
        "Requires Project Update permission in all projects where the bundle is used. If the bundle is not used in any field, Update Project permission is required in at least one project."
}

internal object EnumBundleRestDocClosure1x3x5x3 : (GapDocStringBuilder) -> String {
    override fun invoke(doc: GapDocStringBuilder): String = "Update a specific set of values of the <code>enum</code> type."
}

/**
 * Caption for the update sample URL in the next object.
 */
internal object EnumBundleRestDocClosure1x3x5x4x1 : () -> String {
    override fun invoke(): String = "Let's add a value to the set and rename the set."
}

internal object EnumBundleRestDocClosure1x3x5x4x2 : () -> String {
    override fun invoke(): String =
        "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/enum/66-11?fields=id,name,values(id,name,description,ordinal)"
}
