// Stand-in for the host's query-language values (jetbrains.charisma.parser.filter): the nodes of the category
// tree (field names): a field under one of its aliases, readable and/or writable in given projects.
package jetbrains.charisma.parser.filter

import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdProject

interface FieldNode {
    val field: IField
}

interface ReadableFieldNode : FieldNode {
    fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean
}

interface WriteableFieldNode : FieldNode {
    fun isWriteAccessibleInProjects(context: IContext): Boolean
}

open class BaseFieldNode(override val field: IField, val alias: FieldAlias) : FieldNode {
    override fun toString() = alias.alias
}
