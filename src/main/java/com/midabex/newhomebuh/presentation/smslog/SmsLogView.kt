/*
 * Defines the single command the presenter sends to the screen. Under AddToEndStrategy, Moxy
 * queues every event and replays it to a re-attached view.
 */
package com.midabex.newhomebuh.presentation.smslog

import moxy.MvpView
import moxy.viewstate.strategy.AddToEndStrategy
import moxy.viewstate.strategy.StateStrategyType

// View contract: events sent via viewState.handleEvent(SmsLogEvent)
@StateStrategyType(value = AddToEndStrategy::class)
interface SmsLogView : MvpView {

    fun handleEvent(event: SmsLogEvent)

}
