package com.midabex.newhomebuh.presentation.smslog;

import java.lang.Override;
import moxy.MvpView;
import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

/**
 * What moxy-compiler generates for the @InjectViewState SmsLogPresenter (written by hand, see
 * SmsLogView$$State); Moxy looks it up by this name.
 */
public class SmsLogPresenter$$ViewStateProvider extends ViewStateProvider {
	@Override
	public MvpViewState<? extends MvpView> getViewState() {
		return new SmsLogView$$State();
	}
}
