/*
 * A base for companion objects that lazily create one instance from a single constructor argument;
 * only the first call's argument is used, and later arguments are ignored.
 */
package com.meldera.quiz.other

open class SingletonHolder<out T : Any, in A>(constructor: (A) -> T) {
    private val creator: (A) -> T = constructor
    @Volatile private var instance: T? = null

    fun getInstance(arg: A): T {
        val i = instance
        if (i != null) {
            return i
        }

        // The volatile read above skips the lock once an instance exists. This second check inside
        // the lock stops two racing threads from both constructing one.
        return synchronized(this) {
            val i2 = instance
            if (i2 != null) {
                i2
            } else {
                val created = creator(arg)
                instance = created
                created
            }
        }
    }
}
