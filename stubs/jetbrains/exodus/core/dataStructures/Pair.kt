// Stand-in for the persistence library (jetbrains.exodus.core.dataStructures): a plain pair for Java callers.
package jetbrains.exodus.core.dataStructures

open class Pair<F, S>(val first: F, val second: S)
