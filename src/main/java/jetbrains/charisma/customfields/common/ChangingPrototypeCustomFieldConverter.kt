/*
 * Changes a custom field's type by replacing its prototype with a new one of the target type that
 * copies the old settings. Each project field is cloned onto the new prototype and the old one is
 * deleted, then listeners and handlers are told of the swap. Moving issue values happens later in
 * a silent job, using a removed-prototype record of the old field.
 */
package jetbrains.charisma.customfields.common

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldDefaults
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldsUser
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.persistence.XdRemovedCustomFieldPrototype
import jetbrains.charisma.persistence.customfields.userActionJobContainer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.toList

abstract class ChangingPrototypeCustomFieldConverter : RefactoringIssueCustomFieldConverter() {

  private val cloneHandlers: CustomFieldCloneHandlers
    get() = ServiceLocator.getBean("customFieldReplaceHandlers") as CustomFieldCloneHandlers


  /**
   * Order matters: projects are collected before createProjectCustomFields deletes the project
   * fields, listeners and handlers see the old prototype before it is deleted, and flush persists
   * the changes before the job is queued.
   */
  override fun unsafeConvert(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
    // doConvert later moves references from this record, since the prototype itself is gone by
    // then.
    val fromPrototype = XdRemovedCustomFieldPrototype.new(prototype)
    val toPrototype = getNewPrototype(prototype)
    val projects = prototype.instances.mapDistinct(XdProjectCustomField::project).toList()
    createProjectCustomFields(prototype, toPrototype)

    getCustomFieldPrototypeReplaceListeners().listeners.forEach { it.replace(prototype, toPrototype) }
    cloneHandlers.multiProjectHandlers.forEach { it.handleReplace(prototype, toPrototype, projects) }

    prototype.delete()
    flush()

    // Issue values are moved outside this call, in a job tied to the new prototype's entity and
    // run on behalf of the custom fields system user.
    userActionJobContainer.getOrCreateSilentTransactionalJobOnBehalfOf(
        XdCustomFieldsUser.get().entity,
        Runnable {
          doConvert(fromPrototype, toPrototype)
        },
        "Convert type",
        toPrototype.entity)

    return toPrototype
  }

  private fun doConvert(fromPrototype: XdAbstractCustomFieldPrototype, toPrototype: XdCustomFieldPrototype) {
    transactional {
      moveRefs(fromPrototype, toPrototype)
    }
  }

  private fun getNewPrototype(prototype: XdCustomFieldPrototype): XdCustomFieldPrototype {
    return XdCustomFieldPrototype.new(prototype.name, to) {
      aliases = prototype.aliases
      autoAttached = prototype.autoAttached
      defaultVisibility = prototype.defaultVisibility
      getNewDefaults(prototype.defaults)?.let {
        defaults = it
      }
      ordinal = prototype.ordinal
      localizedName = prototype.localizedName
    }
  }

  /**
   * This default hands the defaults through unchanged; returning null leaves the new prototype's
   * defaults unassigned.
   */
  protected open fun getNewDefaults(defaults: XdCustomFieldDefaults?): XdCustomFieldDefaults? {
    return defaults
  }

  private fun createProjectCustomFields(fromPrototype: XdCustomFieldPrototype,
                                        toPrototype: XdCustomFieldPrototype) {
    fromPrototype.instances.asIterable().forEach { fromProjectField ->
      val toProjectField = createProjectField(fromProjectField, toPrototype)
      cloneHandlers.handlers.forEach { it.processReplace(fromProjectField, toProjectField) }
      fromProjectField.delete()
    }
  }

  private fun createProjectField(instance: XdProjectCustomField, toPrototype: XdCustomFieldPrototype): XdProjectCustomField {
    return instance.clone(toPrototype)
  }

  /**
   * After the base conversion, the old field's value on the issue is set to null.
   */
  override fun convertIssue(issue: XdIssue, fromPrototype: XdAbstractCustomFieldPrototype, toProjectField: XdProjectCustomField) {
    super.convertIssue(issue, fromPrototype, toProjectField)
    fromPrototype.type.setValue(issue.entity, fromPrototype.entity, null)
  }
}
