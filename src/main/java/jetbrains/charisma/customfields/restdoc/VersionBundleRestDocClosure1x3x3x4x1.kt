/*
 * Returns a fixed example URL for getting one bundle by its ID; the escaped dollar sign keeps
 * $type literal.
 */
package jetbrains.charisma.customfields.restdoc

internal val VersionBundleRestDocClosure1x3x3x4x1: () -> String = {
    "https://tracker.example/youtrack/api/admin/customFieldSettings/bundles/version/71-1?fields=id,name,fieldType(presentation,id),values(id,name,\$type)"
}
