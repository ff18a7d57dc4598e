package com.telmenia.redkaraoke.singrecord.subscriptions;

import static com.telmenia.redkaraoke.singrecord.SignedInHome.alertText;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.signIn;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.started;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.home.HomeActivity;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** VIP subscriptions: buying with Google Play or a card (both end unpaid here), viewing and cancelling, deleting the account. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /** Billing back to unpaid; the plan the plans screen keeps in AppConfig.userId/sessionId is dropped, since the older version's push receiver reads a user id there. */
    @After
    public void unpaid() {
        // Without this reset, the Paid service one test sets would keep answering the next test's
        // billing calls.
        IInAppBillingService.Stub.setService(null);
        // These fields are static, so values the plans screen leaves here would carry over into
        // later tests in the same JVM.
        AppConfig.userId = "";
        AppConfig.sessionId = "";
    }

    /**
     * Drawer VIP entry -> plans from the server, with only this version's own controls; a Play purchase ends unbought,
     * and a paid answer with a foreign signature stays unverified.
     */
    @Test
    public void googlePlayPurchaseStaysUnbought() throws Exception {
        HomeActivity home = signIn("anna", "anna123");
        SubscriptionActivity unpaid = plans(home);
        // With no billing service set, the price shown is the server's own text. Once Play
        // answers, it is replaced by the Play-listed price.
        assertEquals("4.99EUR", ((TextView) unpaid.findViewById(R.id.priceMonthly)).getText().toString());
        assertTrue(unpaid.findViewById(R.id.buttonMakeVip).isShown());
        assertFalse(unpaid.findViewById(R.id.btnmonthly).isShown());
        // the billing stand-in answers unavailable: no buy screen, no purchase
        unpaid.findViewById(R.id.viewMonthly).performClick();
        // No IntentSender request means the Play buy screen was never launched.
        assertNull(shadowOf(unpaid).getLastIntentSenderRequest());

        // the test's own call: Play lists the price, offers the buy screen and answers paid, signed with a key not the app's
        IInAppBillingService.Stub.setService(new Paid());
        SubscriptionActivity vip = plans(home);
        // The Play price arrives asynchronously after getSkuDetails, so this polls rather than
        // reading it once.
        until(() -> "4,99 €".equals(((TextView) vip.findViewById(R.id.priceMonthly)).getText().toString()));
        vip.findViewById(R.id.viewMonthly).performClick();
        // 1001 is the request code the buy screen is launched with. The result below must come
        // back under the same code to be handled.
        assertEquals(1001, shadowOf(vip).getLastIntentSenderRequest().requestCode);
        String purchase = "{\"productId\":\"rkmonth\",\"orderId\":\"GPA.1\",\"purchaseToken\":\"t1\"}";
        // A fresh RSA key pair each run gives a well-formed SHA1withRSA signature that cannot
        // verify against the app's own key.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Signature sig = Signature.getInstance("SHA1withRSA");
        sig.initSign(keys.getPrivate());
        // The signed bytes must equal the INAPP_PURCHASE_DATA string sent, in UTF-8. Otherwise the
        // check fails for a reason other than the key.
        sig.update(purchase.getBytes("UTF-8"));
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(sig.sign(), Base64.NO_WRAP));
        shadowOf(vip).callOnActivityResult(1001, Activity.RESULT_OK, data);
        // Handling the result can post work back to the main thread. Ten rounds of idling plus 100
        // ms pauses, about one second, run it before the checks.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // An unverified purchase must leave the session non-VIP, show no success alert and keep
        // the plans screen open.
        assertFalse(UserSession.getInstance().isVip());
        Dialog last = ShadowDialog.getLatestDialog();
        assertFalse(vip.getString(R.string.successfulpurchase).equals(alertText(last)));
        assertFalse(vip.isFinishing());
    }

    /** Plans -> card payment: invalid fields are named and nothing is sent; a valid card is refused by the server and the refusal shown. */
    @Test
    public void cardPaymentIsRefused() throws Exception {
        HomeActivity home = signIn("bob", "bob123");
        SubscriptionActivity plans = plans(home);
        plans.findViewById(R.id.viewCredit).performClick();
        plans.findViewById(R.id.buttonMakeVip).performClick();
        // The card screen is started for a result. Building it from that very intent gives it the
        // plan chosen above.
        SubscriptionServiredActivity card = Robolectric.buildActivity(SubscriptionServiredActivity.class,
                shadowOf(plans).getNextStartedActivityForResult().intent).setup().get();

        ((TextView) card.findViewById(R.id.txtNumCard)).setText("   ");
        ((TextView) card.findViewById(R.id.txtCscCard)).setText("12");
        ((TextView) card.findViewById(R.id.txtCardHolder)).setText("Bob Placeholder");
        card.findViewById(R.id.btnContinue).performClick();
        assertEquals(card.getString(R.string.cardinvalid) + card.getString(R.string.cscinvalid), alertText(ShadowDialog.getLatestDialog()));

        ((TextView) card.findViewById(R.id.txtNumCard)).setText("4111 1111 1111 1111");
        ((TextView) card.findViewById(R.id.txtCscCard)).setText("123");
        card.findViewById(R.id.btnContinue).performClick();
        String refused = "ERROR: the card payment was refused\n\n" + card.getString(R.string.tryagain);
        until(() -> refused.equals(alertText(ShadowDialog.getLatestDialog())));
        assertFalse(UserSession.getInstance().isVip());
    }

    /** The subscription screen shows the Google Play panel for a Play or no subscription; cancelling asks first and the server's refusal is shown. */
    @Test
    public void cancelSubscriptionIsRefusedWithoutOne() throws Exception {
        signIn("carla", "carla123");
        UnsubscriptionActivity subs = Robolectric.buildActivity(UnsubscriptionActivity.class).setup().get();
        // A user with no subscription gets the Google Play panel, not the card one.
        assertEquals(View.VISIBLE, subs.findViewById(R.id.unsubsgoogleplaySR).getVisibility());
        assertEquals(View.GONE, subs.findViewById(R.id.unsubsserviredSR).getVisibility());
        assertEquals("carla", ((TextView) subs.findViewById(R.id.username)).getText().toString());

        subs.findViewById(R.id.buttonUnSubsSR).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(subs.getString(R.string.surecancelsubs), alertText(ask));
        // The cancel request is sent only after YES. For this user the server answers with the
        // cancel error.
        ask.findViewById(R.id.layoutYES).performClick();
        until(() -> subs.getString(R.string.cancelsubserror).equals(alertText(ShadowDialog.getLatestDialog())));
    }

    /** Delete account: a non-VIP gets no cancel-subscription link; Close keeps the account, OK deletes it on the server. */
    @Test
    public void deleteAccountAsksThenDeletes() throws Exception {
        // A name built from nanoTime differs between runs, so the account registered and deleted
        // here is this run's own.
        String name = "gone" + System.nanoTime() % 1000000;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // register returns the new user's id; an empty string means no account was made.
        assertFalse(new RedKaraokeWebService().register(host, name, name + "@example.com", "pw12345", "1", "1", "1990", "ES", "M", "", "en", false, "", "").isEmpty());
        HomeActivity home = signIn(name, "pw12345");

        Dialog prompt = RecordDialogs.showDeleteAccount(home);
        // A non-VIP has nothing to cancel, so the link stays gone.
        assertEquals(View.GONE, prompt.findViewById(R.id.vipmessagelink).getVisibility());
        // Close only dismisses the prompt; the account still exists for the second prompt.
        prompt.findViewById(R.id.btnClose).performClick();
        assertFalse(prompt.isShowing());

        Dialog delete = RecordDialogs.showDeleteAccount(home);
        delete.findViewById(R.id.btnOK).performClick();
        // The server's answer replaces the text on the same dialog, so the test polls that view.
        until(() -> "Ok, entendido. ".equals(((TextView) delete.findViewById(R.id.vipmessage1)).getText().toString()));
        assertEquals(0, new RedKaraokeWebService().deleteAccount(UserSession.getInstance().getUserId(), name)); // already gone
        delete.findViewById(R.id.btnOK3).performClick();
        assertFalse(delete.isShowing());
        UserSession.getInstance().logout(); // what ChangePerfilActivity.logout does after this OK; this host is not that screen
    }

    /** Opens the plans from the home drawer's VIP entry, as the app does, once they are shown. */
    private static SubscriptionActivity plans(HomeActivity home) throws Exception {
        home.findViewById(R.id.menuVIP).performClick();
        // The drawer click only starts the activity. Building it from the started intent gives it
        // the same extras.
        SubscriptionActivity vip = Robolectric.buildActivity(SubscriptionActivity.class, started(SubscriptionActivity.class)).setup().get();
        // Plans load from the server; viewMonthly becomes visible only once they are shown.
        until(() -> vip.findViewById(R.id.viewMonthly).getVisibility() == View.VISIBLE);
        return vip;
    }

    /** The billing answer a test sets: the month plan's price and a buy screen for any product. */
    private static final class Paid implements IInAppBillingService {
        /**
         * Every SKU gets response code 0 and a buy intent, so the screen goes on to launch the
         * purchase flow.
         */
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // From Android 12 a PendingIntent must state its mutability. The intent opens nothing;
            // the test delivers the result itself.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            ArrayList<String> details = new ArrayList<>();
            // Only rkmonth is priced, in the Play format "4,99 €" the test waits for.
            details.add("{\"productId\":\"rkmonth\",\"price\":\"4,99 €\"}");
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
