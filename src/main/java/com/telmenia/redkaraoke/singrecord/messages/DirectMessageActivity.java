/*
 * Shows one private conversation between the signed-in user and another user, scrolled to its
 * newest message, and lets the user delete their own messages or send a new one. The `messages`
 * list is shared with the adapter and is only refilled or trimmed on the UI thread. Each web call
 * runs on a new background thread and posts its result back with `runOnUiThread`. A long press on
 * one of the user's own rows stores its index in `selectedPosition` and in
 * `AppConfig.selectedIndex`, and shows the right icon. That icon opens a yes/no dialog, and a
 * confirmed delete removes the row and then calls `clearSelection`, which undoes the long-press
 * highlight.
 */
package com.telmenia.redkaraoke.singrecord.messages;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import java.util.ArrayList;
import java.util.List;

public class DirectMessageActivity extends Activity {
	
	/**
	 * Reference to this activity, used inside the anonymous listeners where `this` would mean the
	 * listener.
	 */
	private DirectMessageActivity activity;
	private LoadingDialog loadingDialog;
	/**
	 * The same list instance is handed to the adapter, so it is refilled in place with
	 * clear/addAll rather than replaced.
	 */
	private List<DirectMessage> messages = new ArrayList<DirectMessage>();
	/**
	 * Id of the other party, taken from the "userFromId" extra; it is used both to fetch the
	 * thread and as the recipient when sending.
	 */
	private String fromUserId;
	private String fromUserName;
	private DirectMessageAdapter adapter = null;
	/**
	 * Rebuilt on each delete tap and kept as a field so `onPause` can dismiss it.
	 */
	private Dialog confirmDialog;
	
