// Stand-in for the uni-app runtime's array type (the host program, which no registry serves).
package io.dcloud.uts

open class UTSArray<E>(vararg items: E) : ArrayList<E>(items.asList()) {
    fun toKotlinList(): List<E> = toList()
}
