/*
 * Shows the VIP subscription plans, fills in their prices and runs the Google Play in-app billing
 * purchase for the plan the user picks. onCreate loads the plans from the web service on a worker
 * thread and then binds the billing service. Once the service is bound, billingConnection asks
 * Play for localized prices and shows each plan row as its price arrives. A plan tap copies that
 * product's fields into static AppConfig fields, and launchPurchase and onActivityResult read them
 * later, so those fields must be set before a purchase starts. On builds where
 * App.isDevelopmentBuild() is false, plan taps open SubscriptionServiredActivity instead of Play.
 * A purchase result is checked against a public key, reported to the server on a worker thread,
 * and then confirmed to the user.
 */
package com.telmenia.redkaraoke.singrecord.subscriptions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AppEventsLogger;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.analytics.AbTestTracker;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.PurchaseEvent2;
import com.telmenia.redkaraoke.singrecord.uiUtils.DrawerMenuBuilder;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppPreferences;
import com.telmenia.redkaraoke.singrecord.util.BitmapRounder;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.SignatureVerifier;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.webservice.SongInfo2;

import java.util.ArrayList;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends Activity {
    /**
     * Spinner shown while the plans load. It is also dismissed after a purchase and in onPause.
     */
    private LoadingDialog loadingDialog;
    /**
     * Plans from the web service. Both the onCreate load step and the billing thread append to it,
     * so entries can repeat. It is a Vector because those two run on different threads. The click
     * handlers scan it by productId prefix, and for each prefix the last match wins. It stays
     * empty until loading finishes, so a tap before then copies nothing into AppConfig.
     */
    private Vector<SongInfo2> products=null;

    //--------------------------------------- play subscription

    private int selectedPlan; //0=Google Play   1=redeem credit  2=Amazon
    /**
     * Price sent to the server with a purchase. It is copied from AppConfig.progress before each
     * purchase starts, because onActivityResult passes this field rather than AppConfig.progress.
     */
    private double selectedPrice;
    /**
     * The activity itself, kept so the anonymous listeners and threads can reach it.
     */
    private Activity activity;
    /**
     * Success dialog shown after a verified purchase, and dismissed in onPause.
     */
    private Dialog purchaseDialog;
    /**
     * Play-formatted price strings, one per plan, filled by the billing thread. They stay empty
     * when Play returns no details for a plan, and a plan tap passes them on to the server through
     * AppConfig.lastMessage.
     */
    private String weeklyPrice="";
    private String monthlyPrice="";
    private String yearlyPrice="";

    private AlertDialog alertDialog;
    /**
     * Used only to call getSubscriptions. The results are read back through RedKaraokeWebService's
     * static getResults and getResult.
     */
    RedKaraokeWebService webService;
    /**
     * Billing binder. It is null until onServiceConnected runs and again after a disconnect. In
     * those states launchPurchase throws inside its catch and the user sees nothing.
     */
    IInAppBillingService billingService;
    /**
     * Binding callback. The price query starts only here, because getSkuDetails needs a live
     * binder.
     */
    ServiceConnection billingConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the AIDL interface, so the calls below go to the Play Store
            // process.
            billingService = IInAppBillingService.Stub.asInterface(service);

            // The plan rows are looked up on this callback's thread and then made visible by the
            // runnables posted below, once prices are known.
            final View weeklyView=activity.findViewById(R.id.viewWeekly);
            final View yearlyView=activity.findViewById(R.id.viewYearly);
            final View monthlyView=activity.findViewById(R.id.viewMonthly);

            //query the prices
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Rebuilds the SKU list from the static web-service results. bindService
                        // is only called after getSubscriptions returns in onCreate's worker, so
                        // those results are already in place by the time this runs.
                        ArrayList<String> skuList=new ArrayList<String> ();
                        for (int x=0; x<RedKaraokeWebService.getResults().length; x++) {
                            SongInfo2 product = (SongInfo2) RedKaraokeWebService.getResult(x);
                            if (product!=null) {
                                // Appends to products a second time, since the onCreate load step
                                // also adds every plan.
                                products.add(product);
                                skuList.add(product.productId);
                            }

                        }
                        // ITEM_ID_LIST is the key the billing API reads the requested SKUs from.
                        Bundle querySkus = new Bundle();
                        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                        // Billing API version 3, with product type subs for subscriptions. This is
                        // a blocking remote call, which is why it runs on this worker thread.
                        Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkus);
                        int response =skuDetails.getInt("RESPONSE_CODE");

                        // Zero is the billing API's OK code. Any other code, or any exception
                        // below, shows all three rows anyway, with only the web-service prices.
                        if (response == 0) {

                            // Each entry is a JSON string holding at least productId and price.
                            // Play has already formatted the price with its currency.
                            ArrayList<String> responseUrls = skuDetails.getStringArrayList("DETAILS_LIST");

                            for (String thisResponse : responseUrls) {
                                JSONObject object = new JSONObject(thisResponse);
                                String productId = object.getString("productId");
                                final String price = object.getString("price");
                                // Products are matched by productId prefix, so any ID starting
                                // with rkweek fills the weekly row. On this path a row becomes
                                // visible only when Play returns a price for it, so a plan missing
                                // from DETAILS_LIST stays hidden.
                                if (productId.startsWith("rkweek"))
                                    runOnUiThread(new Runnable() {
                                        public void run() {

                                            // Views may only change on the main thread, so this
                                            // work is posted there. price is final, so each posted
                                            // runnable keeps its own value.
                                            TextView thenPrice=(TextView)activity.findViewById(R.id.tvThenPrice);
                                            //replace the string with corresponding price
                                            weeklyPrice=price;
                                            // Puts the weekly price in place of the % in the
                                            // trailing price text. For example, with price $1.99
                                            // the % becomes $1.99. After the first replacement no
                                            // % is left, so a later rkweek entry does not change
                                            // the text.
                                            thenPrice.setText(thenPrice.getText().toString().replace("%",weeklyPrice));
                                            weeklyView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                if (productId.startsWith("rkyear"))
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // Overwrites the yearly price from the web service
                                            // with Play's localized one.
                                            TextView priceYearly = ((TextView)activity.findViewById(R.id.priceYearly));
                                            priceYearly.setText(String.valueOf(price));
                                            yearlyPrice=price;
                                            yearlyView.setVisibility(View.VISIBLE);
                                        }
                                    });
                                if (productId.startsWith("rkmonth"))
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The monthly price goes into both the standard panel
                                            // and the tcms panel, so either flavor's layout shows
                                            // it.
                                            TextView priceMonthly = (TextView)activity.findViewById(R.id.priceMonthly);
                                            priceMonthly.setText(String.valueOf(price));
                                            TextView priceMonthlyTCMS = (TextView)activity.findViewById(R.id.priceMonthlyTCMS);
                                            priceMonthlyTCMS.setText(String.valueOf(price));
                                            monthlyPrice=price;
                                            monthlyView.setVisibility(View.VISIBLE);
                                        }
                                    });

                                // tcmonthsub products fill the same monthly row as rkmonth ones.
                                // If Play returns both, whichever entry comes later wins.
                                if (productId.startsWith("tcmonthsub"))
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            TextView priceMonthly = (TextView)activity.findViewById(R.id.priceMonthly);
                                            priceMonthly.setText(String.valueOf(price));
                                            TextView priceMonthlyTCMS = (TextView)activity.findViewById(R.id.priceMonthlyTCMS);
                                            priceMonthlyTCMS.setText(String.valueOf(price));
                                            monthlyPrice=price;
                                            monthlyView.setVisibility(View.VISIBLE);
                                        }
                                    });

                            }

                        }
                        else {
                            // Play answered, but not with OK. The rows are shown anyway so the
                            // user can still tap them, with the prices set from the web service.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    weeklyView.setVisibility(View.VISIBLE);
                                    yearlyView.setVisibility(View.VISIBLE);
                                    monthlyView.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Same fallback as a non-OK code, so a failed price query never leaves the
                        // screen without plans.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                weeklyView.setVisibility(View.VISIBLE);
                                yearlyView.setVisibility(View.VISIBLE);
                                monthlyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }).start();
        }
    };

    //--------------------------------------- end play subscription
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Published globally here and cleared again in onDestroy.
        AppConfig.currentActivity = this;
        setContentView(R.layout.subscription);
        findViewById(R.id.oldPlans).setVisibility(View.GONE); // the older version's plans, joined by its own screen
        // newUser extra. It is true only when present and equal to YES in any letter case. A
        // missing extras bundle or key throws a NullPointerException, which the catch turns into
        // false.
        boolean trial=false;
        try{
            String isTrial = getIntent().getExtras().getString("newUser");
            if (isTrial.equalsIgnoreCase(("YES")))
                trial=true;
        }
        catch (Exception  e) {
            trial=false;}

        // NoCredits extra, read the same way as newUser.
        boolean nocredits=false;
        try{
            String nocr = getIntent().getExtras().getString("NoCredits");
            if (nocr.equalsIgnoreCase(("YES")))
                nocredits=true;
        }
        catch (Exception  e) {
            nocredits=false;}

        final View weeklyView=activity.findViewById(R.id.viewWeekly);
        final View yearlyView=activity.findViewById(R.id.viewYearly);
        final View monthlyView=activity.findViewById(R.id.viewMonthly);
        final TextView weekly = (TextView) activity.findViewById(R.id.typeWeekly);
        final TextView monthly = (TextView) activity.findViewById(R.id.typeMonthly);
        final TextView yearly = (TextView) activity.findViewById(R.id.typeYearly);
        final TextView priceWeekly = (TextView) activity.findViewById(R.id.priceWeekly);
        final TextView priceMonthly = (TextView) activity.findViewById(R.id.priceMonthly);
        final TextView priceYearly = (TextView) activity.findViewById(R.id.priceYearly);

        View viewGoogle=activity.findViewById(R.id.viewGoogle);
        View viewCredit=activity.findViewById(R.id.viewCredit);
        View viewAmazon=activity.findViewById(R.id.viewAmazon);
        final TextView priceMonthlyTCMS = (TextView) activity.findViewById(R.id.priceMonthlyTCMS);
        // Plan rows start hidden. The billing thread shows each one as its price arrives, or all
        // three at once if the price query fails.
        weeklyView.setVisibility(View.GONE);
        yearlyView.setVisibility(View.GONE);
        monthlyView.setVisibility(View.GONE);

        //let the web service that returns the subscriptions
        webService = new RedKaraokeWebService();
        // Created before the worker starts, so the click handlers and the billing thread always
        // have a list to use.
        products=new Vector<SongInfo2> ();

        loadingDialog = new LoadingDialog(activity, R.string.loading);
        // The dialog is shown only while the activity is not finishing, since showing a dialog for
        // a finishing activity can fail.
        if (!activity.isFinishing())
            loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Blocking network call, so it runs off the main thread. Its results are stored in
                // RedKaraokeWebService's static storage.
                webService.getSubscriptions();

                //bind to billing
                Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                // setPackage is needed because Android 5 and later reject implicit intents for
                // binding to a service.
                serviceIntent.setPackage("com.android.vending");
                // The result arrives in billingConnection.onServiceConnected, which starts the
                // price query.
                bindService(serviceIntent, billingConnection, Context.BIND_AUTO_CREATE);

                // Fills the plan labels with web-service prices on the main thread. Play's prices
                // can overwrite them later.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        for (int x=0; x<RedKaraokeWebService.getResults().length; x++) {
                            if (RedKaraokeWebService.getResult(x)!=null) {

                                // The results can hold other types; only SongInfo2 entries are
                                // plans.
                                if (RedKaraokeWebService.getResult(x) instanceof SongInfo2) {
                                    final SongInfo2 product ;
                                   product = (SongInfo2) RedKaraokeWebService.getResult(x);
                                    if (product!=null) {
                                        products.add(product);


                                        // The weekly plan is labelled as a free trial rather than
                                        // with its score.
                                        if (product.productId.startsWith("rkweek")) {
                                            weekly.setText(getString(R.string.sevendaystrial));
                                            priceWeekly.setText(getString(R.string.free));

                                        }

                                        if (product.productId.startsWith("rkyear")) {
                                            yearly.setText(getString(R.string.Yearly));
                                            // The price text is the score followed directly by the
                                            // currency. For example, score 4.99 with currency EUR
                                            // gives 4.99EUR, with no space.
                                            priceYearly.setText(String.valueOf(product.score) + product.currency);
                                        }
                                        if (product.productId.startsWith("rkmonth")) {
                                            monthly.setText(getString(R.string.Monthly));
                                            priceMonthly.setText(String.valueOf(product.score)+product.currency);
                                            // A monthly plan preloads AppConfig, so buttonMakeVip
                                            // works without a plan tap first. If there are several
                                            // monthly products, the last one wins.
                                            AppConfig.recordingPath = product.currency;
                                            AppConfig.progress = product.score;
                                            AppConfig.userId = product.productId;
                                            AppConfig.apiBaseUrl = product.planName;
                                            AppConfig.sessionId = product.planDetails;

                                            AppConfig.language = "rkmonth";
                                            AppConfig.country = product.country;
                                        }
                                        // tcmonthsub is treated as the monthly plan and also fills
                                        // the tcms panel's price.
                                        if (product.productId.startsWith("tcmonthsub")) {
                                            monthly.setText(getString(R.string.Monthly));
                                            priceMonthly.setText(String.valueOf(product.score)+product.currency);
                                            priceMonthlyTCMS.setText(String.valueOf(product.score)+product.currency);
                                            AppConfig.recordingPath = product.currency;
                                            AppConfig.progress = product.score;
                                            AppConfig.userId = product.productId;
                                            AppConfig.apiBaseUrl = product.planName;
                                            AppConfig.sessionId = product.planDetails;

                                            AppConfig.language = "rkmonth";
                                            AppConfig.country = product.country;
                                        }
                                    }
                                    // This runs after every SongInfo2. It ends as the
                                    // AppConfig.progress of the last monthly plan, or its earlier
                                    // value if there was none.
                                    selectedPrice=AppConfig.progress;
                                }
                            }
                        }
                    }
                });

                // Dismissed as soon as the UI work is posted, not after the main thread has run
                // it.
                if (loadingDialog != null)
                    loadingDialog.dismiss();
            }
        }).start();

        //set listeners
        weeklyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Weekly tap: finds the rkweek product and copies its fields into AppConfig, where
                // launchPurchase and onActivityResult read them. If no product matches, AppConfig
                // keeps whatever an earlier load or tap left there.
                for (int x=0; x<products.size(); x++) {
                    SongInfo2 product = products.get(x);
                    // An empty profile ID is filled from AppPreferences.getLanguageOrDefault, so
                    // the length checks below pass whenever that value is non-empty.
                    if (UserSession.getInstance().getUserProfile().strUserProfileID.length()<=0) {
                        UserSession.getInstance().getUserProfile().strUserProfileID = AppPreferences.getLanguageOrDefault();
                    }
                    if (product.productId.startsWith("rkweek")) {
                        if (UserSession.getInstance().getUserProfile().strUserProfileID
                                .length()>0) {


                            AppConfig.recordingPath = product.currency;
                            AppConfig.progress = product.score;
                            AppConfig.userId = product.productId;
                            AppConfig.apiBaseUrl = product.planName;
                            AppConfig.sessionId = product.planDetails;

                            // Unlike the other plans, the weekly one stores its full productId
                            // here rather than a fixed tag.
                            AppConfig.language = product.productId;
                            // Play's formatted weekly price, or empty if the price query did not
                            // return it.
                            AppConfig.lastMessage = weeklyPrice;
                            AppConfig.country = product.country;

                        }
                    }
                }
                selectedPrice=AppConfig.progress;
                // The tap chooses the payment path by build type and overrides any choice made on
                // the payment rows: development builds go to Play, all other builds go to the
                // credit screen. Only the buy buttons use the rows' choice.
                if (App.isDevelopmentBuild())
                    selectedPlan=0;
                else
                    selectedPlan=1;
                // The weekly tap checks the session user ID, while the other plans check the
                // profile ID. If the check fails, the tap does nothing further.
                if (UserSession.getInstance().getUserId().length()>0) {
                    if (selectedPlan==0)
                        launchPurchase(AppConfig.userId);
                    else if (selectedPlan==1) {
                        Intent i = new Intent(activity, SubscriptionServiredActivity.class);
                        // isTrial tells the credit screen this is the weekly trial. That screen's
                        // result comes back with request code 0, which onActivityResult does not
                        // act on.
                        i.putExtra("isTrial", true);
                        activity.startActivityForResult(i, 0);
                    }

                }

            }
        });
        yearlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yearly tap: same steps as the weekly tap, but for the rkyear product. It stores
                // the yearly Play price and the fixed tag rkyear.
                for (int x=0; x<products.size(); x++) {
                    SongInfo2 product = products.get(x);
                    if (UserSession.getInstance().getUserProfile().strUserProfileID.length()<=0) {
                        UserSession.getInstance().getUserProfile().strUserProfileID = AppPreferences.getLanguageOrDefault();
                    }
                    if (product.productId.startsWith("rkyear")) {
                        if (UserSession.getInstance().getUserProfile().strUserProfileID
                                .length()>0) {


                            AppConfig.recordingPath = product.currency;
                            AppConfig.progress = product.score;
                            AppConfig.userId = product.productId;
                            AppConfig.apiBaseUrl = product.planName;
                            AppConfig.sessionId = product.planDetails;

                            AppConfig.language = "rkyear";
                            AppConfig.lastMessage = yearlyPrice;
                            AppConfig.country = product.country;

                        }
                    }
                }
                if (App.isDevelopmentBuild())
                    selectedPlan=0;
                else
                    selectedPlan=1;
                selectedPrice=AppConfig.progress;
                // If the profile ID is still empty after the fallback above, nothing happens.
                if (UserSession.getInstance().getUserProfile().strUserProfileID.length()>0) {
                    if (selectedPlan==0)
                        launchPurchase(AppConfig.userId);
                    else if (selectedPlan==1) {
                        Intent i = new Intent(activity, SubscriptionServiredActivity.class);
                        activity.startActivityForResult(i, 0);
                    }
                       }
            }
        });
        monthlyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Monthly tap: matches only the rkmonth prefix. For a tcmonthsub plan the loop
                // finds nothing, so AppConfig keeps the values set during loading.
                for (int x=0; x<products.size(); x++) {
                    SongInfo2 product = (SongInfo2)products.get(x);
                    if (UserSession.getInstance().getUserProfile().strUserProfileID.length()<=0) {
                        UserSession.getInstance().getUserProfile().strUserProfileID = AppPreferences.getLanguageOrDefault();
                    }
                    if (product.productId.startsWith("rkmonth")) {
                        if (UserSession.getInstance().getUserProfile().strUserProfileID
                                .length()>0) {


                            AppConfig.recordingPath = product.currency;
                            AppConfig.progress = product.score;
                            AppConfig.userId = product.productId;
                            AppConfig.apiBaseUrl = product.planName;
                            AppConfig.sessionId = product.planDetails;

                            AppConfig.language = "rkmonth";
                            AppConfig.lastMessage = monthlyPrice;
                            AppConfig.country = product.country;

                        }
                    }
                }
                selectedPrice = AppConfig.progress;
                if (App.isDevelopmentBuild())
                    selectedPlan=0;
                else
                    selectedPlan=1;
                selectedPrice=AppConfig.progress;
                if (UserSession.getInstance().getUserProfile().strUserProfileID.length()>0) {
                    if (selectedPlan==0)
                        launchPurchase(AppConfig.userId);
                    else if (selectedPlan==1) {
                        Intent i = new Intent(activity, SubscriptionServiredActivity.class);
                        activity.startActivityForResult(i, 0);
                    }
                }

            }
        });

        // The payment rows only record the method and repaint. The purchase itself starts from a
        // buy button.
        viewGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 0;
                updatePlanHighlight();
            }
        });

        viewCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 1;
                updatePlanHighlight();
            }
        });
        viewAmazon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amazon has no purchase branch, so with 2 selected the buy buttons do nothing.
                // Its rows are hidden further down anyway.
                selectedPlan = 2;
                updatePlanHighlight();
            }
        });

        // Buys the plan last copied into AppConfig, using the selected method. selectedPlan
        // defaults to 0, so Play is used until a row or a plan is tapped.
        LinearLayout buttonMakeVip=(LinearLayout)findViewById(R.id.buttonMakeVip);
        buttonMakeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refreshed here because loading or a tap may have changed AppConfig.progress
                // since selectedPrice was last set.
                selectedPrice=AppConfig.progress;
                if (UserSession.getInstance().getUserProfile().strUserProfileID.length()>0) {
                    if (selectedPlan==0)
                        launchPurchase(AppConfig.userId);
                    else if (selectedPlan==1) {
                        Intent i = new Intent(activity, SubscriptionServiredActivity.class);
                        activity.startActivityForResult(i, 0);
                    }
                }
            }
        });

        TextView signYearly = (TextView)findViewById(R.id.signYearly);
        // Icon font typeface. The escaped strings set below are glyph code points in this font.
        Typeface tf = FontManager.getInstance().getTypeface(this, 0);
        signYearly.setTypeface(tf);
        // The same glyph marks every plan row.
        String icon = "\uf31f";
        signYearly.setText(icon);
        TextView signWeekly = (TextView)findViewById(R.id.signWeekly);
        signWeekly.setTypeface(tf);
        signWeekly.setText(icon);
        TextView signMonthly = (TextView)findViewById(R.id.signMonthly);
        signMonthly.setTypeface(tf);
        signMonthly.setText(icon);

        //yearly left icon
        TextView icnYearly = (TextView)findViewById(R.id.icnYearly);
        icnYearly.setTypeface(tf);
        String iconBtn = "\uf181";
        icnYearly.setText(iconBtn);

        //weekly left icon
        TextView icnWeekly = (TextView) findViewById(R.id.icnWeekly);
        icnWeekly.setTypeface(tf);
        icnWeekly.setText(iconBtn);

        //monthly left icon
        TextView icnMonthly = (TextView) findViewById(R.id.icnMonthly);
        icnMonthly.setTypeface(tf);
        icnMonthly.setText(iconBtn);

        //*********************************new payment bloc****************************************
        //google
        TextView signGoogle = (TextView)findViewById(R.id.signGoogle);
        signGoogle.setTypeface(tf);
        signGoogle.setText(icon);

        //credit
        TextView signCredit = (TextView)findViewById(R.id.signCredit);
        signCredit.setTypeface(tf);
        signCredit.setText(icon);

        //amazon
        TextView signAmazon = (TextView)findViewById(R.id.signAmazon);
        signAmazon.setTypeface(tf);
        signAmazon.setText(icon);

        TextView icnGoogle = (TextView)findViewById(R.id.icnGoogle);
        icnGoogle.setTypeface(tf);
        icnGoogle.setText("\uf2bd");

        //credit
        TextView icnCredit = (TextView)findViewById(R.id.icnCredit);
        icnCredit.setTypeface(tf);
        icnCredit.setText("\uf20f");

        //amazon
        TextView icnAmazon = (TextView)findViewById(R.id.icnAmazon);
        icnAmazon.setTypeface(tf);
        icnAmazon.setText("\uf123");

        // Same call and index as tf, so it yields the same typeface for the bullets and buttons.
        Typeface tf2 = FontManager.getInstance().getTypeface(this, 0);

        //******************************************************************************************
        //bullet 2
        TextView bullet2 = (TextView)findViewById(R.id.benefits2);
        bullet2.setTypeface(tf2);
        String check = "\uf1c3";
        bullet2.setText(check);

        //bullet 3
        TextView bullet3 = (TextView)findViewById(R.id.benefits3);
        bullet3.setTypeface(tf2);
        bullet3.setText(check);
        //bullet 4
        TextView bullet4 = (TextView)findViewById(R.id.benefits4);
        bullet4.setTypeface(tf2);
        bullet4.setText(check);
        //bullet 5
        TextView bullet5 = (TextView)findViewById(R.id.benefits5);
        bullet5.setTypeface(tf2);
        bullet5.setText(check);


        View drawer=findViewById(R.id.left_drawer);
        DrawerMenuBuilder menuBuilder = new DrawerMenuBuilder(drawer,this);

        //tcms flavor shows its own price panel
        if (getString(R.string.whichflavor).equalsIgnoreCase("tcms")){
            // The tcms flavor swaps in its own panel. Both panels are still set up and wired
            // below, whichever flavor is active.
            ScrollView fullPrices = (ScrollView)findViewById(R.id.scrollView2);
            fullPrices.setVisibility(View.GONE);
            ScrollView tctmsPrices = (ScrollView)findViewById(R.id.scrollView3);
            tctmsPrices.setVisibility(View.VISIBLE);

        }
        else {
            // Non-tcms flavor: tints imageView11 grey instead.
            ImageView cricleGold2 = (ImageView) findViewById(R.id.imageView11);
            cricleGold2.setColorFilter(getResources().getColor(R.color.mediumgrey));

        }

        //write fonts
        TextView icMenu = (TextView)findViewById(R.id.icMenu);
        icMenu.setTypeface(tf2);
        String cross = "\uf135";
        icMenu.setText(cross);
        // The close icon only finishes the activity. No result is set, so the caller gets
        // RESULT_CANCELED unless a purchase has already set RESULT_OK.
        icMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionActivity.this.finish();

            }
        });
