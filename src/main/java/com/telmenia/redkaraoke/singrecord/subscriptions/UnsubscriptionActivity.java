/*
 * Shows the signed-in user's subscription state and lets them cancel or restart recurring billing.
 * onCreate reads the shared UserSession profile, styles the icons and fills in the name and expiry
 * texts. It then shows exactly one of four panels, chosen from the profile's payment API code and
 * recurring flag. Each cancel button opens a yes/no dialog. Yes calls cancelSubscription on a
 * background thread, and a non-zero result sets recurring to "0" and swaps the active panel for
 * the ended one. Each resubscribe button opens SubscriptionActivity, and the shared dialog and
 * loadingDialog fields are dismissed in onPause.
 */
package com.telmenia.redkaraoke.singrecord.subscriptions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;
import com.telmenia.redkaraoke.singrecord.webservice.UserProfile;

public class UnsubscriptionActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept so nested listeners and the worker threads can reach the activity for dialogs and
		// runOnUiThread.
		activity = this;
		// Read once for the name fields; later code fetches the profile from UserSession again
		// each time, so it sees changes made after this line.
		final UserProfile whoiam = UserSession.getInstance().getUserProfile();

		// GUI
		setContentView(R.layout.unsubscription);
		
		// The two literals differ, so this test is false: the scroll views keep their layout
		// visibility and only the logo tint is applied.
		if ("rk".equalsIgnoreCase("tcms")) {
			((ScrollView)findViewById(R.id.scrollView2)).setVisibility(android.view.View.GONE);
			((ScrollView)findViewById(R.id.scrollView3)).setVisibility(android.view.View.VISIBLE);
		} else {
			((ImageView)findViewById(R.id.logorkunsub)).setColorFilter(getResources().getColor(R.color.redkar));			
		}
		
		// The menu and back icons both just finish this activity.
		TextView txticonbutton = (TextView)findViewById(R.id.icMenu);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf135");
		txticonbutton.setOnClickListener(new OnClickListener() { 
		    public void onClick(View v) {				    	
		        finish();
		    }
		});
		
		txticonbutton = (TextView)findViewById(R.id.icVipTCMS);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf181");
		
		
		txticonbutton = (TextView)findViewById(R.id.icBackbutton);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf135");
		txticonbutton.setOnClickListener(new OnClickListener() { 
		    public void onClick(View v) {				    	
		        finish();
		    }
		});
		
		((TextView)findViewById(R.id.username)).setText(whoiam.strUserProfileName);
		((TextView)findViewById(R.id.username2)).setText(whoiam.strUserProfileName);
		
				
		// All six tip icons, three per panel set, use the same glyph from FontManager slot 0.
		txticonbutton = (TextView)findViewById(R.id.icSubsTip1);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");
		txticonbutton = (TextView)findViewById(R.id.icSubsTip2);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");
		txticonbutton = (TextView)findViewById(R.id.icSubsTip3);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");

		txticonbutton = (TextView)findViewById(R.id.icSubsSRTip1);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");
		txticonbutton = (TextView)findViewById(R.id.icSubsSRTip2);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");
		txticonbutton = (TextView)findViewById(R.id.icSubsSRTip3);
		txticonbutton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		txticonbutton.setText("\uf1c3");

		((TextView)findViewById(R.id.UnSubsServiredEndedText1)).setText("La renovación automática de tu suscripción TCMS ha sido cancelada. Recuerda que tu suscripción sigue activa y podrás seguir usándola sin límites hasta el día " + UserSession.getInstance().getUserProfile().strUserProfileExpiryDate + ".");
		((TextView)findViewById(R.id.UnSubsServiredEndedSRText1)).setText(getResources().getString(R.string.recurringcancelled).replace("YYYY-MM-DD", UserSession.getInstance().getUserProfile().strUserProfileExpiryDate));
		
		// Same literal comparison as above, so the else branch, using the SR panel ids, is the one
		// that runs.
		if ("rk".equalsIgnoreCase("tcms")) {
			
			// Service and other managers
			LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsservired);
			LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredended);
			LinearLayout linearGoogle = (LinearLayout) findViewById(R.id.unsubsgoogleplay);
			LinearLayout linearApple = (LinearLayout) findViewById(R.id.unsubsapplestore);

			// Payment API "8" shows the store panel at the end of this chain. "11", written by
			// SubscriptionServiredActivity, shows the active panel when recurring is "1" and the
			// ended panel otherwise. Any other code shows the unsubsgoogleplay panel, and every
			// case leaves exactly one of the four visible.
			if (UserSession.getInstance().getUserProfile().strUserProfilePaymentapi.equalsIgnoreCase("8")) {
				// Apple Store
				linearService.setVisibility(View.GONE);
				linearServiceEnded.setVisibility(View.GONE);
				linearGoogle.setVisibility(View.GONE);
				linearApple.setVisibility(View.VISIBLE);		
			} else if (UserSession.getInstance().getUserProfile().strUserProfilePaymentapi.equalsIgnoreCase("11")) {
				
				// Servired
				if (UserSession.getInstance().getUserProfile().strUserProfileRecurring.equalsIgnoreCase("1")) {
					linearService.setVisibility(View.VISIBLE);
					linearServiceEnded.setVisibility(View.GONE);
					linearGoogle.setVisibility(View.GONE);
					linearApple.setVisibility(View.GONE);		
				} else {
					linearService.setVisibility(View.GONE);
					linearServiceEnded.setVisibility(View.VISIBLE);
					linearGoogle.setVisibility(View.GONE);
					linearApple.setVisibility(View.GONE);		
				}
			} else {
				// Google
				linearService.setVisibility(View.GONE);
				linearServiceEnded.setVisibility(View.GONE);
				linearGoogle.setVisibility(View.VISIBLE);
				linearApple.setVisibility(View.GONE);		
			}
		} else {
			
			// Service and other managers
			LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsserviredSR);
			LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredendedSR);
			LinearLayout linearGoogle = (LinearLayout) findViewById(R.id.unsubsgoogleplaySR);
			LinearLayout linearApple = (LinearLayout) findViewById(R.id.unsubsapplestoreSR);

			if (UserSession.getInstance().getUserProfile().strUserProfilePaymentapi.equalsIgnoreCase("8")) {
				// Apple Store
				linearService.setVisibility(View.GONE);
				linearServiceEnded.setVisibility(View.GONE);
				linearGoogle.setVisibility(View.GONE);
				linearApple.setVisibility(View.VISIBLE);		
			} else if (UserSession.getInstance().getUserProfile().strUserProfilePaymentapi.equalsIgnoreCase("11")) {
				
				// Servired
				if (UserSession.getInstance().getUserProfile().strUserProfileRecurring.equalsIgnoreCase("1")) {
					linearService.setVisibility(View.VISIBLE);
					linearServiceEnded.setVisibility(View.GONE);
					linearGoogle.setVisibility(View.GONE);
					linearApple.setVisibility(View.GONE);		
				} else {
					linearService.setVisibility(View.GONE);
					linearServiceEnded.setVisibility(View.VISIBLE);
					linearGoogle.setVisibility(View.GONE);
					linearApple.setVisibility(View.GONE);		
				}
			} else {
				// Google
				linearService.setVisibility(View.GONE);
				linearServiceEnded.setVisibility(View.GONE);
				linearGoogle.setVisibility(View.VISIBLE);
				linearApple.setVisibility(View.GONE);		
			}
			
			// A VIP type of "weekly" or "yearly", ignoring case, picks the matching text; any
			// other value, "Monthly" included, gets the generic active-subscription text.
			TextView activeTypeSubscription = (TextView)findViewById(R.id.activetypesubscription);
			if (UserSession.getInstance().getUserProfile().strUserProfileVipType.equalsIgnoreCase("weekly")) {
				activeTypeSubscription.setText(getResources().getString(R.string.haveactivesubscriptionweekly));
			} else if (UserSession.getInstance().getUserProfile().strUserProfileVipType.equalsIgnoreCase("yearly")) {
				activeTypeSubscription.setText(getResources().getString(R.string.haveactivesubscriptionyearly));
			} else {
				activeTypeSubscription.setText(getResources().getString(R.string.haveactivesubscription));
			}
		}
		
		// TCMS unSubscribe button
		LinearLayout linearButton = (LinearLayout) findViewById(R.id.buttonUnSubsTCMS);
		// The confirmation dialog is built fresh on every tap and stored in the shared dialog
		// field, which the inner listeners and onPause use.
		linearButton.setOnClickListener(new OnClickListener() {
	        public void onClick(final View v) {
		        // Query
				dialog = new Dialog (activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alertyesno);
				
				((TextView)dialog.findViewById(R.id.alerttitle)).setText("TCMS");
				((TextView)dialog.findViewById(R.id.alerttext)).setText("¿Estás seguro de que quieres cancelar tu suscripción TCMS?");
				
				LinearLayout linearYES = (LinearLayout) dialog.findViewById(R.id.layoutYES);
				dialog.findViewById(R.id.icnYES);
				linearYES.setOnClickListener(new OnClickListener() { 
				    public void onClick(View v) {				    	
				        // The confirmation closes before the loading dialog opens; the field is
				        // later reassigned if the request fails.
				        dialog.dismiss();
				        
				        loadingDialog = new LoadingDialog(activity, R.string.loading);
				 		if(!activity.isFinishing())
				 			loadingDialog.show();
				 		
				 		// The cancel request blocks, so it runs here and hands its result back to
				 		// the UI thread.
				 		Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {

						    	RedKaraokeWebService webservice = new RedKaraokeWebService();
						    	// A result of 0 is treated as failure and shows an error alert;
						    	// any other value counts as success.
						    	final int r = webservice.cancelSubscription(UserSession.getInstance().getUserProfile().strUserProfileID, UserSession.getInstance().getUserProfile().strUserProfileName);
						    	
								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (r == 0) {
											// Alert
											dialog = RecordDialogs.showAlertOk(activity, getResources().getString(R.string.singRecord), getResources().getString(R.string.cancelsubserror));
										} else {
											// Clearing the recurring flag in the shared profile
											// makes the next onCreate pick the ended panel; the
											// visible screen swaps panels directly below.
											UserSession.getInstance().getUserProfile().strUserProfileRecurring = "0";
											// The literal comparison is false, so the SR panels
											// are the ones swapped.
											if ("rk".equalsIgnoreCase("tcms")) {
												LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsservired);
												LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredended);
												linearService.setVisibility(View.GONE);
												linearServiceEnded.setVisibility(View.VISIBLE);
											} else {
												LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsserviredSR);
												LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredendedSR);
												linearService.setVisibility(View.GONE);
												linearServiceEnded.setVisibility(View.VISIBLE);
											}
										}
									}
								});

						    	// Runs right after the UI runnable is posted, not after it has
						    	// run.
						    	if(loadingDialog != null)
						    		loadingDialog.dismiss();
						    }
				 		});
	
				 		thread.start();
				    }
				});
				
				// No only closes the dialog; no request is made.
				LinearLayout linearNO = (LinearLayout) dialog.findViewById(R.id.layoutNO);
				dialog.findViewById(R.id.icnNO);
				linearNO.setOnClickListener(new OnClickListener() { 
				    public void onClick(View v) {				    	
				        dialog.dismiss();
				    }
				});
				
				// show is skipped while the activity is finishing.
				if(!activity.isFinishing())
					dialog.show();
			}
		});
		
		// SR unSubscribe button
		linearButton = (LinearLayout) findViewById(R.id.buttonUnSubsSR);
		// Same cancel flow as the button above, with title and question taken from string
		// resources.
		linearButton.setOnClickListener(new OnClickListener() {
	        public void onClick(final View v) {
			 // Query
				dialog = new Dialog (activity);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.alertyesno);
			
				((TextView)dialog.findViewById(R.id.alerttitle)).setText(getResources().getString(R.string.singRecord));
				((TextView)dialog.findViewById(R.id.alerttext)).setText(getResources().getString(R.string.surecancelsubs));
				
			    LinearLayout linearYES = (LinearLayout) dialog.findViewById(R.id.layoutYES);
				dialog.findViewById(R.id.icnYES);
				linearYES.setOnClickListener(new OnClickListener() { 
				    public void onClick(View v) {				    	
				    	dialog.dismiss();
				        
				        // Replaces any earlier loading dialog in the shared field, which onPause
				        // then dismisses.
				        loadingDialog = new LoadingDialog(activity, R.string.loading);
				 		if(!activity.isFinishing())
				 			loadingDialog.show();
				 		
				 		Thread thread = new Thread(new Runnable(){
						    @Override
						    public void run() {

						    	RedKaraokeWebService webservice = new RedKaraokeWebService();
						    	// Same result rule: 0 means failure, anything else success.
						    	final int r = webservice.cancelSubscription(UserSession.getInstance().getUserProfile().strUserProfileID, UserSession.getInstance().getUserProfile().strUserProfileName);
						    	
								activity.runOnUiThread(new Runnable() {
									public void run() {
										if (r == 0) {
											// Alert
											dialog = RecordDialogs.showAlertOk(activity, getResources().getString(R.string.singRecord), getResources().getString(R.string.cancelsubserror));
										} else {
											// Same profile update and panel swap as the other
											// cancel flow.
											UserSession.getInstance().getUserProfile().strUserProfileRecurring = "0";
											if ("rk".equalsIgnoreCase("tcms")) {
												LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsservired);
												LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredended);
												linearService.setVisibility(View.GONE);
												linearServiceEnded.setVisibility(View.VISIBLE);
											} else {
												LinearLayout linearService = (LinearLayout) findViewById(R.id.unsubsserviredSR);
												LinearLayout linearServiceEnded = (LinearLayout) findViewById(R.id.unsubsserviredendedSR);
												linearService.setVisibility(View.GONE);
												linearServiceEnded.setVisibility(View.VISIBLE);
											}
										}
									}
								});	
						    	
						    	// As above, this does not wait for the posted result runnable.
						    	if(loadingDialog != null)
						    		loadingDialog.dismiss();
						    }
				 		});
	
				 		thread.start();
				    }
				});
				
				LinearLayout linearNO = (LinearLayout) dialog.findViewById(R.id.layoutNO);
				dialog.findViewById(R.id.icnNO);
				linearNO.setOnClickListener(new OnClickListener() { 
				    public void onClick(View v) {				    	
				        dialog.dismiss();
				    }
				});
				
				if(!activity.isFinishing())
					dialog.show();
			}
		});
		
		
		// TCMS Re Subscribe button
		linearButton = (LinearLayout) findViewById(R.id.buttonReSubsTCMS);
		// Opens SubscriptionActivity without finishing this screen, so going back returns here
		// with the panels as last set.
		linearButton.setOnClickListener(new OnClickListener() {
	        public void onClick(final View v) {
	        	Intent iact = new Intent (activity, SubscriptionActivity.class);
	        	activity.startActivity(iact);
			}
		});
		
		// SR Re Subscribe button
		linearButton = (LinearLayout) findViewById(R.id.buttonReSubsSR);
		linearButton.setOnClickListener(new OnClickListener() {
	        public void onClick(final View v) {
	        	Intent iact = new Intent (activity, SubscriptionActivity.class);
	        	activity.startActivity(iact);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
    
    @Override
	public void onStop() {
    	super.onStop();
    }     
    
    /**
     * Shared by both cancel flows; each tap replaces the previous instance.
     */
    LoadingDialog loadingDialog;
    Dialog dialog;
    Activity activity;
    
	/**
	 * Both dialogs are dismissed on every pause, whether or not the activity is finishing, so
	 * neither outlives the visible screen.
	 */
	@Override
	public void onPause() {
		super.onPause();

		if(loadingDialog != null)
			loadingDialog.dismiss();
		
		if (dialog != null)
			dialog.dismiss();
	}
}