	/**
	 * -1 means no row is selected; otherwise it is the index in `messages` of the row chosen for
	 * deletion.
	 */
	private int selectedPosition = -1;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.direct_messages_activity);
		activity = this;
		
		Intent intent = getIntent();
		fromUserId = intent.getStringExtra("userFromId");
		fromUserName = intent.getStringExtra("userFromName");
		
		final RedKaraokeWebService webService = new RedKaraokeWebService();
		
		loadingDialog = new LoadingDialog(activity, R.string.loading);
		if (!activity.isFinishing()) {loadingDialog.show(); }
		
		// The thread fetch runs off the UI thread; only the list update is posted back to it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<DirectMessage> result = RedKaraokeWebService.getPrivateMessagesThread(UserSession.getInstance().getUserProfile().strUserProfileID, fromUserId).getMessages();
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						messages.clear();
						messages.addAll(result);
						adapter.notifyDataSetChanged();
                        try {
                            ListView listView = (ListView) findViewById(R.id.listView);
                            // Selecting the last index scrolls to the newest message; for example,
                            // with 5 messages it selects row 4. Any exception here, for example on
                            // an empty list, is swallowed.
                            listView.setSelection(adapter.getCount()-1);
                        } catch (Exception e) {
                        }
					}
				});
				
				if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
			}
		}).start();
		
		adapter = new DirectMessageAdapter(activity, messages);
		
		final ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(true);
		// Only rows whose user id equals the signed-in profile id can be selected. Returning true
		// consumes the long press in every case.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
				DirectMessage message = messages.get(i);
				if (message.getUserId().equals(UserSession.getInstance().getUserProfile().strUserProfileID)) {
					// Long-pressing the row that is already selected toggles the selection off
					// through `clearSelection`.
					if (selectedPosition != i) {
						selectedPosition = i;
						AppConfig.selectedIndex = selectedPosition;
						
						TextView icnRight = (TextView) findViewById(R.id.icRight);
						Typeface iconFont = FontManager.getInstance().getTypeface(DirectMessageActivity.this, 0);
						icnRight.setTypeface(iconFont);
						icnRight.setText("\uf228");
						icnRight.setVisibility(View.VISIBLE);
						
						try {
							// `getChildAt` indexes only the row views currently laid out, so
							// indexes past those return null, which the check skips. Every visible
							// row is reset to white before the pressed one is greyed.
							for(int j = 0;j<listView.getAdapter().getCount();j++) {
								ViewGroup e = (ViewGroup)listView.getChildAt(j);
								if (e != null) {
									e.setBackgroundColor(getResources().getColor(R.color.white));
								}
							}
							View e = view;
							e.setBackgroundColor(getResources().getColor(R.color.lightgrey));
						} catch (Exception e) {
							
						}
					} else {
						clearSelection();
					}
				}
				return true;
			}
		});
		
		Typeface iconFont = FontManager.getInstance().getTypeface(this, 0);
		
		// The delete icon stays hidden until a row is selected.
		TextView icnRight = (TextView) findViewById(R.id.icRight);
		icnRight.setText("");
		icnRight.setVisibility(View.GONE);
		
		final TextView icnDelete = (TextView) findViewById(R.id.icnDelete);
		icnDelete.setTypeface(FontManager.getInstance().getTypeface(this, 0));
		icnDelete.setText("\uf228");
		
		TextView icnUp = (TextView) findViewById(R.id.icArrowUp);
		icnUp.setText("");
		TextView icnDown = (TextView) findViewById(R.id.icArrowDown);
		icnDown.setText("");
		
		final TextView TextTitle = (TextView) findViewById(R.id.TextTitle);
		TextTitle.setText(fromUserName);
		
		final TextView icLeft = (TextView) findViewById(R.id.icLeft);
		icLeft.setTypeface(iconFont);
		icLeft.setText("\uf135");
		icLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		icnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete dialog only opens while a row is selected.
				if (selectedPosition >= 0) {
					
					confirmDialog = new Dialog(activity);
					confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					confirmDialog.setContentView(R.layout.alertyesno);
					
					// Set dialog title text
					TextView title = (TextView) confirmDialog.findViewById(R.id.alerttitle);
					title.setText(activity.getString(R.string.messages));
					
					// Set dialog alert text
					TextView text = (TextView) confirmDialog.findViewById(R.id.alerttext);
					text.setText(activity.getString(R.string.areyousure));
					
					// Set YES Button
					LinearLayout layoutYES = (LinearLayout) confirmDialog.findViewById(R.id.layoutYES);
					confirmDialog.findViewById(R.id.icnYES);
					
					layoutYES.setOnTouchListener(new TouchClickListener(3) {
						@Override
						public void onTouchClick(View v) {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}
							
							final int position = selectedPosition;
							
							loadingDialog = new LoadingDialog(activity, R.string.loading);
							if (!activity.isFinishing()) {loadingDialog.show(); }
							
							new Thread(new Runnable() {
								@Override
								public void run() {
									
									// The selected row is captured when the delete is confirmed,
									// so later selection changes do not affect this request.
									String user_code = messages.get(position).getUserCode();
									String currentSiteName = UserSession.getInstance().getSiteUrl();
									
									String response;
									// When `AppConfig.isMuted` is set, no request is sent and the
									// response is empty, so the "OK" check below fails and the
									// error alert is shown.
									if (AppConfig.isMuted) {
										response = "";
									} else {
										// The request type is set before the delete call is made
										RedKaraokeWebService.currentRequest = RedKaraokeWebService.RequestType.DELETE_RECORDING;
										RedKaraokeWebService.resetResults();
										response = RedKaraokeWebService.buildUrl(String.format("https://www.singing-app.example/api/delete_pm.php?userid=%1$s&pmid=%2$s&language=%3$s",
												UserSession.getInstance().getUserProfile().strUserProfileID, user_code, currentSiteName), true);
									}
									
									// Success means the response contains "OK" anywhere in its
									// text.
									boolean result = response.contains("OK");
									
									if (result) {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RecordDialogs.showAlertOkDismissable(activity, R.string.messages, R.string.OK);
												// Removes the row at the index captured when the
												// delete was confirmed, then hides the delete icon
												// and resets the selection.
												messages.remove(position);
												adapter.notifyDataSetChanged();
												clearSelection();
											}
										});
									} else {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												RecordDialogs.showAlertOkDismissable(activity, R.string.messages, R.string.error);
											}
										});
									}
									
									// Runs after both the success and the failure branch.
									if (loadingDialog != null && !isFinishing()) { loadingDialog.dismissDialog(); }
								}
							}).start();
							
						}
					});
					
					// Set NO Button
					LinearLayout layoutNO = (LinearLayout) confirmDialog
							.findViewById(R.id.layoutNO);
					confirmDialog.findViewById(R.id.icnNO);
					
					layoutNO.setOnTouchListener(new TouchClickListener(3) {
						@Override
						public void onTouchClick(View v) {
							if (confirmDialog != null) {
								confirmDialog.dismiss();
							}
						}
					});
					
					if (!activity.isFinishing()) {confirmDialog.show();}
				}
			}
		});
		
		final EditText say = (EditText) findViewById(R.id.say);
		say.setTypeface(FontManager.getInstance().getTypeface(this, 2));
		
		TextView icnCheckEdit = (TextView) findViewById(R.id.icCheck);
		icnCheckEdit.setTypeface(iconFont);
		icnCheckEdit.setText("\uf3d7");
		
		final TextView icnDeleteEdit = (TextView) findViewById(R.id.icDelete);
		icnDeleteEdit.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
		icnDeleteEdit.setText("\uf15a");
		icnDeleteEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				say.setText("");
			}
		});
		
		icnCheckEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Empty input shows a toast and sends nothing.
				if (!say.getText().toString().equals("")) {
					final String user_comment = say.getText().toString();
					// The input box is cleared before sending; the text already copied into
					// `user_comment` is what gets sent.
					say.setText("");
					
					final RedKaraokeWebService webService = new RedKaraokeWebService();
					
					loadingDialog = new LoadingDialog(activity, R.string.loading);
					if (!activity.isFinishing()) {loadingDialog.show(); }
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							String from_userid = UserSession.getInstance().getUserProfile().strUserProfileID;
							String to_userid = fromUserId;
							String title = user_comment;
							String text = AppConfig.songTitle;
							
							// The typed text goes in as the title argument; a result of "1" means
							// the send worked.
							String result = webService.sendPrivateMessage(v, from_userid, to_userid, title, activity);
							
							if (result.equals("1")) {
								// On success the whole thread is fetched again instead of
								// appending locally, so the list shows what the server holds.
								final List<DirectMessage> result_aux = RedKaraokeWebService.getPrivateMessagesThread(UserSession.getInstance().getUserProfile().strUserProfileID, fromUserId).getMessages();
								
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										messages.clear();
										messages.addAll(result_aux);
										adapter.notifyDataSetChanged();
										try {
                                            listView.setSelection(adapter.getCount() - 1);
                                        } catch (Exception e) {
                                        }
									}
								});
								
								if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
							}
							
							// Also reached when the send fails, so the loading dialog is dismissed
							// on that path too.
							if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
						}
					}).start();
					
				} else {
					Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.commentempty), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		// The selection starts empty each time the activity is created.
		selectedPosition = -1;
		AppConfig.selectedIndex = selectedPosition;
		
	}
	
	/**
	 * Clears any selection and dismisses open dialogs so none outlive the paused screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		clearSelection();
		if (loadingDialog != null && !isFinishing()) {loadingDialog.dismissDialog();}
		if (confirmDialog != null && !isFinishing()) {confirmDialog.dismiss();}
	}
	
	/**
	 * Resets both copies of the selection index to -1, hides the right icon and repaints every
	 * laid-out row white. It is safe to call when nothing is selected.
	 */
	public final void clearSelection() {
		selectedPosition = -1;
		AppConfig.selectedIndex = selectedPosition;
		
		TextView icnRight = (TextView) findViewById(R.id.icRight);
		Typeface iconFont = FontManager.getInstance().getTypeface(DirectMessageActivity.this, 0);
		icnRight.setTypeface(iconFont);
		icnRight.setText("");
		icnRight.setVisibility(View.GONE);
		
		try {
			ListView listView = (ListView) findViewById(R.id.listView);
			for (int j = 0; j < listView.getAdapter().getCount(); j++) {
				ViewGroup e = (ViewGroup) listView.getChildAt(j);
				if (e != null) {
					e.setBackgroundColor(getResources().getColor(R.color.white));
				}
			}
		} catch (Exception e) {
			
		}
	}
	
}
