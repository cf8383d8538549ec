// Stand-in for com.yandex.metrica.g.d.b_2, a shrunk-name class of the Yandex AppMetrica analytics
// SDK (not served by Maven Central) that the in-tree locator f_2 creates lazily and passes each
// UtilityServiceConfiguration to. It only keeps the latest configuration.
package com.yandex.metrica.g.d

class b_2 {

    @Volatile
    private var configuration = UtilityServiceConfiguration()

    fun c(configuration: UtilityServiceConfiguration) {
        this.configuration = configuration
    }
}
