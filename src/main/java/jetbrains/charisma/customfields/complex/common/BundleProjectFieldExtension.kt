/*
 * Plugin-scope extension that has the field prototype's bundle type create a named bundle, then
 * links it to this project field and returns it.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdFieldBundle
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiMpsIgnore
import jetbrains.youtrack.core.annotations.ApiScope

@ApiMethod(scopes = arrayOf(ApiScope.PLUGIN))
@ApiMpsIgnore
fun XdBundleProjectCustomField.createBundle(bundleName: String): XdFieldBundle<*> {
    // This cast throws if the prototype's type is not a BundleCustomFieldType.
    val bundle = (prototype.type as BundleCustomFieldType<*, *>).createBundle(bundleName)
    this.bundle = bundle
    return bundle
}
