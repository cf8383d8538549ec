package com.midabex.newhomebuh.presentation.smslog;

import java.lang.Override;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndStrategy;

/**
 * What moxy-compiler generates for SmsLogView (written by hand: the processor cannot run in this
 * Maven build, its javac does not see the AAR classes). Each event is kept and replayed to a view
 * that attaches later, as @StateStrategyType(AddToEndStrategy) asks.
 */
public class SmsLogView$$State extends MvpViewState<SmsLogView> implements SmsLogView {
	@Override
	public void handleEvent(SmsLogEvent event) {
		HandleEventCommand handleEventCommand = new HandleEventCommand(event);
		this.viewCommands.beforeApply(handleEventCommand);

		if (hasNotView()) {
			return;
		}

		for (SmsLogView view : this.views) {
			view.handleEvent(event);
		}

		this.viewCommands.afterApply(handleEventCommand);
	}

	public class HandleEventCommand extends ViewCommand<SmsLogView> {
		public final SmsLogEvent event;

		HandleEventCommand(SmsLogEvent event) {
			super("handleEvent", AddToEndStrategy.class);

			this.event = event;
		}

		@Override
		public void apply(SmsLogView mvpView) {
			mvpView.handleEvent(event);
		}
	}
}
