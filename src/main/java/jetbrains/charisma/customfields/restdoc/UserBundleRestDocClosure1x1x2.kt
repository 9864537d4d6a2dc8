/*
 * Holds an unbound member reference to Bundle.isUpdateable, which can be applied to any Bundle.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.Bundle

internal val UserBundleRestDocClosure1x1x2 = Bundle::isUpdateable
