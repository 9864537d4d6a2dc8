// Stand-in for the host's query parser API (jetbrains.youtrack.parser.api): keys that name the dictionaries
// (prefix trees) of the query language; T is the type of the values in the tree.
package jetbrains.youtrack.parser.api

interface PrefixIterableKey<T>

interface PrefixIterableKeyKt<T> : PrefixIterableKey<T>

/** Key of a tree one can write to; P is the type of the values the tree is written with. */
interface PrefixCollectionKey<T, P> : PrefixIterableKey<T>

/** Key of a tree whose values are told apart by identity. */
interface IdentityPrefixCollectionKey<T> : PrefixCollectionKey<T, T>
