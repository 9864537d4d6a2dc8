// Stand-in for the persistence library (jetbrains.exodus.query.metadata): the runtime association registry.
package jetbrains.exodus.query.metadata

enum class AssociationEndCardinality {
    _0_1, _1, _0_n, _1_n;

    fun isMultiple() = this == _0_n || this == _1_n
}

enum class AssociationType { Directed, Undirected, Aggregation }

class AssociationEndMetaData(val name: String, val oppositeEntityType: String, val cardinality: AssociationEndCardinality,
                             val type: AssociationType, val oppositeEndName: String?)

class EntityMetaData(val type: String, private val ends: Map<String, AssociationEndMetaData>) {
    fun getAssociationEndMetaData(name: String): AssociationEndMetaData? = ends[name]
}

interface ModelMetaData {
    fun getEntityMetaData(entityType: String): EntityMetaData?
    fun removeAssociation(entityName: String, associationName: String)
}

/** Association ends keyed by (source type, end name). */
open class ModelMetaDataImpl : ModelMetaData {
    private val ends = LinkedHashMap<String, LinkedHashMap<String, AssociationEndMetaData>>()

    fun end(type: String, name: String): AssociationEndMetaData? = ends[type]?.get(name)

    /**
     * Any entity type gets metadata here, and a type that was never registered gets one with no
     * association ends; the library's implementation gives null for a type it does not know.
     */
    override fun getEntityMetaData(entityType: String) = EntityMetaData(entityType, ends[entityType] ?: emptyMap())

    fun hasAssociation(sourceType: String, targetType: String, name: String) = end(sourceType, name)?.oppositeEntityType == targetType

    override fun removeAssociation(entityName: String, associationName: String) {
        ends[entityName]?.remove(associationName)
    }

    /** The flags (cascade, clear, target cascade, target clear) are accepted and not used. */
    fun addAssociation(sourceType: String, targetType: String, type: AssociationType,
                       sourceName: String, sourceCardinality: AssociationEndCardinality, s1: Boolean, s2: Boolean, s3: Boolean, s4: Boolean,
                       targetName: String?, targetCardinality: AssociationEndCardinality?, t1: Boolean, t2: Boolean, t3: Boolean, t4: Boolean) {
        ends.getOrPut(sourceType) { LinkedHashMap() }[sourceName] =
            AssociationEndMetaData(sourceName, targetType, sourceCardinality, type, targetName.takeIf { type != AssociationType.Directed })
        if (type != AssociationType.Directed && targetName != null && targetCardinality != null) {
            ends.getOrPut(targetType) { LinkedHashMap() }[targetName] = AssociationEndMetaData(targetName, sourceType, targetCardinality, type, sourceName)
        }
    }
}
