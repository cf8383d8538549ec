/*
 * Adapts a lambda to ListenerDisposer; every disposeListener call runs it.
 */
package ru.jalnotro.sdk.api

class FunctionListenerDisposer(
    private val action: () -> Unit
) : ListenerDisposer {
    override fun disposeListener() {
        action.invoke()
    }
}
