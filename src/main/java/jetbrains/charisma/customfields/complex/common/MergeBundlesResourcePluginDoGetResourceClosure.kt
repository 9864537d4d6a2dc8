/*
 * Applies a bundle merge request. It checks that both bundles and their ids are given, resolves
 * them to stored bundles and checks update access on each. It then rejects bundles of different
 * entity types, merges source into target, and returns a new job that holds only the merged
 * target.
 */
package jetbrains.charisma.customfields.complex.common

import jetbrains.charisma.customfields.persistence.fields.XdBundle
import jetbrains.charisma.customfields.rest.Bundle
import jetbrains.gap.resource.components.EditComponent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.exception.require

import kotlin.reflect.KClass

class MergeBundlesResourcePluginDoGetResourceClosure internal constructor() : EditComponent<MergeBundlesJob> {
    override fun getBaseType(): KClass<out MergeBundlesJob> {
        return MergeBundlesJob::class
    }

    /**
     * Left empty; access is checked on each resolved bundle inside doApply instead.
     */
    override fun assertUpdateAccess() {
    }

    override fun doApply(entity: MergeBundlesJob): MergeBundlesJob {
        require(entity, MergeBundlesJob::source)
        require(entity, MergeBundlesJob::target)
        // The id checks run before find, so each bundle has an id to look up.
        require(entity.source!!, Bundle::id)
        require(entity.target, Bundle::id)
        val bSource = entity.source!!.find()
        val bTarget = entity.target.find()
        bSource.assertUpdateAccess()
        bTarget.assertUpdateAccess()
        // Merging is allowed only between bundles whose stored entities share a type; otherwise a
        // localized bad request names both types.
        if (bSource.entity.type != bTarget.entity.type) {
            throw LocalizedBadRequestException("MergeBundles.cant_merge_with", bSource.entity.type, bTarget.entity.type)
        }
        val merged: XdBundle<*> = bSource.xdEntity.mergeTo(bTarget.xdEntity)
        // the source bundle is merged away, only the target remains
        val result = MergeBundlesJob()
        result.source = null
        // Wraps the merged stored entity in the same wrapper class as the resolved target bundle.
        result.target = XodusDatabase.wrap(bTarget.javaClass, merged.entity)
        return result
    }
}
