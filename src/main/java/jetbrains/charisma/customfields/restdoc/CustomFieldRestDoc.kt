package jetbrains.charisma.customfields.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

// The documentation tree is described by CustomFieldRestDocClosure
class CustomFieldRestDoc(): GapDocContainer(CustomFieldRestDocClosure)
