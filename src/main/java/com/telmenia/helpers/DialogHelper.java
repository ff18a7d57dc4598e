package com.telmenia.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telmenia.redkaraoke.InitAppActivity;
import com.telmenia.redkaraoke.ListItemsActivity;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.SubscriptionActivity;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;

/**
 * Screen set-up and the dialogs of the older screens. Every dialog is shown at once and returned
 * so the screen can dismiss it when it pauses.
 */
public final class DialogHelper {

	/** Called as a screen starts or resumes: an active screen becomes the one dialogs are shown over. */
	public static void setup(Activity activity, boolean active) {
		if (active)
			AppConfig.currentActivity = activity;
	}

	public static AlertDialog showAlert(Context context, int message) {
		return showAlert(context, R.string.app_name, message);
	}

	public static AlertDialog showAlert(Context context, int title, int message) {
		return showAlert(context, context.getString(title), context.getString(message));
	}

	public static AlertDialog showAlert(Context context, String title, String message) {
		return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.OK, null));
	}

	/** An alert that closes the screen when it is confirmed. */
	public static AlertDialog showFatalAlert(final Activity activity, int title, int message) {
		return show(new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}));
	}

	public static AlertDialog showLoginDialog(Context context) {
		return showLoginDialog(context, R.string.app_name, R.string.loginfirst, true);
	}

	/** Asks to log in; OK opens the login form, which closes after the login when closeAfterLogin is set. */
	public static AlertDialog showLoginDialog(final Context context, int title, int message, final boolean closeAfterLogin) {
		return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, InitAppActivity.class);
						intent.putExtra("gotoLogin", true);
						intent.putExtra("CloseAfterLogin", closeAfterLogin ? "YES" : "NO");
						context.startActivity(intent);
					}
				}));
	}

	/** Offers the VIP subscription; OK opens the plans. */
	public static AlertDialog showSubscriptionDialog(final Activity activity) {
		return show(new AlertDialog.Builder(activity).setTitle(R.string.subscription).setMessage(R.string.govipinfo)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(activity, SubscriptionActivity.class);
						intent.putExtra("ListType", 12);
						intent.putExtra("IsPurchasing", true);
						activity.startActivityForResult(intent, 0);
					}
				}));
	}

	/** Asks for a rating; the button opens the app's page in the store. */
	public static AlertDialog showRating(final Activity activity) {
		return show(new AlertDialog.Builder(activity).setTitle(R.string.promotitle3).setMessage(R.string.promooverlaysubtitle3)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.reviewnow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.openOwnAppPage(activity);
					}
				}));
	}

	/** Searches karaokes: the terms go into the search history and the result list opens. */
	public static void search(Activity activity, String terms) {
		if (!AppConfig.searchHistory.contains(terms))
			AppConfig.searchHistory.add(terms);
		Intent intent = new Intent(activity, ListItemsActivity.class);
		intent.putExtra("ListType", 4);
		intent.putExtra("SearchTerms", terms);
		activity.startActivityForResult(intent, 0);
	}

	private static AlertDialog show(AlertDialog.Builder builder) {
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}
}
