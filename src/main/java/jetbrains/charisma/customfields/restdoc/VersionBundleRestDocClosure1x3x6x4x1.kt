/*
 * Returns a fixed example URL for deleting one bundle by its ID; unlike the other URLs, it has no
 * fields query.
 */
package jetbrains.charisma.customfields.restdoc

internal val VersionBundleRestDocClosure1x3x6x4x1: () -> String = {
    "https://tracker.example/youtrack/api/admin/customFieldSettings/bundles/version/71-12"
}
