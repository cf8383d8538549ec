package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketSubscription

/**
 * Интерфейс для обработки успешной загрузки информации о подписках.
 */
interface SubscriptionsLoadedListener {

    /**
     * Вызывается после успешной загрузки подписок.
     *
     * @param subscriptions загруженные подписки
     */
    fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>)
}
