/*
 * Keeps one shared instance, returned by c(), that holds an eagerly built a and a lazily built
 * b_2; e() forwards a configuration to that b_2.
 */
package com.yandex.metrica.g.d

class f_2 {

    /**
     * Synchronized lazy, so concurrent b() calls build a single b_2.
     */
    private val c: Lazy<b_2> = lazy { b_2() }

    private val d = com.yandex.metrica.g.d.a()

    companion object {

        @Volatile
        private var a = f_2()

        @JvmStatic
        fun c() = a
    }

    fun a(): com.yandex.metrica.g.d.a = d

    fun b(): b_2 = c.value

    fun d() {
        d.a()
    }

    fun e(configuration: UtilityServiceConfiguration) {
        b().c(configuration)
    }

}