//for TCMS flavor
        TextView icVIPtcms = (TextView)findViewById(R.id.icVipTCMS);
        icVIPtcms.setTypeface(tf2);
        icVIPtcms.setText(iconBtn);

        TextView icSubsTip1 = (TextView)findViewById(R.id.icSubsTip1);
        icSubsTip1.setTypeface(tf2);
        icSubsTip1.setText(check);


        TextView icSubsTip2 = (TextView)findViewById(R.id.icSubsTip2);
        icSubsTip2.setTypeface(tf2);
        icSubsTip2.setText(check);


        TextView icSubsTip3 = (TextView)findViewById(R.id.icSubsTip3);
        icSubsTip3.setTypeface(tf2);
        icSubsTip3.setText(check);

        //*********************************new payment bloc****************************************
        View viewGoogle2=activity.findViewById(R.id.viewGoogleTCMS);
        View viewCredit2=activity.findViewById(R.id.viewCreditTCMS);
        View viewAmazon2=activity.findViewById(R.id.viewAmazonTCMS);
        //google
        TextView icnGoogle2 = (TextView)findViewById(R.id.icnGoogleTCMS);
        icnGoogle2.setTypeface(tf);
        icnGoogle2.setText("\uf2bd");

        //credit
        TextView icnCredit2 = (TextView)findViewById(R.id.icnCreditTCMS);
        icnCredit2.setTypeface(tf);
        icnCredit2.setText("\uf20f");

        //amazon
        TextView icnAmazon2 = (TextView)findViewById(R.id.icnAmazonTCMS);
        icnAmazon2.setTypeface(tf);
        icnAmazon2.setText("\uf123");
        viewGoogle2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 0;
                updateTcmsPlanHighlight();
            }
        });


        viewCredit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 1;
                updateTcmsPlanHighlight();
            }
        });

        viewAmazon2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPlan = 2;
                updateTcmsPlanHighlight();
            }
        });

        //remove amazon
        viewAmazon2.setVisibility(View.GONE);
        // The Amazon row and its divider are hidden in the tcms panel, leaving only Google and
        // credit.
        LinearLayout lineAmazon2 = (LinearLayout)findViewById(R.id.lineBetweenCreditAmazonTCMS);
        lineAmazon2.setVisibility(View.GONE);

        TextView gobackstring = (TextView)findViewById(R.id.gobackstring);
        gobackstring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionActivity.this.finish();
            }
        });

        //********************************end new payment bloc*************************************

        LinearLayout buttonMakeVipTCMS=(LinearLayout)findViewById(R.id.buttonMakeVipTCMS);
        // tcms buy button, with the same logic as buttonMakeVip.
        buttonMakeVipTCMS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPrice=AppConfig.progress;
                if (UserSession.getInstance().getUserProfile().strUserProfileID.length()>0) {
                    if (selectedPlan==0)
                        launchPurchase(AppConfig.userId);
                    else if (selectedPlan==1) {
                        Intent i = new Intent(activity, SubscriptionServiredActivity.class);
                        activity.startActivityForResult(i, 0);
                    }
                }
            }
        });

