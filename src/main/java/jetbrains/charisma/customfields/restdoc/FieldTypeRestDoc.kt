/*
 * Documents the custom field type entity and its admin REST resource by passing a builder block to
 * GapDocContainer, which appends one entry to entities and one to resources. The resource entry
 * describes a getAll operation with a sample request and response.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.rest.FieldType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapEntityDocRef
import jetbrains.youtrack.gaprest.doc.model.GapRootResourceDocRef

class FieldTypeRestDoc : GapDocContainer({
  entities += GapEntityDocRef(FieldType::class).apply {
    doc { "Represents the type of a custom field in YouTrack." }
    property(FieldType::id) {
      primary { true }
      doc { "ID of the custom field type." }
    }
  }

  resources += GapRootResourceDocRef(FieldType::class, FieldType::class, "admin/customFieldSettings/types").apply {
    doc { """This resource lets you read the list of supported types of custom fields in YouTrack.""" }

    getAll {
      doc { """Get all available field types.""" }
      sample {
        // The sample skips the first 4 types and returns at most 3; each dollar sign is escaped so
        // Kotlin does not read it as a string template.
        uri { "https://example.myjetbrains.com/youtrack/api/admin/customFieldSettings/types?fields=id,presentation,isMultiValue,valueType&amp;\$skip=4&amp;\$top=3" }
        responseBody { readFile("get_all-custom-field-types-response.json") }
      }
    }
  }
})
