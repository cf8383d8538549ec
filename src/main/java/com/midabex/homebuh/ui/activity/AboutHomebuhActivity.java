/*
 * Shows the About screen with the app version, edition text, licence, trial or subscription
 * status, and buttons for feedback, premium purchase and activation. initAfterLogin inflates the
 * layout, loads PackageInfo and finds the views. onResume then rebuilds the version label on every
 * return, choosing its text by AppUtils.getTrialMode, so a later matching branch overwrites an
 * earlier one. In modes 6 and 8, when only isPremium holds, it asks a billing service for the
 * subscription expiry asynchronously and appends it to the label when the answer arrives. A
 * RESULT_OK from PremiumActivity closes the screen.
 */
package com.midabex.homebuh.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.midabex.homebuh.HBApp;
import com.midabex.homebuh.ResourceIds;
import com.midabex.homebuh.ResourceIds2;
import com.midabex.homebuh.StringIds;
import com.midabex.homebuh.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import ru.jalnotro.sdk.api.SdkApiClient;
import ru.jalnotro.sdk.api.SdkApiClientCallback;
import ru.jalnotro.sdk.api.SdkApiClientDispatcher;
import ru.jalnotro.sdk.model.MarketProductsFilter;
import ru.jalnotro.sdk.model.MarketSubscription;
import ru.jalnotro.sdk.model.SdkRequestResult;

public class AboutHomebuhActivity extends BaseActivity
{

	/**
	 * Null until initAfterLogin, and it stays null if the package lookup fails.
	 */
	PackageInfo packageInfo;
	private TextView lblVersion;
	private Button btnPremium;
	private Button btnFeedback;
	private Button btnActivate;
	/**
	 * Simple class name, used as the log tag when the SDK client reports an error.
	 */
	private final String tag = this.getClass().getSimpleName();

