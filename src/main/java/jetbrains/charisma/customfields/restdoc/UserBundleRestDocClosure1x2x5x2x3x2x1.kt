/*
 * Supplies a fixed sample request URI that lists a bundle's individuals and selects name, id and
 * login through the fields query parameter.
 */
package jetbrains.charisma.customfields.restdoc

import kotlin.jvm.internal.Lambda

object UserBundleRestDocClosure1x2x5x2x3x2x1: Lambda<String>(0), Function0<String> {
  override fun invoke(): String = "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/bundles/user/8-2/individuals?fields=name,id,login"
}
