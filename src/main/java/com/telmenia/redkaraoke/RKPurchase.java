/*
 * Wraps in-app billing for the subscription purchase. The constructor builds a billing service and
 * an inner observer registered with ResponseHandler, and the observer's callbacks update the
 * shared flags and react to purchases. bServiceRunning reflects the synchronous support check,
 * while bBillingSupported is set only by onBillingSupported, so performPurchase works only after
 * that callback reports true. A completed purchase notifies the server, marks the user as VIP and
 * is tracked; release undoes the registration.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;

import com.telmenia.billing.BillingService;
import com.telmenia.billing.Consts;
import com.telmenia.billing.PurchaseObserver;
import com.telmenia.billing.ResponseHandler;
import com.telmenia.common.common;
import com.telmenia.helpers.Alerter;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.RedKaraokeInterface;

// This class encapsulates all the purchase scenarios
public class RKPurchase {
	// Definitions
	private Handler mHandler;
	/**
	 * Inner class, so its callbacks write bBillingSupported and read pParentActivity directly.
	 */
	private RedKaraokePurchaseObserver mRedKaraokePurchaseObserver;
	private BillingService mBillingService;
	/**
	 * True only when checkBillingSupported succeeded in the constructor; release sets it back to
	 * false.
	 */
	boolean bServiceRunning = false;
	/**
	 * Stays false until onBillingSupported reports true, and guards performPurchase.
	 */
	boolean bBillingSupported = false;
	Activity pParentActivity;

	// Constructor
	public RKPurchase(Activity parent) {
		pParentActivity = parent;
		// Indeterminate, non-cancelable dialog; it is dismissed after the try block, so an
		// exception during setup does not leave it open.
		ProgressDialog progressDialog = ProgressDialog.show(pParentActivity,
				"Red Karaoke",
				"Purchasing setup", true, false);

		try {
			// A Handler built with no arguments binds to the calling thread's Looper, so the
			// constructor must run on a thread that has one, such as the UI thread.
			mHandler = new Handler();
			AppLog.info("RKPurchase", "Creating Purchase Observer");
			mRedKaraokePurchaseObserver = new RedKaraokePurchaseObserver(
					mHandler, parent);
			AppLog.info("RKPurchase", "Creating Billing Service");
			mBillingService = new BillingService();
			AppLog.info("RKPurchase", "Setting Context Activity to Parent");
			mBillingService.setContext(parent);
			AppLog.info("RKPurchase", "Registering ResponseHandler");
			ResponseHandler.register(mRedKaraokePurchaseObserver);
			// Only a true return marks the service running; a false one alerts the user and leaves
			// bServiceRunning false.
			if (!mBillingService.checkBillingSupported()) {
				AppLog.info("RKPurchase", "No billing supported");
				Alerter.ShowAlert(parent, R.string.subscription,
						R.string.purchasingnotavailable);
			} else {
				AppLog.info("RKPurchase", "Purchasing Service running successfully");
				bServiceRunning = true;
			}
		} catch (Exception e) {
			// Any exception during setup shows the same alert as unsupported billing and leaves
			// bServiceRunning false.
			Alerter.ShowAlert(parent, R.string.subscription,
					R.string.purchasingnotavailable);
		}
		progressDialog.dismiss();
	}

	// Returns the current status of the service
	public boolean isServiceRunning() {
		return bServiceRunning;
	}

	// Should be called before destroying the derived activity
	public void release() {
		// Failures during teardown are only logged, so release never throws.
		try {
			ResponseHandler.unregister(mRedKaraokePurchaseObserver);
			bServiceRunning = false;
			if (mBillingService != null)
				mBillingService.unbind();
		} catch (Exception e) {
			AppLog.logError("RKPurchase.release", e.getMessage());
		}
	}

	// Subscription Product Purchase
	public boolean performPurchase(String product) {
		boolean bRet = false;
		// Refuses without calling the billing service until onBillingSupported has reported true.
		if (!bBillingSupported) {
			AppLog.info("RKPurchase",
					"Cannor perform purchase as bBillingSupported is false");
		} else {
			if (!mBillingService.requestPurchase(product, null)) {
				Alerter.ShowAlert(pParentActivity, R.string.subscription,
						R.string.purchasingnotavailable);
			} else {
				bRet = true;
			}
		}
		return bRet;
	}

	// OBSERVER Definition
	private class RedKaraokePurchaseObserver extends PurchaseObserver {
		public RedKaraokePurchaseObserver(Handler handler, Activity act) {
			super(act, handler);
		}

		// ON BILLING SUPPORTED
		@Override
		public void onBillingSupported(boolean bSupported) {
			// A false answer also clears the flag, so later performPurchase calls are refused.
			if (bSupported) {
				AppLog.info("RKPurchase", "Billing supported");
				bBillingSupported = true;
			} else {
				AppLog.info("RKPurchase", "Billing not supported");
				bBillingSupported = false;
				Alerter.ShowAlert(pParentActivity, R.string.subscription,
						R.string.billingnotsupported);
			}
		}

		// ON PURCHASE STATE CHANGE
		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, String orderId, int quantity,
				long purchaseTime, String developerPayload) {

			if (developerPayload == null) {
				AppLog.info("RKPurchase", "Item Id:" + itemId
						+ "// Purchase state:" + purchaseState.toString());
			} else {
				AppLog.info("RKPurchase", "Item Id:" + itemId
						+ "// Purchase state:" + purchaseState.toString());
			}

			// Only the PURCHASED state acts; every state is logged above.
			if (purchaseState == Consts.PurchaseState.PURCHASED) {
				AppLog.info("RKPurchase", "ORDER ID=" + orderId);
				// Notify the server and the user
				RedKaraokeInterface pInterface = new RedKaraokeInterface();
				// User ID, currency and amount come from the global common fields, not from this
				// callback, so they must hold this purchase's values when it runs.
				pInterface.notifyPurchaseToServer(common.g_strUserID, orderId,
						itemId, common.g_strPurchaseCurrency,
						common.g_dblPurchaseAmount);
				Alerter.ShowAlert(pParentActivity, R.string.subscription,
						R.string.successfulpurchase);
				// The group switches to VIP without checking the notify call's result.
				common.g_strUserGroup = "VIP";
				AnalyticsTracker.trackScreen("[PFX]vip_purchased[SFX]",
						pParentActivity);

			}
		}

		// ON REQUEST PURCHASE STATE CHANGE
		@Override
		public void onRequestPurchaseResponse(
				BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Responses are only logged; the purchase itself is handled in onPurchaseStateChange.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				AppLog.info("RKPurchase", "Result OK");
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				// The user pressed "cancel" in the purchase dialog
				AppLog.info("RKPurchase", "User canceled");
			} else {
				// There was some other problem with the purchase request
				AppLog.info("RKPurchase", "returned response " + responseCode);
			}
		}

		// ON RESTORE TRANSACTIONS STATE CHANGE
		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				AppLog.info("RKPurchase", "Restore TRans Ok");
			} else {
				AppLog.info("RKPurchase", "Restore trans not ok");
			}
		}
	}
}
