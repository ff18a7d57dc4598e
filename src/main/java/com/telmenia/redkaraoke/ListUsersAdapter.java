/*
 * Builds list rows for user profiles, plus a load-more row for a profile whose ID equals LOADMORE,
 * ignoring case. Normal rows show the user's name and counts of recordings, comments and fans, and
 * fetch the profile picture on a background thread. The favorites button works in one of two
 * modes, chosen by bIsLocalUserData. In remove mode it confirms, removes the user from the
 * logged-in user's favorite performers and drops the row. In add mode it adds the user. Both modes
 * require common.g_bIsLoggedIn, and row taps go to the hosting ListItemsActivity with the row's
 * position.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.common.common;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.RedKaraokeInterface;
import com.telmenia.rkinterface.UserProfile;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class ListUsersAdapter extends ArrayAdapter<UserProfile> {

    private final Activity context;
    /**
     * Chooses the favorites mode for all rows. The icon is picked when a row is built, but the
     * click handler reads this field when the button is pressed.
     */
    public boolean bIsLocalUserData = false;
    /**
     * Same Vector reference the superclass holds, so removing a favorite here shrinks the list
     * that is drawn.
     */
    public Vector<UserProfile> vectorUserElements;
	private ListItemsActivity parentActivity;


    public ListUsersAdapter(Activity context, Vector<UserProfile> pVectorProfiles) {
        super(context, R.layout.rowuserlayout, pVectorProfiles);
        this.context = context;

        // The hosting activity must be a ListItemsActivity, or the constructor throws
        // ClassCastException.
        parentActivity = (ListItemsActivity) context;
        this.vectorUserElements = pVectorProfiles;
        AppLog.debug("ListUsersAdapter", "Adapter initialized");
    }

    static class ViewHolder {
        public TextView txtUsername;
        public TextView txtNumRecordings;
        public TextView txtNumComments;
        public TextView txtNumFans;
        public ImageView imageView;
        public ImageButton btnFavorites;
        public String strUserID;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        // The holder is final so the favorites listener and the picture thread can both capture
        // it.
        final ViewHolder holder = new ViewHolder();
        View rowView;
        // The sentinel check runs before any try block, so a bad position or a null profile ID
        // throws out of getView.
        if (vectorUserElements.get(position).strUserProfileID.equalsIgnoreCase("LOADMORE")) {

            AppLog.info("ListKaraokesAdapter.getView", "Adding LoadMore row");
            LayoutInflater inflater = context.getLayoutInflater();

            rowView = inflater.inflate(R.layout.rowloadmorelayout, null, true);
            // On the load-more path only txtUsername is set, and it holds the load-more title.
            holder.txtUsername = (TextView) rowView.findViewById(R.id.lblLoadMoreTitle);
            holder.txtUsername.setText(R.string.loadmore);

            View loadMoreRelativeLayout = (View) rowView
                    .findViewById(R.id.loadMoreRelativeLayout);
            loadMoreRelativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    parentActivity.handleItemClick(position, v);
                }
            });
        }
        else {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowuserlayout, null, true);
            holder.txtUsername = (TextView) rowView.findViewById(R.id.lblUserName);
            holder.txtNumRecordings = (TextView) rowView.findViewById(R.id.lblNumRecordings);
            holder.txtNumComments = (TextView) rowView.findViewById(R.id.lblNumComments);
            holder.txtNumFans = (TextView) rowView.findViewById(R.id.lblNumFans);
            holder.imageView = (ImageView) rowView.findViewById(R.id.iconUser);
            holder.btnFavorites = (ImageButton) rowView.findViewById(R.id.btnFavorite);

            try {
                final UserProfile pUserProfile = vectorUserElements.get(position);
                holder.txtUsername.setText(pUserProfile.strUserProfileName);
                holder.txtNumRecordings.setText(context.getString(R.string.numrecordings) + " " + pUserProfile.iNumRecordings);
                holder.txtNumComments.setText(context.getString(R.string.numcomments) + " " + pUserProfile.iNumComments);
                holder.txtNumFans.setText(context.getString(R.string.numfans) + " " + pUserProfile.iNumFans);
                // The profile ID is kept in the holder for the favorites calls made later from the
                // click handler.
                holder.strUserID = pUserProfile.strUserProfileID;

                if (bIsLocalUserData) holder.btnFavorites.setImageResource(R.drawable.favoritesremove);
                else holder.btnFavorites.setImageResource(R.drawable.favoritesadd);

                holder.btnFavorites.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Favorites belong to the logged-in account, so nothing is sent to the
                        // server until the user has logged in.
                        if (common.g_bIsLoggedIn == false) {
                            DialogHelper.showAlert(view.getContext(), R.string.app_name, R.string.loginfirst);
                            return;
                        } else {
                            int ret;
                            final RedKaraokeInterface pRedKarokeInterface = new RedKaraokeInterface();

                            // In remove mode the call waits for the dialog, and the method returns
                            // after showing it, so the add branch cannot run.
                            if (bIsLocalUserData == true) {
                                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                int ret;
                                                // Removes holder.strUserID from the favorites of
                                                // common.g_strUserID. A result of 0 reports failure
                                                // and 1 drops the row; any other value closes
                                                // without a message.
                                                ret = pRedKarokeInterface.removeFavoritePerformer(common.g_strUserID, holder.strUserID);
                                                switch (ret) {
                                                    case 0: // Failure
                                                        DialogHelper.showAlert(view.getContext(), R.string.removingartist, R.string.favoriteartistcannotberemoved);
                                                        return;

                                                    case 1: // Removed
                                                        DialogHelper.showAlert(view.getContext(), R.string.removingartist, R.string.favoriteartistremoved);
                                                        // Removes by the position captured at bind time,
                                                        // then redraws so the later rows take the shifted
                                                        // positions.
                                                        vectorUserElements.remove(position);
                                                        notifyDataSetChanged();
                                                        break;
                                                }
                                                return;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setMessage(R.string.areyousure).setPositiveButton(R.string.yes, dialogClickListener)
                                        .setNegativeButton(R.string.no, dialogClickListener).show();
                                return;
                            }
                            else {
                                // Adding needs no confirmation. A result of 0 means failure, 1
                                // means added and 2 means already a favorite, and any other value
                                // shows nothing.
                                ret = pRedKarokeInterface.addFavoritePerformer(common.g_strUserID, holder.strUserID);
                                switch (ret) {
                                    case 0: // Failure
                                        DialogHelper.showAlert(view.getContext(), R.string.addingartist, R.string.favoriteartistcannotbeadded);
                                        break;

                                    case 1: // Added
                                        DialogHelper.showAlert(view.getContext(), R.string.addingartist, R.string.favoriteartistadded);
                                        // Adding leaves the Vector unchanged, so the row stays
                                        // where it is.
                                        notifyDataSetChanged();
                                        break;

                                    case 2: // Already in favorites
                                        DialogHelper.showAlert(view.getContext(), R.string.addingartist, R.string.favoriteartistalreadyinfavorites);
                                        break;
                                }
                            }
                        }
                    }
                });

                View listItemRelativeLayout = (View) rowView
                        .findViewById(R.id.listItemRelativeLayout);
                // Row taps report the position captured at bind time to the activity.
                listItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        parentActivity.handleItemClick(position, v);
                    }
                });

                // The URL is used as given; a malformed one makes new URL throw an IOException
                // subtype, which the thread below catches and prints.
                final String strfileURL = pUserProfile.strUserProfilePictureURL;

                AppLog.info("Getting image", "User:" + pUserProfile.strUserProfileName + " - URL:" + strfileURL);

                // Each bound row starts its own download thread, and the result is posted to this
                // row's holder when it arrives.
                new Thread(new Runnable() {
                    public void run() {
                        try {

                            URL myFileUrl = new URL(strfileURL);
                            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                            conn.setDoInput(true);
                            conn.connect();
                            InputStream is = conn.getInputStream();
                            final Bitmap bmImg = BitmapFactory.decodeStream(is);

                            // The bitmap is set on the UI thread, as views may only be changed
                            // there; a null result from decodeStream leaves the image empty.
                            parentActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    holder.imageView.setImageBitmap(bmImg);
                                }
                            });

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();


            } catch (Exception e) {
                // Position and list size are logged so an out-of-range index can be told apart
                // from a failed binding.
                AppLog.logError("ListUsersAdapter.getView", "EXCEPTION:" + e.getMessage());
                AppLog.logError("ListUsersAdapter.getView", "Element number:" + position + " of"
                        + vectorUserElements.size() + " elements in the array");
            }
        }

        return rowView;
	}
}
