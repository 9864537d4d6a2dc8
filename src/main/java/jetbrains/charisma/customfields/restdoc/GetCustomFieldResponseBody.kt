/*
 * Reads get-customFields-id.json through the owning sample's doc container each time it is
 * invoked.
 */
package jetbrains.charisma.customfields.restdoc

class GetCustomFieldResponseBody(val sample: GetCustomFieldSample) : Function0<String> {
    override fun invoke(): String {
        return sample.doc.docContainer.readFile("get-customFields-id.json")
    }
}
