/*
 * Lets the user choose how to pay for the subscription product named in
 * AppConfig.selectedProductId. In trial mode, onCreate binds the in-app billing service. The
 * connection callback stores the service and copies the monthly price into AppConfig. The Google
 * button then starts a buy flow, whose outcome arrives in onActivityResult under request code
 * 1001. There a verified purchase is registered through ApiClient. Outside trial mode the Google
 * button just finishes with result -1, and the labels show the product type and price.
 * AppConfig.currentActivity points at this activity from onCreate until onDestroy.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.SignatureVerifier;
import com.telmenia.redkaraoke.singrecord.internetBrowser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class ListBuyTypes extends Activity implements AdapterView.OnItemClickListener {

	Dialog dialog;
	Activity activity;
	boolean trial = false;
	private boolean goToWebsite = false;
    /**
     * Holds the success alert so onPause can dismiss it.
     */
    private AlertDialog alertDialog = null; 
    
    /**
     * Null until the trial-mode bind connects, and null again after a disconnect. A buy tap before
     * that fails inside the try and only prints a trace.
     */
    IInAppBillingService billingService;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    activity = this;
	    AppConfig.currentActivity = this;
	    
	    // getExtras() returns null when the intent has no extras, and the catch turns that into
	    // false.
	    try {
	    	trial = getIntent().getExtras().getBoolean("isTrial");
	    } catch (Exception exp) {
	    	trial = false;
	    }
	    
	    try {
	    	goToWebsite = getIntent().getExtras().getBoolean("goRedkaraoke");
	    } catch (Exception exp) {
	    	goToWebsite = false;
	    }
	    
	    // Binding happens only in trial mode. onDestroy unbinds under the same condition, so the
	    // two checks must stay matched.
	    if (trial)
	    	bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), serviceConnection, Context.BIND_AUTO_CREATE);
	    
	    setContentView(R.layout.buytypes);
	    
	    View btnGoogle = findViewById(R.id.btnGoogle);
	    btnGoogle.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {	    		
	    		if (trial) {		    
			    	try {
		            	// Requests a buy intent for the selected product as a "subs" item with API
		            	// version 3. The last argument goes in as the developer payload.
		            	Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), AppConfig.selectedProductId, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
		            	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		            	// onActivityResult picks out the purchase result by request code 1001.
		            	startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
			    	} catch (Exception e) {
			    		e.printStackTrace();
			    	}
			    	
			    } else {
					
					Intent data = new Intent();
					// -1 is Activity.RESULT_OK, and the empty Intent carries no extras back.
					setResult(-1, data);					
					finish();
				}
	    	}
	    });
	    
	    View btnServired = findViewById(R.id.btnServired);
	    btnServired.setOnClickListener(new View.OnClickListener() {
	    	public void onClick(View view) {
	    		// Forwards trial mode as the "isTrial" extra. Its result returns with request code
	    		// 0, which onActivityResult does not handle.
	    		Intent i = new Intent(activity, SubscriptionServiredActivity.class);
	    		if (trial) i.putExtra("isTrial", true);
				activity.startActivityForResult(i, 0); 
	    	}
	    });
	    
	    TextView lblRed = (TextView)findViewById(R.id.lblRed);
	    TextView lblType = (TextView)findViewById(R.id.lblType);
	    TextView lblPrice = (TextView)findViewById(R.id.lblPrice);
	    TextView lblChoose = (TextView)findViewById(R.id.lblChoose);
	    
	    // In trial mode the labels keep their layout text. Otherwise the type comes from the id
	    // prefix: "rkyear" gives the yearly string, "rkmonth" the monthly one, and any other id
	    // falls to the weekly string.
	    if (!trial) {
	    	lblRed.setText(getString(R.string.cantaloquequieras));
		    if (AppConfig.selectedProductId.startsWith("rkyear"))
		    	lblType.setText(getString(R.string.subsanual));
		    else if (AppConfig.selectedProductId.startsWith("rkmonth"))
		    	lblType.setText(getString(R.string.subsmensual));
		    else
		    	lblType.setText(getString(R.string.subssemanal));
	    	// Price and currency are joined with no space, so "4.99" and "€" give "4.99€".
	    	lblPrice.setText(AppConfig.selectedPrice + AppConfig.selectedCurrency);
	    	lblChoose.setText(getString(R.string.elijepago));
	    }
    }
	
	/**
	 * Sends a list position down one of three routes. 0 buys through billing, or returns -1
	 * outside trial. 1 opens SubscriptionServiredActivity. 2 opens a payment page in
	 * internetBrowser. For a weekly product, row 0 arrives here as 1 and row 1 as 2.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	
    	// Weekly subscriptions shift the list positions by one
    	if (AppConfig.selectedProductId.startsWith("rkweek"))
    		position++;
    	
    	if (position == 0) {
    		if (trial) {
		    	try {
	            	Bundle buyIntentBundle = billingService.getBuyIntent(3, getPackageName(), AppConfig.selectedProductId, "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
	            	PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
	            	startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
		    	
		    } else {
				
				Intent data = new Intent();
				setResult(-1, data);					
				finish();
    		}
    		
    		if (dialog != null)
    			dialog.dismiss();
    	}
    	
    	if (position == 1) {
    		Intent i = new Intent(this, SubscriptionServiredActivity.class);
    		if (trial) i.putExtra("isTrial", true);
			startActivityForResult(i, 0); 
			finish();
			
    		if (dialog != null)
    			dialog.dismiss();
    	}
    	
    	if (position == 2) {
			Intent i = new Intent(this, internetBrowser.class);
			// AppConfig.userId and AppConfig.visitType fill the query through the positional
			// specifiers %1$s and %2$s.
			String paypalUrl = String.format("https://www.songshop.example/api/services_send_paypal_mobile.php?userid=%1$s&vtype=%2$s&source=10", AppConfig.userId, AppConfig.visitType);
			i.putExtra("url", paypalUrl);
			startActivityForResult(i, 0);
			finish();
			
    		if (dialog != null)
    			dialog.dismiss();
    	}
    }
	
	/**
	 * Receives the service bound in onCreate. On connect it wraps the binder as
	 * IInAppBillingService and asks for details of the single selected product.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			
			try {
				ArrayList<String> skuList = new ArrayList<String>();
				skuList.add(AppConfig.selectedProductId);
				
				Bundle querySkus = new Bundle();
				querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
				
				Bundle skuDetails = billingService.getSkuDetails(3, getPackageName(), "subs", querySkus);
				
				// Any non-zero RESPONSE_CODE leaves AppConfig.monthlyPrice unchanged.
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response != 0) return;
				
				ArrayList<String> datas = skuDetails.getStringArrayList("DETAILS_LIST");
				// Only ids starting with "rkmonth" store their price. Details for a yearly or
				// weekly product are read and then dropped.
				for (String data : datas) {
					JSONObject object = new JSONObject(data);
					
					String productId = object.getString("productId");
					String price = object.getString("price");					
					if (productId.startsWith("rkmonth"))
						AppConfig.monthlyPrice = price;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles only request code 1001. A result other than RESULT_OK, a failed signature check or
	 * unparsable purchase JSON each finish the activity.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 1001) {
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			
			if (resultCode == RESULT_OK) {				
				// The purchase JSON and its signature go to SignatureVerifier with the embedded
				// key. Only a true result leads to registration.
				boolean verified = SignatureVerifier.verifyPurchase("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAi8d0AiG5Fqz+FrpXFx2La6a3eTwgBNB1uqX6iwydHavtSUFhNJRk2y2fVIT8FDR8LwT4WocBtUzLGG7SYlf1htQexfQNvsk7gKzCyGH0t98OeRnvh/vcVPyGG/Z3mn+63kUm5YftBskw0zrIe0DAbhx7EokzVRlHafat8b2KLwuecLQkogxs8LHZUuO0OxHFi8VOHtlIoKQiH9PWUD2O9BcZtj8D3zm52dEBBj84RKuHQ7N61XbIKWI3o3Qxg9MYjjw1O5HSCGlPuZ1+6xjV5Lgy0wyDua6LyOtxLfyiPOp+DUDQmgeuX/wwkNMM5zMzjYpl0tU1UuotN6n1MW6OcQIDAQAB", purchaseData, signature);
				
				if (verified) {
					try {
						JSONObject object = new JSONObject(purchaseData);
						String productId = object.getString("productId");
						String orderId = object.getString("orderId");
						String purchaseToken = object.getString("purchaseToken");
						
						ApiClient client = new ApiClient();
						// Sends the order with the stored user credentials and the monthly price
						// read at connect time. A true result sets userGroup to "VIP" locally, and
						// the success alert shows either way.
						Boolean result = client.registerPurchase(AppConfig.userId, orderId, productId, AppConfig.userEmail, AppConfig.userPassword, purchaseToken, "", AppConfig.monthlyPrice);
						if (result)
							AppConfig.userGroup = "VIP";
						
						alertDialog = DialogHelper.showAlert(activity, R.string.subscription, R.string.successfulpurchase);
						
					} catch (JSONException e) {
						finish();
						e.printStackTrace();
					}
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}
	
	@Override 
	public void onDestroy() {
	   super.onDestroy();
	   
	   // Unbinds only when onCreate bound.
	   if (trial && serviceConnection != null)
		   unbindService(serviceConnection);
	   
	   // Clears the shared reference set in onCreate, so it no longer points at this destroyed
	   // activity.
	   AppConfig.currentActivity = null;
	}	
	
	 @Override 
	 public void onPause() {
		 super.onPause();
		 
		 // An alert still showing as the activity goes away would leak its window.
		 if (alertDialog != null)
			 alertDialog.dismiss();
	 }
}
