/*
 * Creates the user bundle REST documentation container from UserBundleRestDocClosure.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class UserBundleRestDoc : GapDocContainer(UserBundleRestDocClosure)
