/*
 * Declares REST documentation for the filter field types by passing a builder lambda to
 * GapDocContainer, where each entity block describes one type and each property block gives a
 * member its flags and text.
 */
package jetbrains.charisma.customfields.restdoc

import jetbrains.charisma.customfields.parser.CustomFilterField
import jetbrains.charisma.keyword.FilterField
import jetbrains.charisma.keyword.PredefinedFilterField
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class FilterFieldRestDoc: GapDocContainer({
    entity<FilterField> {
        doc {
            """Represents an issue property, which can be a predefined field, a custom field, a link, and so on."""
        }
        // Both FilterField properties are read-only, but only presentation is flagged default_ and
        // only name is flagged primary.
        property(FilterField::presentation) { 
            readOnly { true }
            default_ { true }
            doc { """Presentation of the field.""" }
        }
        property(FilterField::name) {
            readOnly { true }
            primary { true }
            doc { """The name of the field.""" }
        }
    }
    /**
     * This entity gets a description but no property blocks.
     */
    entity<PredefinedFilterField> {
        doc {
            """Represents a predefined field of the issue. Predefined fields are always present in an issue and
            |cannot be customized in a project. For example, <code>project</code>, <code>created</code>,
            |<code>updated</code>, <code>tags</code>, and so on."""
        }
    }
    entity<CustomFilterField> {
        doc {
            """Represents a custom field of the issue."""
        }
        // Uses the same read-only and primary pair as name.
        property(CustomFilterField::customField) {
            readOnly { true }
            primary { true }
            doc { """Reference to settings of the custom field.""" }
        }
    }
})
