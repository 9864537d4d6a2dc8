/*
 * Spring component that holds the optional list of issue-field post-processors.
 */
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.persistence.customfields.IssueCustomField
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** Runs every [IssueCustomFieldPostProcessor] that accepts an issue field on it, in turn. */
@Component("issueCustomFieldPostProcessors")
class IssueCustomFieldPostProcessors {
    @Autowired(required = false)
    var processors: List<IssueCustomFieldPostProcessor> = emptyList()

    /**
     * Each processor receives the result of the previous one, so list order matters; with no
     * processors the field is returned unchanged.
     */
    fun postProcess(issueCustomField: IssueCustomField): IssueCustomField =
            processors.fold(issueCustomField) { field, processor ->
                if (processor.isAcceptable(field)) processor.postProcess(field) else field
            }
}
