// Stand-in for com.yandex.metrica.g.d.a, a shrunk-name class of the Yandex AppMetrica analytics SDK
// (not served by Maven Central) that the in-tree locator f_2 creates, hands out from a() and
// triggers from d(). It only records that it was triggered.
package com.yandex.metrica.g.d

class a {

    @Volatile
    private var triggered = false

    fun a() {
        triggered = true
    }
}
