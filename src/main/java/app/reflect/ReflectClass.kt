package app.reflect

import kotlin.reflect.KClass

/**
 * Primitive classes map to their boxed wrapper, e.g. int gives java.lang.Integer. Other classes
 * are returned unchanged.
 */
fun <T : Any> KClass<T>.getJavaClass(): Class<T> {
    val clazz = this.java
    if (!clazz.isPrimitive) {
        return clazz
    }
    return when (clazz.name) {
        "int" -> Int::class.javaObjectType
        "boolean" -> Boolean::class.javaObjectType
        "char" -> Char::class.javaObjectType
        "long" -> Long::class.javaObjectType
        "float" -> Float::class.javaObjectType
        "void" -> Void::class.javaObjectType
        "short" -> Short::class.javaObjectType
        "double" -> Double::class.javaObjectType
        "byte" -> Byte::class.javaObjectType
        else -> clazz
    } as Class<T>
}