	public AboutHomebuhActivity()
	{
		packageInfo = null;
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void initAfterLogin(Bundle savedInstanceState)
	{
		setContentView(ResourceIds2.aboutLayout);
		super.initAfterLogin(savedInstanceState);
		((HBApp) getApplicationContext()).reportScreenEvent(this.getClass().getSimpleName());
		setTitle(StringIds.aboutTitle);
		PackageManager manager = this.getPackageManager();
		try
		{
			packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		lblVersion = (TextView )findViewById(ResourceIds.versionText);
		btnActivate = findViewById(ResourceIds.activateButton);
		btnPremium = findViewById(ResourceIds.premiumButton);
		btnFeedback = findViewById(ResourceIds.feedbackButton);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AppUtils.maxItems is the request code that openPremium starts with, so only an OK result
		// from PremiumActivity finishes this screen; other results leave it open.
		if (requestCode == AppUtils.maxItems && resultCode == RESULT_OK) {
			finish();
		}
	}

	private void openPremium(View view)
	{
		Intent intent = new Intent(this, PremiumActivity.class);
		startActivityForResult(intent, AppUtils.maxItems);
	}

	private void openActivation(View view)
	{
		Intent intent = new Intent(this, ActivateHomebuh.class);
		startActivity(intent);
	}
	/**
	 * Appends to the label's current text instead of rebuilding it: "Version 1.0" becomes that
	 * text, a blank line, the expiry label and the date in the medium date format, and each
	 * further call appends again.
	 */
	private String buildVersionText(Date dtExpire){
		String s =
				lblVersion.getText().toString() + "\n\n"
						+
						getString(StringIds.subscriptionExpiresLabel) + "\n " +
						DateFormat.getMediumDateFormat(AboutHomebuhActivity.this).format(dtExpire);
		return s;
	}

	private void sendFeedback(View button)
	{
		String subject = getText(StringIds.feedbackSubject).toString();
		// The run of newlines leaves room for the user's message above the separator, with the
		// edition, version, device and Android details below it.
		String body = getText(StringIds.feedbackBody).toString() + "\n\n\n\n\n\n\n\n";
		body += "----------------------------------------" + "\n";
		// The edition name follows the same trial modes 6 to 8 that onResume uses to switch the
		// edition title.
		body += getText((AppUtils.getTrialMode(this)==6
				|| AppUtils.getTrialMode(this)==7
				|| AppUtils.getTrialMode(this)==8)
				?
				StringIds.storeEditionName
				:
				StringIds.editionName) + " " + packageInfo.versionName + "\n";
		body += AppUtils.getDeviceName() + "\n";
		body += AppUtils.getAndroidVersionInfo();
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setData(Uri.parse("mailto:")); // only email apps should handle this
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]
				{ "feedback@mail.example" });
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		startActivity(Intent.createChooser(intent, getText(StringIds.feedbackChooserTitle)));
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onResume()
	{
		super.onResume();
		// Falls back to an empty string when packageInfo or its versionName is null, for this
		// first label.
		String  sVersionName = packageInfo == null   ? ""   :  (packageInfo.versionName  == null ? ""   :  packageInfo.versionName   )  ;
		lblVersion.setText(getText(StringIds.versionLabel) + " " + sVersionName);


		// Modes 6 to 8 swap in the store edition title and about text before the status branches
		// run.
		if(AppUtils.getTrialMode(this)==6
				|| AppUtils.getTrialMode(this)==7
				|| AppUtils.getTrialMode(this)==8)
		{
			((TextView)findViewById(ResourceIds.editionTitle)).setText(StringIds.storeEditionName);
			((TextView)findViewById(ResourceIds.aboutText)).setText(StringIds.storeAboutText);
		}


		btnFeedback.setOnClickListener(view -> {
			sendFeedback( view);
		});
		((TextView)findViewById(ResourceIds.aboutText)).setMovementMethod(LinkMovementMethod.getInstance());
		// In trial mode 4 the expiry is AppUtils.firstDate plus a fixed millisecond offset, shown
		// after the version in the locale's short date format.
		if (AppUtils.getTrialMode(this) == 4)
		{
			AppUtils.checkSamsungTrial(this);
			Date dtExpire = new Date(AppUtils.firstDate.getTime() + 8121600000L);
			lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.trialExpiresFormat), DateFormat.getDateFormat(
					AboutHomebuhActivity.this).format(dtExpire)));
		}
		// Modes 5 and 2 share the same logic. A passing licence check shows
		// AppUtils.expiryDateText when daysRemaining is zero or more, and the plain licensed text
		// when it is negative. A failing check calls TrialActivity.checkTrial before trialDaysLeft
		// is read for the days-left text.
		if (AppUtils.getTrialMode(this) == 5)
		{
			if (AppUtils.checkLicenseWithDialog(false, this))
			{
				if (AppUtils.daysRemaining >= 0)
				{
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.licensedUntilFormat), AppUtils.expiryDateText));
				}
				else
				{
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + getString(StringIds.licensedText));
				}
			}
			else
			{
				TrialActivity.checkTrial(this);
				lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.trialDaysLeftFormat), TrialActivity.trialDaysLeft));
			}
		}
		if (AppUtils.getTrialMode(this) == 2)
		{
			if (AppUtils.checkLicenseWithDialog(false, this))
			{
				if (AppUtils.daysRemaining >= 0)
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.licensedUntilFormat), AppUtils.expiryDateText));
				else
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + getString(StringIds.licensedText));
			} else
			{
				TrialActivity.checkTrial(this);
				lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.trialDaysLeftFormat), TrialActivity.trialDaysLeft));
			}
		}
		Log.d("debug", "premuim in onResume " + (((HBApp) getApplication()).isPremium() || ((HBApp) getApplication()).isPremiumForever()));
		if(AppUtils.getTrialMode(this)==6
				|| AppUtils.getTrialMode(this)==7
				|| AppUtils.getTrialMode(this)==8) {
			// A valid licence hides both buttons and shows either the expiry text or, when
			// daysRemaining is negative, the premium-active text; this replaces any label set by
			// the branches above.
			if (AppUtils.validateLicense((HBApp) getApplication())){
				if (AppUtils.daysRemaining>=0) {
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + String.format(getString(StringIds.licensedUntilFormat), AppUtils.expiryDateText));
				}
				else{
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + getString(StringIds.premiumActiveText));
				}
				btnPremium.setVisibility(View.GONE);
				btnActivate.setVisibility(View.GONE);
			} else {
				// Otherwise, when isPremiumForever holds, both buttons are also hidden and the
				// label shows the premium-active text.
				if (((HBApp)getApplication()).isPremiumForever()) {
					btnPremium.setVisibility(View.GONE);
					btnActivate.setVisibility(View.GONE);
					lblVersion.setText(getText(StringIds.versionLabel) + " " + packageInfo.versionName + "\n\n" + getString(StringIds.premiumActiveText));
				}else if (((HBApp)getApplication()).isPremium()) {
					btnPremium.setVisibility(View.VISIBLE);
					btnActivate.setVisibility(View.VISIBLE);
					String s = getText(StringIds.storeEditionName) + "\n" + getText(StringIds.premiumActiveText);
					((TextView) findViewById(ResourceIds.editionTitle)).setText(s);
					if (AppUtils.getTrialMode(this) == 6) {


					// The purchases-updated listener does nothing; this client is only used to
					// read existing subscriptions once.
					final com.android.billingclient.api.BillingClient mBillingHelper = com.android.billingclient.api.BillingClient.newBuilder(this).enablePendingPurchases().setListener((updateResult, purchases) -> {
					}).build();
					mBillingHelper.startConnection(new BillingClientStateListener() {
						@Override
						public void onBillingSetupFinished(BillingResult billingResult) {
							// Response code 0 is the billing library's OK code; any other result
							// leaves the label unchanged.
							if (billingResult.getResponseCode() == 0) {
								Purchase.PurchasesResult geekycodes = mBillingHelper.queryPurchases("subs");
								if (geekycodes.getPurchasesList() != null) {
									for (Purchase product : geekycodes.getPurchasesList()) {

										// Each entry's date is moved forward one month or one year
										// according to its product id, and only when getPurchaseState()
										// returns 1. Other ids keep the date unchanged.
										Date dtExpire = new Date(product.getPurchaseTime());
										// Calendar.add clamps the day of the month, so a purchase
										// on the 31st plus one month ends on the last day of a
										// shorter month.
										Calendar c = Calendar.getInstance();
										c.setTime(dtExpire);
										if ((product.getSkus().contains("hbl.auto.1months149") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1months99") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1months") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1months190") && product.getPurchaseState()==1))
											c.add(Calendar.MONTH, 1);
										else if ((product.getSkus().contains("hbl.auto.1year799") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1year475") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1year") && product.getPurchaseState()==1) ||
												(product.getSkus().contains("hbl.auto.1year790") && product.getPurchaseState()==1))
											c.add(Calendar.YEAR, 1);
										dtExpire = c.getTime();
										// Runs once per purchase, and buildVersionText appends
										// each time, so several subscriptions stack several expiry
										// lines.
										lblVersion.setText(buildVersionText(dtExpire));
									}
									mBillingHelper.endConnection();
								}
							}
						}
						@Override
						public void onBillingServiceDisconnected() {
							// A lost connection is only logged; nothing retries or updates the
							// label.
							Log.d("HomeBuh","Problem setting up In-app Billing");
						}
					});

					} else if (AppUtils.getTrialMode(this)==8){
						// Mode 8 hides the premium button and asks the SDK dispatcher for a
						// client; the lookup itself runs in the callbacks below.
						btnPremium.setVisibility(View.GONE);
						   SdkApiClientDispatcher.Companion.get().requestClient(
						   new SdkApiClientCallback()
						   {
								// Only a Success result is read. Its value is cast to a
								// MarketSubscription array, and each entry with one of the two
								// requested ids and a non-null active-until date appends that date
								// to the label. The method returns null to satisfy the
								// Unit-returning callback.
								private Unit handleSubscriptionResult(SdkRequestResult result){
									if (result instanceof  SdkRequestResult.Success){
										MarketSubscription[] sl = (MarketSubscription[])((SdkRequestResult.Success) result).getValue();
										for (MarketSubscription s : sl){
											switch (s.getId()) {
												case "hbl.auto.1months190":
													if (s.getActiveUntil() != null){
														lblVersion.setText(buildVersionText(s.getActiveUntil()));
													}

													break;
												case "hbl.auto.1year790":
													if (s.getActiveUntil() != null){
														lblVersion.setText(buildVersionText(s.getActiveUntil()));
													}

													break;
											}
										}
									}

								   return null;
								}
									@Override
									public void success(SdkApiClient client) {
										// The filter asks for exactly the two ids that the switch
										// in handleSubscriptionResult handles.
										final List<String> inappProductIds = new ArrayList<>();
										inappProductIds.add("hbl.auto.1months190");
										inappProductIds.add("hbl.auto.1year790");
										client.getSubscriptionsAsync(new MarketProductsFilter(inappProductIds), result -> handleSubscriptionResult(result));
									}

								@Override
								public void error(Throwable e) {
									Log.e(tag, e.getLocalizedMessage());
								}

								@Override
								public void connectInProgress() {

								}
                            }

					);

					}
				}
			}
			// These handlers are attached only within the modes 6 to 8 branch; in other modes
			// these two buttons get no click handler here.
			btnPremium.setOnClickListener(view -> {
				openPremium(view);
			});
			btnActivate.setOnClickListener(view -> {
				openActivation(view);
			});


			((TextView) findViewById(ResourceIds.websiteText)).setMovementMethod(LinkMovementMethod.getInstance());
			((TextView) findViewById(ResourceIds.helpWebsiteText)).setMovementMethod(LinkMovementMethod.getInstance());
		}
	}
}
