/*
 * Returns a fixed example URL for the create request; the string is identical to the listing URL,
 * fields query included.
 */
package jetbrains.charisma.customfields.restdoc

internal val VersionBundleRestDocClosure1x3x4x3x1: () -> String = {
    "https://tracker.example/youtrack/api/admin/customFieldSettings/bundles/version?fields=id,name,fieldType(presentation,id),values(id,name,\$type)"
}
