package jetbrains.charisma.customfields.simple.common

/** The largest value a simple field of a numeric value class can hold, by value class. */
internal val MAX: Map<Class<*>, Double> = mapOf(
        java.lang.Integer.TYPE to Int.MAX_VALUE.toDouble(),
        java.lang.Integer::class.java to Int.MAX_VALUE.toDouble(),
        java.lang.Float.TYPE to Float.MAX_VALUE.toDouble(),
        java.lang.Float::class.java to Float.MAX_VALUE.toDouble()
)
