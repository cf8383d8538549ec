/*
 * Tells the presenter library how to fill SmsLogActivity's presenter field: getPresenterFields
 * lists one field binder, which creates a SmsLogPresenter on request and assigns it to the
 * activity's mPresenter.
 */
package com.midabex.newhomebuh.presentation.smslog;

import java.lang.Override;
import java.util.ArrayList;
import java.util.List;
import moxy.MvpPresenter;
import moxy.PresenterBinder;
import moxy.presenter.PresenterField;

/**
 * What moxy-compiler generates for SmsLogActivity's @InjectPresenter field (written by hand, see
 * SmsLogView$$State); MvpDelegate looks it up by this name.
 */
public class SmsLogActivity$$PresentersBinder extends PresenterBinder<SmsLogActivity> {
	@Override
	public List<PresenterField<? super SmsLogActivity>> getPresenterFields() {
		List<PresenterField<? super SmsLogActivity>> presenters = new ArrayList<>(1);
		presenters.add(new MPresenterBinder());
		return presenters;
	}

	public class MPresenterBinder extends PresenterField<SmsLogActivity> {
		public MPresenterBinder() {
			super("mPresenter", null, SmsLogPresenter.class);
		}

		@Override
		public void bind(SmsLogActivity target, MvpPresenter presenter) {
			// The cast relies on the presenter being a SmsLogPresenter, as providePresenter below
			// builds.
			target.mPresenter = (SmsLogPresenter) presenter;
		}

		@Override
		public MvpPresenter<?> providePresenter(SmsLogActivity delegated) {
			// The activity argument is unused; each call builds a fresh presenter.
			return new SmsLogPresenter();
		}
	}
}
