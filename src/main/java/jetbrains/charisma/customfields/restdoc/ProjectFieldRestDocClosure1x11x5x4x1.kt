/*
 * Returns a sample address for reading one project field, and its query asks for name and aliases
 * at the top level rather than inside field.
 */
package jetbrains.charisma.customfields.restdoc

object ProjectFieldRestDocClosure1x11x5x4x1 : () -> String {
    override fun invoke(): String {
        // This first literal ends with a slash, so the joined path reads fields/92-4.
        return "https://tracker.example/youtrack/api/admin/projects/0-0/fields/" +
                "92-4?fields=id,name,aliases,bundle(id,isUpdateable,name,values(archived,releaseDate,released,id,name))," +
                "canBeEmpty,emptyFieldText,field(name,id,isAutoAttached,isDisplayedInIssueList,isPublic,isUpdateable),project(id,name)"
    }
}
