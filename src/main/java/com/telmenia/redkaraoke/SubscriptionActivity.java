/*
 * Shows the subscription plans screen, fills each plan's price from the cached product list and
 * sends a plan choice down one of two purchase paths. The weekly plan goes straight to the card
 * form in SubscriptionServiredActivity. The yearly and monthly plans first open ListBuyTypes, and
 * when that returns RESULT_OK a store billing subscription flow starts through the bound billing
 * service. The billing result comes back to onActivityResult, where it is signature-checked,
 * registered with the server and marks the user as VIP. Selection details travel through static
 * fields on AppConfig, which also holds this activity from onCreate to onDestroy so later screens
 * can close it.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.api.ListItem;
import com.telmenia.redkaraoke.singrecord.util.SignatureVerifier;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AnalyticsTracker;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionActivity extends Activity  {
	
	/**
	 * Set by serviceConnection once the billing service binds and set back to null on disconnect,
	 * so it is null until the asynchronous bind completes.
	 */
	IInAppBillingService billingService;
	ApiClient store;
	Vector<ListItem> products = null;
	private AlertDialog dialog;
	/**
	 * Copied into AppConfig.purchasePayload by the monthly button (yearlyPayload by the yearly
	 * one) and later sent with the registered purchase.
	 */
	String monthlyPayload = "";
	String yearlyPayload ="";
	/**
	 * Alias of this used inside the anonymous listeners below.
	 */
	Activity activity;
	ServiceConnection serviceConnection = new ServiceConnection() {
        public final void onServiceDisconnected(ComponentName name) {
        	SubscriptionActivity.this.billingService = null;  
        }
 
        public final void onServiceConnected(ComponentName name, IBinder service) {
        	SubscriptionActivity.this.billingService = IInAppBillingService.Stub.asInterface(service);
        }
       };
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 9 the screen is forced to landscape; newer versions leave the orientation
        // untouched here.
        if (Build.VERSION.SDK_INT < 9) {setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);}
        
        
        //SUBSCRIPTIONS
    	activity = this;
        // setPackage makes the service intent explicit, which newer Android versions require for
        // binding; the connection result arrives later in serviceConnection.
        this.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), this.serviceConnection, Context.BIND_AUTO_CREATE);        
        
        
        // Published so SubscriptionServiredActivity can finish this screen after a card
        // subscription succeeds.
        AppConfig.subscriptionActivity = this;
         
        DialogHelper.setup(this, true);
        setContentView(R.layout.subscription);
        findViewById(R.id.scrollView2).setVisibility(View.GONE); // the main version's plans, joined by its own screen

		// With no extras or no newUser key the lookup throws and the catch keeps the flag false;
		// only a case-insensitive YES switches to the new-user texts.
		Boolean isNewUser = false;
		try{
			Bundle extras = getIntent().getExtras();
			String isNewUserS = extras.getString("newUser");
			if (isNewUserS.equalsIgnoreCase("YES")){
				isNewUser = true;
			} else {
				isNewUser = false;
			}
		}catch (Exception e) {
			isNewUser = false;
		}
		
		if (isNewUser){
			((TextView) findViewById(R.id.substext)).setText(getString(R.string.substext2));
			((TextView) findViewById(R.id.substext2)).setText(getString(R.string.substext21));
			((TextView) findViewById(R.id.substext3)).setText(getString(R.string.substext22));
			((TextView) findViewById(R.id.substext4)).setText(getString(R.string.substext23));
		}
		
		// Same pattern as newUser: a missing extra or key throws and leaves noCredits false.
		Boolean noCredits= false;
		try{
			
			Bundle extras = getIntent().getExtras();
			String sNoCredits = extras.getString("NoCredits");
			if (sNoCredits.equalsIgnoreCase("YES")){
				noCredits = true;					
			}else {
				noCredits = false;
			}
		}catch (Exception e) {
			noCredits = false;
			
		}
		
		TextView txtSecs = (TextView) findViewById(R.id.textsecs);
		TextView substext2=(TextView) findViewById(R.id.substext2);

		// Both branches hide the seconds label; the no-credits case also replaces substext2,
		// overriding any new-user text set just above.
		if (noCredits){
			txtSecs.setVisibility(View.GONE);
			substext2.setText(R.string.runoffree);
		} else {
			txtSecs.setVisibility(View.GONE);
		}
		
		store = new ApiClient();
		store.loadPurchases();		
		View backBtn = findViewById(R.id.btnBack);
		backBtn.setVisibility(View.GONE);
		
		backBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
			}
		});		
		
		
		//Sacaos la lista de paquetes que se pueden comprar
		this.products = new Vector<ListItem>();
		TextView pkhours = (TextView) activity.findViewById(R.id.lblvchours);
		TextView pkannital = (TextView) activity.findViewById(R.id.lblvcannual);
		TextView pkmonthly = (TextView) activity.findViewById(R.id.lblvcmonthly);
		
		// Copies every non-null cached product into products and writes prices into the labels by
		// product id prefix. Price and currency are joined with no separator, so price 4.99 with
		// currency EUR shows 4.99EUR. If several products share a prefix, the last one written
		// wins.
		for (int i=0; i < ApiClient.karaokeCache().length; i++){
			ListItem li = (ListItem) ApiClient.getKaraokeAt(i);
			if (li != null) {
				this.products.add(li);
				if (li.productId.startsWith("rkweek")){
					pkhours.setText(String.valueOf(li.price)+li.currency);
				}
				if (li.productId.startsWith("rkyear")){
					pkannital.setText(String.valueOf(li.price)+li.currency);
				}
				if (li.productId.startsWith("rkmonth")){
					pkmonthly.setText(String.valueOf(li.price)+li.currency);
				}
			}
		} 			
		
		findViewById(R.id.btnvchours).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Scans all products; each one whose id starts with rkweek starts its own
				// card-form activity.
				for (int i=0; i < products.size(); i++) {
					ListItem li = (ListItem) products.get(i);
					
					// When the static user id is empty it is reloaded from the SFTBLT.CFG
					// preferences; if it is still empty, the click does nothing.
					int lengthUserId = AppConfig.userId.length();
					if (lengthUserId <= 0){
						PreferencesWrapper pSettings = new PreferencesWrapper(
								activity,
								activity
								.getSharedPreferences("SFTBLT.CFG",
										Context.MODE_PRIVATE));
						AppConfig.userId = pSettings.getString("rk_userid","");							
						
					}
					if (li.productId.startsWith("rkweek")){
						
							if (AppConfig.userId.length() > 0){
								AppConfig.selectedCurrency = li.currency;
								AppConfig.selectedPrice = li.price;
								AppConfig.selectedProductId = li.productId;
								AppConfig.selectedId=li.id;
								AppConfig.selectedTitle=li.title;
								AppConfig.selectedPlan="rkweek";
								AppConfig.selectedDescription = li.description;
								Intent intent = new Intent(activity, SubscriptionServiredActivity.class);
								// Request code 0 matches no branch in onActivityResult, because
								// the card form completes the subscription itself.
								activity.startActivityForResult(intent, 0);
		            		}
							
						}
				}
				
			}
		});
		
		findViewById(R.id.btnannual).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				for (int i=0; i < products.size(); i++) {
					ListItem li = (ListItem) products.get(i);					
					
					int lengthUserId = AppConfig.userId.length();
					if (lengthUserId <= 0){
						PreferencesWrapper pSettings = new PreferencesWrapper(
								activity,
								activity
								.getSharedPreferences("SFTBLT.CFG",
										Context.MODE_PRIVATE));
						AppConfig.userId = pSettings.getString("rk_userid","");							
						
					}
					if (li.productId.startsWith("rkyear")){
		            	if (AppConfig.userId.length() > 0){
		            		
			            		AppLog.info("ListItemsActivity","Purchasing:"+li.productId+" for "+li.price+li.currency);
								AppConfig.selectedCurrency = li.currency;
								AppConfig.selectedPrice = li.price;
								AppConfig.selectedProductId = li.productId;
								AppConfig.selectedId=li.id;
								AppConfig.selectedTitle=li.title;
								AppConfig.selectedPlan="rkyear";
								// Unlike the weekly path, this sets the purchase payload and opens
								// ListBuyTypes with request code 1. That screen's RESULT_OK starts
								// the billing flow in onActivityResult.
								AppConfig.purchasePayload=yearlyPayload;
								AppConfig.selectedDescription = li.description;								
								Intent intent = new Intent(activity,ListBuyTypes.class);
								startActivityForResult(intent, 1);
						} 
					}
				}	
			}
				
		});		
		
		// Mirrors the yearly button for ids starting with rkmonth, using monthlyPayload.
		findViewById(R.id.btnmonthly).setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				for (int i=0; i < products.size(); i++) {
					ListItem li = (ListItem) products.get(i);
					
					int lengthUserId = AppConfig.userId.length();
					if (lengthUserId <= 0){
						PreferencesWrapper pSettings = new PreferencesWrapper(
								activity,
								activity
								.getSharedPreferences("SFTBLT.CFG",
										Context.MODE_PRIVATE));
						AppConfig.userId = pSettings.getString("rk_userid","");							
						
					}
					
					if (li.productId.startsWith("rkmonth")){
		            	if (AppConfig.userId.length() > 0){	
		            		AppConfig.selectedCurrency = li.currency;
							AppConfig.selectedPrice = li.price;
							AppConfig.selectedProductId = li.productId;
							AppConfig.selectedId=li.id;
							AppConfig.selectedTitle=li.title;
							AppConfig.selectedPlan="rkmonth";
							AppConfig.purchasePayload=monthlyPayload;
							AppConfig.selectedDescription = li.description;							
							Intent intent = new Intent(activity,ListBuyTypes.class);
							startActivityForResult(intent, 1);
						}
					}
				}
				
			}
		});		
		
		
		//SUBSCRIPTIONS
		
		TextView lblperhaps = (TextView) findViewById(R.id.lblperhaps); 
		// Setting a movement method first makes the TextView store its text as a Spannable, which
		// the cast on the next line relies on.
		lblperhaps.setMovementMethod(LinkMovementMethod.getInstance());
		
		Spannable span = (Spannable)lblperhaps.getText();
		ClickableSpan spn = new ClickableSpan() {
			
			@Override
			public void onClick(View widget) {
				finish();
				
			}
		};
		// The whole label becomes one link, and tapping it closes this screen.
		span.setSpan(spn, 0, lblperhaps.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);		
		
		
    }
    
    @Override
    public void onResume(){    	
    	super.onResume();
		// Hides the credit counter every time the screen returns; if either view is missing from
		// the layout, the resulting exception is swallowed.
		try{
			
			TextView lblCredits = (TextView) findViewById(R.id.lblCredits);
			lblCredits.setVisibility(View.INVISIBLE);
			
			ImageView imgCredit = (ImageView) findViewById(R.id.imgCredit);
			imgCredit.setVisibility(View.INVISIBLE);
			
		}catch (Exception e) {
		}    	
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics session opened here and closed in onStop, so it spans the visible lifetime.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
 
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }  
    
    public void onDestroy() { 
    	super.onDestroy();
    	if (this.serviceConnection != null)
    	this.unbindService(this.serviceConnection);
    	
    	// Cleared so SubscriptionServiredActivity never finishes an instance that is already
    	// destroyed.
    	AppConfig.subscriptionActivity = null;
    	
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

    	// Request 1 is the return from ListBuyTypes. A subscription buy intent is requested for
    	// AppConfig.selectedProductId with billing API version 3 and type subs, and its pending
    	// intent is launched with request code 1001. Any exception is printed and the purchase
    	// does not start.
    	if(requestCode == 1){
    		if(resultCode == RESULT_OK) {
    			
    			String product = AppConfig.selectedProductId;
				try {
					Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), product, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					startIntentSenderForResult(pendingIntent.getIntentSender(),
					       1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
				}catch (Exception e){
					e.printStackTrace();
					
				}				
    			
    		}
    	}
    	else
    		if (requestCode == 1001){
    			
        		// Request 1001 carries the store's purchase result in the returned intent's
        		// extras.
        		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
    			
        		if (resultCode == RESULT_OK) {
    			 
       			 // Only purchase data whose signature passes SignatureVerifier goes on to
       			 // registration; otherwise nothing is shown.
       			 if (SignatureVerifier.verifyPurchase("YOUR_BASE64_ENCODED_PUBLIC_KEY", purchaseData, dataSignature)){

	   				try {
	    				// productId, orderId and purchaseToken must all be present, or
	    				// JSONException skips both registration and the success alert.
	    				JSONObject json = new JSONObject(purchaseData);
	    				String ItemId = json.getString("productId");
	    				String orderId = json.getString("orderId");
	    				String purchaseToken = json.getString("purchaseToken");   						
	    				ApiClient rk = new ApiClient();
	    				// Registration uses the currency, price and payload stored in AppConfig
	    				// when the plan button was pressed. Only a true result upgrades userType
	    				// to VIP; the alert and analytics that follow run either way.
	    				Boolean resultPurchase = rk.registerPurchase(AppConfig.userId, orderId, ItemId, AppConfig.selectedCurrency, AppConfig.selectedPrice, purchaseToken, "", AppConfig.purchasePayload);
	    				if (resultPurchase){
	    					AppConfig.userType = "VIP";
	    				}
	    				
	    				dialog = DialogHelper.showAlert(activity,R.string.subscription, R.string.successfulpurchase);
	    				AnalyticsTracker.trackScreen("[PFX]vip_purchased[SFX]", activity);
	    	    		// Errors from event logging are swallowed so they cannot interrupt a
	    	    		// completed purchase.
	    	    		try{
	    	    			AppEventsLogger.newLogger(activity).logEvent("fb_mobile_purchase");	    	    		
	    	    		}catch(Exception e){
	    	    		}
	    				
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
       			 }
    		}   
    	}   	
    }  
    
    @Override
    public void onPause() {
    	super.onPause();
		// Dismissing here keeps a shown alert from outliving the activity's window when it pauses
		// or finishes.
		if (dialog != null)
			dialog.dismiss();
    }	
}
