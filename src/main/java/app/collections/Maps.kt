package app.collections

fun <K, V> mapOf(vararg pairs: Pair<K, V>): HashMap<K, V> = HashMap<K, V>(calculateCapacity(pairs.size)).apply { putPairs(pairs) }

fun <K, V> emptyMap(): Map<K, V> = EmptyMap as Map<K, V>

private val EmptyMap: Map<Any?, Nothing> = kotlin.collections.emptyMap()

fun <K, V> MutableMap<in K, in V>.putPairs(pairs : Array<out Pair<K, V>>) {
    pairs.forEach { put(it.first, it.second) }
}

/**
 * Sizes the table about a third above the expected count, e.g. 6 gives 8. Large sizes saturate at
 * Int.MAX_VALUE.
 */
fun calculateCapacity(expectedSize: Int): Int {
    if (expectedSize < 3) {
        return expectedSize + 1
    }
    if (expectedSize < Int.MAX_VALUE / 2 + 1) {
        return expectedSize + expectedSize / 3
    }
    return Int.MAX_VALUE
}