//remove view amazon
        viewAmazon.setVisibility(View.GONE);
        // The standard panel hides Amazon and its divider the same way.
        LinearLayout lineAmazon = (LinearLayout)findViewById(R.id.lineBetweenCreditAmazon);
        lineAmazon.setVisibility(View.GONE);

        // subs new ui end

        TextView subsBack=(TextView)findViewById(R.id.subs_back);
        subsBack.setTypeface(tf2);
        String back = "\uf1e1";
        subsBack.setText(back);
        // Back arrow, which finishes like the close icon.
        subsBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubscriptionActivity.this.finish();

            }
        });


        ImageView userPhoto = (ImageView)findViewById(R.id.userPhoto);
        // Uses the profile picture URL when there is one; otherwise it shows a rounded
        // placeholder.
        if (UserSession.getInstance().getUserProfile() != null && null != UserSession.getInstance().getUserProfile().strUserProfilePictureURL) {
            Uri imageUri = Uri.parse(UserSession.getInstance().getUserProfile().strUserProfilePictureURL);
            // setImageURI reads and decodes the image on the main thread.
            userPhoto.setImageURI(imageUri);
        } else {

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
            windowManager.getDefaultDisplay().getMetrics(metrics);
            // The value passed to BitmapRounder scales with screen density. Density 2.0 gives
            // ceil(2000.0) = 2000, and density 1.5 gives 1500.
            int dpi = (int) Math.ceil (1000  * metrics.density);
            userPhoto.setImageBitmap(BitmapRounder.roundCorners(((BitmapDrawable)getResources().getDrawable(R.drawable.placeholder)).getBitmap(), dpi));
        }

        //VIP Yearly
        TextView icSubsTipY1 = (TextView)findViewById(R.id.icSubsTipY1);
        icSubsTipY1.setTypeface(tf2);
        icSubsTipY1.setText(check);


        TextView icSubsTipY2 = (TextView)findViewById(R.id.icSubsTipY2);
        icSubsTipY2.setTypeface(tf2);
        icSubsTipY2.setText(check);


        TextView icSubsTipY3 = (TextView)findViewById(R.id.icSubsTipY3);
        icSubsTipY3.setTypeface(tf2);
        icSubsTipY3.setText(check);


        TextView icSubsTipY4 = (TextView)findViewById(R.id.icSubsTipY4);
        icSubsTipY4.setTypeface(tf2);
        icSubsTipY4.setText(check);


        TextView icSubsTipY5 = (TextView)findViewById(R.id.icSubsTipY5);
        icSubsTipY5.setTypeface(tf2);
        icSubsTipY5.setText(check);


        //track screen
        AnalyticsTracker.trackScreen("[PFX]show_vip_options[SFX]", activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the Facebook app-event session, which onPause ends.
        AppEventsLogger.activateApp(this);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // unbindService throws IllegalArgumentException if the connection was never bound, for
        // example when the activity is destroyed before the worker reached bindService. The catch
        // ignores that.
        if (billingConnection != null)
            try {
            unbindService(billingConnection);
            }catch (Exception  e) {

            }
        // Clears the global reference set in onCreate.
        AppConfig.currentActivity = null;
    }


    /**
     * Starts a Play subscription purchase for productId; the outcome arrives in onActivityResult
     * with request code 1001. billingService must be bound. Before the connection exists or after
     * a disconnect, the call throws, the catch prints it and the user sees nothing.
     */
    public final void launchPurchase(String productId) {
        // Fixed developer payload sent with the purchase. Play echoes it back inside the purchase
        // data.
        String payload = "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ";

            try {
                // BUY_INTENT is a PendingIntent for Play's purchase screen. It is absent when Play
                // refuses, for example when the subscription is already owned, and the resulting
                // NullPointerException lands in the catch.
                Bundle buyIntentBundle = billingService.getBuyIntent
                        (3, getPackageName(), productId, "subs", payload);
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The three zeros are the flags mask, flag values and extra flags, so no intent
                // flags are changed.
                startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(),
                        Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
            } catch (Exception e) {
                e.printStackTrace();

            }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result for request code 1 buys AppConfig.userId, the product chosen by the
        // last plan tap or by loading.
        if (requestCode==1 && resultCode==Activity.RESULT_OK) {
            launchPurchase(AppConfig.userId);
        }
        // Play purchase result. Every failure here, including a null data intent, is swallowed by
        // the outer catch.
        if (requestCode==1001) {
            try {
                int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                // INAPP_PURCHASE_DATA is the JSON purchase record and INAPP_DATA_SIGNATURE is its
                // signature. Both are null when Play returns no purchase.
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                // Public key that the purchase signature is checked against.
                String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi8d0AiG5Fqz+FrpXFx2La6a3eTwgBNB1uqX6iwydHavtSUFhNJRk2y2fVIT8FDR8LwT4WocBtUzLGG7SYlf1htQexfQNvsk7gKzCyGH0t98OeRnvh/vcVPyGG/Z3mn+63kUm5YftBskw0zrIe0DAbhx7EokzVRlHafat8b2KLwuecLQkogxs8LHZUuO0OxHFi8VOHtlIoKQiH9PWUD2O9BcZtj8D3zm52dEBBj84RKuHQ7N61XbIKWI3o3Qxg9MYjjw1O5HSCGlPuZ1+6xjV5Lgy0wyDua6LyOtxLfyiPOp+DUDQmgeuX/wwkNMM5zMzjYpl0tU1UuotN6n1MW6OcQIDAQAB";
                //build flavor decides which key signs the purchases
                if ("rk".equalsIgnoreCase("tcms"))
                    base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgO54mpCXM1wCu8EyGlnDXxkMk27v2qIv/Y1cWm3TMBfpYcQbj9/tAMfEu6iNCp79IVBw9yIgkuMe04BW0+1gjJN6tbqMBZ38GlXTl7PRaCvR5KorydBzSMLbTdhyzrFhb/9rI6fmdYiBAj2g2zkZ7barfwux/bisjhqhrBQ7oJAyFIMCrKQt2UU12I6jg+DQYkv4KiUjWvQraWhHdg8yCWIVjGUS0Q50zQ66CzWyaz41NEEVK3fbC5wOwuVhk3UkFxfOQQeyIVAiQql1oP4FwWp6dluy22dyJQJ2uNlmPDDqayPDIpgValL4ovXge/DAjjdp575VprQXMdfDAmfpIQIDAQAB";


                // Only a RESULT_OK result with a valid signature is processed. Any other outcome
                // leaves the screen unchanged, with no message.
                if (resultCode == Activity.RESULT_OK) {

                    // SignatureVerifier checks purchaseData against dataSignature using the key
                    // above. The JSON is parsed only after this check passes.
                    if (SignatureVerifier.verifyPurchase(base64EncodedPublicKey, purchaseData, dataSignature)) {

                        try {

                            // productId, orderId and purchaseToken are all required. If one is
                            // missing, getString throws a JSONException and the screen only drops
                            // the spinner.
                            JSONObject o = new JSONObject(purchaseData);
                            final String productId = o.getString("productId");
                            final String orderId = o.getString("orderId");
                            final String purchaseToken = o.getString("purchaseToken");

                            // The server call blocks, so it runs on a worker thread, and its UI
                            // step is posted back to the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    RedKaraokeWebService ws = new RedKaraokeWebService();
                                    // Reports the purchase with the profile ID, Play's order ID
                                    // and token, the value plan taps store in
                                    // AppConfig.recordingPath, selectedPrice, an empty string, and
                                    // the Play-formatted price in AppConfig.lastMessage.
                                    Boolean result = Boolean.valueOf(RedKaraokeWebService.notifyPurchaseToServer(
                                            UserSession.getInstance().getUserProfile().strUserProfileID,
                                            orderId,
                                            productId,
                                            AppConfig.recordingPath,
                                            selectedPrice,
                                            purchaseToken,
                                            "",
                                            AppConfig.lastMessage
                                    ));
                                    // Only a true reply marks the profile VIP and records the
                                    // purchase for analytics and the A/B test.
                                    if (result) {
                                        UserSession.getInstance().getUserProfile().strUserProfileGroup="VIP";
                                        // Price, recordingPath, tag and product ID all come from
                                        // AppConfig, so they describe the plan last copied there.
                                        AnalyticsDispatcher.dispatch(new PurchaseEvent2((float)AppConfig.progress,AppConfig.recordingPath,AppConfig.language,AppConfig.userId,"Playstore"));
                                        AnalyticsTracker.trackScreen("[PFX]vip_purchased[SFX]", activity);
                                        AbTestTracker.trackAbLogin(SubscriptionActivity.this, "purchase");

                                    }

                                    // This step runs after the server call whatever it returned.
                                    // It sets RESULT_OK for the caller and shows the success
                                    // dialog.
                                    activity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (loadingDialog != null && !isFinishing()) {
                                                loadingDialog.dismiss();
                                            }
                                            Intent intent = new Intent();
                                            setResult(Activity.RESULT_OK, intent);
                                            purchaseDialog = RecordDialogs.showAlertOkFinish(activity, R.string.subscription, R.string.successfulpurchase);
                                            // A failure in Facebook event logging is ignored, so
                                            // the dialog still stays up.
                                            try {
                                                AppEventsLogger logger = AppEventsLogger.newLogger(activity);
                                                logger.logEvent("fb_mobile_purchase");
                                            }
                                            catch(Exception  e){

                                            }
                                        }
                                    });

                                }
                            }).start();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Malformed purchase JSON: drop the spinner and stay on the screen.
                            if (loadingDialog != null && !isFinishing()) {
                                loadingDialog.dismiss();
                            }
                        }

                    }
                }
            }
            catch (Exception  e) {


            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Open dialogs are closed on pause, and the Facebook session opened in onResume ends here.
        if (alertDialog!=null)
            alertDialog.dismiss();
        if (purchaseDialog!=null)
            purchaseDialog.dismiss();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        AppEventsLogger.deactivateApp(this);
    }
    /**
     * Repaints the standard payment rows for selectedPlan. It first resets all three rows to grey
     * with the circle6 background. It then gives the selected row greyemail text, a white icon and
     * the circlegrey background. A value outside 0 to 2 leaves all three grey.
     */
    public final void updatePlanHighlight() {
        //fonts
        final View signGoogle = findViewById(R.id.signGoogle);
        final View signCredit = findViewById(R.id.signCredit);
        final View signAmazon = findViewById(R.id.signAmazon);
        //text
        final TextView nameGoogle = (TextView)findViewById(R.id.nameGoogle);
        final TextView nameCredit = (TextView)findViewById(R.id.nameCredit);
        final TextView nameAmazon = (TextView)findViewById(R.id.nameAmazon);
        //lines
        final View lineGoogle = findViewById(R.id.lineGoogle);
        final View lineCredit = findViewById(R.id.lineCredit);
        final View lineAmazon = findViewById(R.id.lineAmazon);

        View viewGoogle=findViewById(R.id.viewGoogle);
        View viewCredit=findViewById(R.id.viewCredit);
        View viewAmazon=findViewById(R.id.viewAmazon);
        final TextView icnGoogle = (TextView)findViewById(R.id.icnGoogle);
        final TextView icnCredit = (TextView)findViewById(R.id.icnCredit);
        final TextView icnAmazon = (TextView)findViewById(R.id.icnAmazon);



        // The reset comes first so the previously selected row loses its highlight.
        nameGoogle.setTextColor(getResources().getColor(R.color.mediumgrey));

        nameCredit.setTextColor(getResources().getColor(R.color.mediumgrey));

        nameAmazon.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnGoogle.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnCredit.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnAmazon.setTextColor(getResources().getColor(R.color.mediumgrey));



        icnGoogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle6));

        icnCredit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle6));

        icnAmazon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle6));




        // At most one branch runs, the one matching selectedPlan.
        if (selectedPlan==0) {
            nameGoogle.setTextColor(getResources().getColor(R.color.greyemail));

            icnGoogle.setTextColor(getResources().getColor(R.color.white));

            icnGoogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.circlegrey));


        }
        else if (selectedPlan==1) {
            nameCredit.setTextColor(getResources().getColor(R.color.greyemail));

            icnCredit.setTextColor(getResources().getColor(R.color.white));

            icnCredit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circlegrey));


        }
        else if (selectedPlan==2) {
            nameAmazon.setTextColor(getResources().getColor(R.color.greyemail));

            icnAmazon.setTextColor(getResources().getColor(R.color.white));

            icnAmazon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circlegrey));

        }

    }




    /**
     * Same repaint for the tcms panel's rows. Unselected rows get a transparent grey ring, and the
     * selected row gets white text and icon with a transparent white ring. A value outside 0 to 2
     * leaves all three unselected.
     */
    public final void updateTcmsPlanHighlight() {
        //fonts
        final View signGoogle = findViewById(R.id.signGoogleTCMS);
        final View signCredit = findViewById(R.id.signCreditTCMS);
        final View signAmazon = findViewById(R.id.signAmazonTCMS);
        //text
        final TextView nameGoogle = (TextView) findViewById(R.id.nameGoogleTCMS);
        final TextView nameCredit = (TextView) findViewById(R.id.nameCreditTCMS);
        final TextView nameAmazon = (TextView) findViewById(R.id.nameAmazonTCMS);
        //lines
        final View lineGoogle = findViewById(R.id.lineGoogleTCMS);
        final View lineCredit = findViewById(R.id.lineCreditTCMS);
        final View lineAmazon = findViewById(R.id.lineAmazonTCMS);

        View viewGoogle = findViewById(R.id.viewGoogleTCMS);
        View viewCredit = findViewById(R.id.viewCreditTCMS);
        View viewAmazon = findViewById(R.id.viewAmazonTCMS);
        final TextView icnGoogle = (TextView) findViewById(R.id.icnGoogleTCMS);
        final TextView icnCredit = (TextView) findViewById(R.id.icnCreditTCMS);
        final TextView icnAmazon = (TextView) findViewById(R.id.icnAmazonTCMS);


        nameGoogle.setTextColor(getResources().getColor(R.color.mediumgrey));

        nameCredit.setTextColor(getResources().getColor(R.color.mediumgrey));

        nameAmazon.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnGoogle.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnCredit.setTextColor(getResources().getColor(R.color.mediumgrey));

        icnAmazon.setTextColor(getResources().getColor(R.color.mediumgrey));


        // Grey ring for every row first; the selected row is switched to the white ring below.
        icnGoogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_grey));

        icnCredit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_grey));

        icnAmazon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_grey));


        if (selectedPlan == 0) {
            nameGoogle.setTextColor(getResources().getColor(R.color.white));

            icnGoogle.setTextColor(getResources().getColor(R.color.white));

            icnGoogle.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_white));


        } else if (selectedPlan == 1) {
            nameCredit.setTextColor(getResources().getColor(R.color.white));

            icnCredit.setTextColor(getResources().getColor(R.color.white));

            icnCredit.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_white));


        } else if (selectedPlan == 2) {
            nameAmazon.setTextColor(getResources().getColor(R.color.white));

            icnAmazon.setTextColor(getResources().getColor(R.color.white));

            icnAmazon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_transparent_white));

        }

    }

}
