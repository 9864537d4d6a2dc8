/*
 * Attaches custom field prototypes to a project, then gives the project its own copy of an empty
 * shared versions bundle. attach chooses prototypes by a per-thread flag: while ignoreThread is in
 * force, only the assignee prototype is used, otherwise auto-attached prototypes. Each chosen
 * prototype's type is asked for the project field. cloneVersionsBundleForProject then picks at
 * most one bundle, and processBundle swaps it for a uniquely named copy. Pair ignoreThread with
 * removeIgnoreThread so the flag does not carry over to later work on the same thread.
 */
package jetbrains.charisma.customfields.plugin

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.fields
import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.predefined.getIssueAffectedVersions
import jetbrains.charisma.customfields.predefined.getIssueAssignee
import jetbrains.charisma.customfields.predefined.getIssueFixVersions
import jetbrains.charisma.persistence.customfields.AutoAttachHandler
import jetbrains.charisma.service.generateUniqueName
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.exclude
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import org.springframework.stereotype.Service

@Service("autoAttachHandler")
class AutoAttachHandlerImpl : AutoAttachHandler {

    /**
     * The starting value comes from AutoAttachHandlerImplIgnoreThreadClosure, so a thread that
     * never called ignoreThread reads that default.
     */
    private val ignoreThread: ThreadLocal<Boolean> = ThreadLocal.withInitial(AutoAttachHandlerImplIgnoreThreadClosure)

    val isIgnoreThread: Boolean
        get() = ignoreThread.get()

    override fun ignoreThread() {
        ignoreThread.set(true)
    }

    override fun removeIgnoreThread() {
        // remove, not set(false), so the next get falls back to the initial supplier.
        ignoreThread.remove()
    }

    override fun attach(project: XdProject) {

        val prototypes = if (isIgnoreThread) {
            // only the assignee field is attached while this thread is ignored
            val defaultFields = listOf(
                getIssueAssignee().prototype
            ).filterNotNull().map { it.entity }
            XdCustomFieldPrototype.all().query(IterableDecorator(defaultFields))
        } else {
            // The exclude step drops prototypes matched from the project's existing fields.
            XdCustomFieldPrototype.filter { it.autoAttached eq true }
                    .exclude(project.fields.mapDistinct(AutoAttachHandlerImplAttachPrototypesClosure2))
        }

        prototypes.asSequence().forEach { it.type.getProjectCustomField(project, it) }
        // Runs after the fields are handled, because it reads the project's affected and fixed
        // versions fields.
        cloneVersionsBundleForProject(project)
    }

    private fun cloneVersionsBundleForProject(project: XdProject) {
        val affectedVersionsField = getIssueAffectedVersions().getProjectField(project)
        val fixVersionsField = getIssueFixVersions().getProjectField(project)

        // Only affected: its bundle; only fixed: its bundle; both sharing one: that bundle; both
        // differing, or neither: null, so nothing is copied.
        val bundle = if (affectedVersionsField == null) {
            fixVersionsField?.bundle
        } else {
            if (fixVersionsField == null || fixVersionsField.bundle == affectedVersionsField.bundle) {
                affectedVersionsField.bundle
            } else {
                null
            }
        }

        processBundle(project, bundle)
    }

    private fun processBundle(project: XdProject, bundle: XdBundle<*>?) {
        // A bundle that has elements stays shared.
        if (bundle != null && bundle.elementsCount == 0) {
            // The candidate name is "<project>: <bundle>", and the check rejects any name an
            // XdBundle already has.
            val bundleCopy = bundle.createCopy(generateUniqueName("${project.name}: ${bundle.name}") { name ->
                XdBundle.filter { it.name eq name }.isEmpty
            })
            bundle.replaceWithCopy(project, bundleCopy)
        }
    }
}
