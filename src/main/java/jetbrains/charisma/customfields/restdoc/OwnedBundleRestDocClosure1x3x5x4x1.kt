/*
 * Supplies a sample URI for one bundle addressed by id, requesting id, name and each value's
 * owner, name and description.
 */
package jetbrains.charisma.customfields.restdoc

internal object OwnedBundleRestDocClosure1x3x5x4x1 : () -> String {
    override fun invoke(): String {
        return "https://tracker.example/youtrack/api/admin/customFieldSettings/bundles/ownedField/93-2?fields=" +
                "id,name,values(owner(name,login,id),name,description)"
    }
}
