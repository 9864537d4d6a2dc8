/*
 * Declares an open documentation container built from ProjectFieldRestDocClosure.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

open class ProjectFieldRestDoc : GapDocContainer (ProjectFieldRestDocClosure)
