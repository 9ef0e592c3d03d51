package com.zaltazo.ikaraoke

/**
 * Calls a data class's copy as Kotlin's default-argument copy does: `values` holds the fields in
 * declaration order, then one Int mask for every 32 fields. A set mask bit keeps the current value
 * of that field (its placeholder value is ignored); fields past the given values are kept too.
 */
internal fun <T : Any> maskedCopy(target: T, values: Array<out Any?>): T {
    val copy = target.javaClass.methods.first { it.name == "copy\$default" }
    val types = copy.parameterTypes
    val maskCount = types.size - 2 - target.javaClass.methods.count { it.name.matches(Regex("component\\d+")) }
    val fieldCount = types.size - 2 - maskCount
    val given = values.size - maskCount
    val masks = IntArray(maskCount) { values[given + it] as Int }
    val args = arrayOfNulls<Any?>(types.size)
    args[0] = target
    for (i in 0 until fieldCount) {
        val kept = i >= given || masks[i / 32] and (1 shl (i % 32)) != 0
        if (i >= given) masks[i / 32] = masks[i / 32] or (1 shl (i % 32))
        val type = types[i + 1]
        args[i + 1] = if (kept && type.isPrimitive) java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0)
        else if (kept) null else values[i]
    }
    for (m in 0 until maskCount) args[1 + fieldCount + m] = masks[m]
    @Suppress("UNCHECKED_CAST")
    return copy.invoke(null, *args) as T
}
