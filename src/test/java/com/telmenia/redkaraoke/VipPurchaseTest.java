package com.telmenia.redkaraoke;

import static com.telmenia.redkaraoke.OldAppTesting.*;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.tap;
import static com.telmenia.redkaraoke.singrecord.SignedInHome.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Buying VIP from the older version's screens: its own plans (SubscriptionActivity), payment choice and card
 * form (SubscriptionServiredActivity); the billing stand-in answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class VipPurchaseTest {

    /**
     * Runs after every test, whether it passed or failed.
     */
    @After
    public void settle() {
        OldAppTesting.settled();
    }

    /**
     * Every test starts signed in as the same seed user, who is not VIP. The purchase tests check
     * that the user group is still "Free" at the end.
     */
    @Before
    public void setUp() throws Exception {
        signedIn("anna", "anna123");
    }

    /**
     * Points the intent at the given class, so callers pass only extras. The intent itself is
     * changed. setup() takes the screen through create, start and resume before it is returned.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    /**
     * The upsell opens the plans, which show only the older version's own rows; the payment choice names the chosen
     * plan with its price, hands a card payment to the card form, and Play back to the plans.
     */
    @Test
    public void goVipLeadsToThePlansAndThePaymentChoice() throws Exception {
        AlertGoVip upsell = start(AlertGoVip.class, new Intent().putExtra("SongId", "1006"));
        upsell.findViewById(R.id.btn_goVip).performClick();
        Intent intent = nextScreen();
        assertEquals(12, intent.getIntExtra("ListType", 0));
        assertTrue(upsell.isFinishing());
        SubscriptionActivity plans = open(intent, SubscriptionActivity.class);
        assertTrue(plans.findViewById(R.id.btnmonthly).isShown());
        assertTrue(!plans.findViewById(R.id.buttonMakeVip).isShown());

        // After the loop this holds the payment screen of the last row (annual). The card and Play
        // taps below use that screen.
        ListBuyTypes payment = null;
        // Each row holds: the plan's button, the label the payment screen must show, and the
        // plan's price label on the plans screen.
        int[][] choices = {{R.id.btnmonthly, R.string.subsmensual, R.id.lblvcmonthly}, {R.id.btnannual, R.string.subsanual, R.id.lblvcannual}};
        for (int[] plan : choices) {
            plans.findViewById(plan[0]).performClick();
            payment = open(nextScreen(), ListBuyTypes.class);
            assertEquals(text(plan[1]), ((TextView) payment.findViewById(R.id.lblType)).getText().toString());
            // The price is read from the plans screen and compared with the payment screen. Both
            // screens must agree, whatever price the server sent.
            String price = ((TextView) plans.findViewById(plan[2])).getText().toString();
            assertTrue(price.endsWith("EUR"));
            assertEquals(price, ((TextView) payment.findViewById(R.id.lblPrice)).getText().toString());
        }
        payment.findViewById(R.id.btnServired).performClick();
        Intent card = nextScreen();
        assertStarted(SubscriptionServiredActivity.class, card);
        // getBooleanExtra falls back to false, so an intent with no isTrial extra also passes.
        assertTrue(!card.getBooleanExtra("isTrial", false));
        payment.findViewById(R.id.btnGoogle).performClick();
        // Choosing Play closes the payment screen with RESULT_OK, which returns to the plans.
        // Nothing has been bought, so the group stays "Free".
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        assertTrue(payment.isFinishing());
        assertEquals("Free", AppConfig.userGroup);
    }

    /** A trial through Google Play with the billing stand-in unpaid: nothing is bought and no screen opens. */
    @Test
    public void trialWithUnpaidBillingBuysNothing() throws Exception {
        ListBuyTypes trial = start(ListBuyTypes.class, new Intent().putExtra("isTrial", true));
        // Runs the main-thread tasks the screen posted during setup, so the tap below meets a
        // fully set-up screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        trial.findViewById(R.id.btnGoogle).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(!trial.isFinishing());
        assertEquals("Free", AppConfig.userGroup);
    }

    /** Play's answer to the trial's purchase: one the Play key didn't sign, or a cancelled one, buys nothing and closes the payment screen. */
    @Test
    public void unsignedOrCancelledPlayAnswerBuysNothing() throws Exception {
        // The signature is not one the Play key verifies. Even a RESULT_OK answer carrying this
        // data must not grant VIP.
        Intent unsigned = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"rkmonth\",\"orderId\":\"GPA.2\",\"purchaseToken\":\"t2\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmVk");
        // Each result gets a fresh payment screen, because every answer finishes the screen it
        // reaches.
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            ListBuyTypes trial = start(ListBuyTypes.class, new Intent().putExtra("isTrial", true));
            // Delivers Play's answer straight to the screen, without running a purchase flow.
            shadowOf(trial).callOnActivityResult(1001, result, unsigned);
            assertTrue(trial.isFinishing());
            // Compares against the success text only. If no alert is shown, alertMessage()
            // returning null also passes.
            assertTrue(!text(R.string.successfulpurchase).equals(alertMessage()));
            assertEquals("Free", AppConfig.userGroup);
        }
    }

    /** After the plans (with the server's prices) and a plan's payment choice, a like and a comment on a recording go through. */
    @Test
    public void commentAndLikeAfterThePlans() throws Exception {
        start(AlertGoVip.class, new Intent().putExtra("SongId", "1006")).findViewById(R.id.btn_goVip).performClick();
        SubscriptionActivity plans = open(nextScreen(), SubscriptionActivity.class);
        // The server's price for the monthly plan, with its currency appended.
        assertEquals("4.99EUR", ((TextView) plans.findViewById(R.id.lblvcmonthly)).getText().toString());
        plans.findViewById(R.id.btnmonthly).performClick();
        assertStarted(ListBuyTypes.class, nextScreen());

        final FichaRecordingActivity page = start(FichaRecordingActivity.class, new Intent().putExtra("recID", "5004"));
        // Waits until the recording has loaded. A tap before its data arrives would act on an
        // empty page.
        until(() -> ((TextView) page.findViewById(R.id.lblKaraokeName)).length() > 0);
        final boolean liked = page.liked;
        // The like is toggled twice, so the recording goes back to its starting like state on the
        // shared server. Each until waits for the server's reply.
        tap(page.findViewById(R.id.like));
        until(() -> page.liked != liked);
        tap(page.findViewById(R.id.like));
        until(() -> page.liked == liked);
        tap(page.findViewById(R.id.butcomment));
        ((TextView) page.findViewById(R.id.txtComment)).setText("After the plans " + System.nanoTime());
        // The comment text holds System.nanoTime(), so reruns never post the same text.
        tap(page.findViewById(R.id.btnComment));
        assertEquals(text(R.string.feedbackthankyou), alertMessage());
    }

    /** The confirmation page's link opens the Karaokes page. */
    @Test
    public void confirmationLinksToTheKaraokes() throws Exception {
        ConfirmationActivity confirmation = start(ConfirmationActivity.class, new Intent());
        TextView text = confirmation.findViewById(R.id.substext2);
        Spannable span = (Spannable) text.getText();
        // Clicks the first clickable span. Text without any span fails here with an index error.
        span.getSpans(0, span.length(), ClickableSpan.class)[0].onClick(text);
        assertStarted(KaraokeActivity.class, nextScreen());
        assertTrue(confirmation.isFinishing());
    }
}
