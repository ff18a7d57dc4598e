/*
 * Builds list rows for recordings held on the server, plus a load-more row for any entry whose
 * recording ID equals LOADMORE, ignoring case. Normal rows show title, artist, the uploader and
 * the play count. They download the thumbnail on a background thread and post it back on the UI
 * thread. A delete button is shown only to the uploader; after confirmation it calls
 * RedKaraokeInterface.removeRecording and drops the row on success. Taps on either kind of row go
 * to the hosting ListItemsActivity with the row's position.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.common.common;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.RecordingEntry;
import com.telmenia.rkinterface.RedKaraokeInterface;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

public class ListRecordingsAdapter extends ArrayAdapter<RecordingEntry> {

    private final Activity context;
    /**
     * Same Vector reference the superclass holds, so a removal here is what the list counts and
     * draws after notifyDataSetChanged.
     */
    public Vector<RecordingEntry> vectorRecordingEntries;
	private ListItemsActivity parentActivity;


    public ListRecordingsAdapter(Activity context, Vector<RecordingEntry> pVectorKaraoke) {
        super(context, R.layout.rowkaraokelayout, pVectorKaraoke);
        this.context = context;
        // The hosting activity must be a ListItemsActivity, or the constructor throws
        // ClassCastException.
        parentActivity = (ListItemsActivity) context;
        this.vectorRecordingEntries = pVectorKaraoke;
        AppLog.debug("ListKaraokesAdapter", "Adapter initialized");
    }

    static class ViewHolder {
        public TextView titlerecord;
        public TextView description;
        public TextView playedtimes;
        public ImageView imageView;
        public Button btnUpload;
        public Button btnDelete;
    }

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        View rowView;
        final ViewHolder holder;
        // The entry is read before any try block, so an out-of-range position or a null recording
        // ID throws out of getView instead of being logged.
        final RecordingEntry pRecordingEntry = vectorRecordingEntries.get(position);
        // The sentinel check ignores case, so an ID of "loadmore" also produces the load-more row.
        if (pRecordingEntry.strRecordingID.equalsIgnoreCase("LOADMORE")) {

            AppLog.info("ListKaraokesAdapter.getView", "Adding LoadMore row");
            LayoutInflater inflater = context.getLayoutInflater();

            // Load More

            rowView = inflater.inflate(R.layout.rowloadmorelayout, null, true);
            holder = new ViewHolder();
            holder.titlerecord = (TextView) rowView.findViewById(R.id.lblLoadMoreTitle);
            holder.titlerecord.setText(R.string.loadmore);

            View loadMoreRelativeLayout = (View) rowView
                    .findViewById(R.id.loadMoreRelativeLayout);
            // The load-more row reports its position through the same handleItemClick call as
            // normal rows.
            loadMoreRelativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    parentActivity.handleItemClick(position, v);
                }
            });
        }
        else {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.rowrecordinglayout, null, true);
            holder = new ViewHolder();
            holder.titlerecord = (TextView) rowView.findViewById(R.id.lblRecordingTitle);
            holder.imageView = (ImageView) rowView.findViewById(R.id.iconKaraokeList);
            holder.description = (TextView) rowView.findViewById(R.id.lblRecordingUser);
            holder.playedtimes = (TextView) rowView.findViewById(R.id.lblTimesPlayed);
            holder.btnUpload = (Button) rowView.findViewById(R.id.btnUpload);
            holder.btnDelete = (Button) rowView.findViewById(R.id.btnDelete);

            // INVISIBLE hides the upload button but keeps its space, so the layout of the row does
            // not shift.
            holder.btnUpload.setVisibility(View.INVISIBLE);

            View listItemRelativeLayout = (View) rowView
                    .findViewById(R.id.listItemRelativeLayout);
            listItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    parentActivity.handleItemClick(position, v);
                }
            });

            try {

                holder.titlerecord.setText(pRecordingEntry.strRecordingTitle + " (" + pRecordingEntry.strRecordingArtist + ")");
                holder.description.setText(context.getString(R.string.recordedby) + " " + pRecordingEntry.strRecordingUser);
                // For iRecordingPlays 5 the label reads the played string, then " 5 ", then the
                // times string.
                holder.playedtimes.setText(context.getString(R.string.played) + " " + pRecordingEntry.iRecordingPlays + " " + context.getString(R.string.times));

                // Only the owner of a recording may delete it
                if (pRecordingEntry.strRecordingUser.equals(common.g_strUsername) == false) {
                    holder.btnDelete.setVisibility(View.INVISIBLE);
                }

                String strfileURL = pRecordingEntry.strThumbnail;
                // Thumbnails whose URL contains thumbAudio.jpg are not fetched, so those rows keep
                // the layout's default image.
                if (!strfileURL.contains("thumbAudio.jpg")) {

                    // The download runs on its own thread because Android does not allow network
                    // access on the main thread.
                    new Thread(new Runnable() {
                        public void run() {
                            try {

                                URL myFileUrl = new URL(strfileURL);
                                HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                                conn.setDoInput(true);
                                conn.connect();
                                InputStream is = conn.getInputStream();
                                // decodeStream returns null when the data is not a decodable
                                // image, and setting a null bitmap leaves the ImageView empty.
                                final Bitmap bmImg = BitmapFactory.decodeStream(is);

                                // Views may only be changed on the UI thread, so the decoded
                                // bitmap is handed back through runOnUiThread.
                                parentActivity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        holder.imageView.setImageBitmap(bmImg);
                                    }
                                });

                            } catch (IOException e) {
                                // A failed download is only printed, and the row keeps its default
                                // image.
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }

                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        RedKaraokeInterface rkInterface = new RedKaraokeInterface();
                                        // The recording ID and the search localization held in
                                        // common are sent; only a result of 1 counts as success.
                                        int ret = rkInterface.removeRecording(pRecordingEntry.strRecordingID, common.g_strLocalizationSearch);
                                        if (ret == 1) {
                                            DialogHelper.showAlert(context, R.string.recordings, R.string.remotefiledeleted);
                                            // Removes by the position captured at bind time and
                                            // redraws, so later rows take the shifted positions.
                                            vectorRecordingEntries.remove(position);
                                            notifyDataSetChanged();
                                        } else
                                            DialogHelper.showAlert(context, R.string.recordings, R.string.remotefilefaileddeleted);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(R.string.areyousure).setPositiveButton(R.string.yes, dialogClickListener)
                                .setNegativeButton(R.string.no, dialogClickListener).show();
                    }
                });


            } catch (Exception e) {
                // Position and list size are logged so a bad index can be told apart from a field
                // that failed to bind.
                AppLog.logError("ListKaraokesAdapter.getView", "EXCEPTION:" + e.getMessage());
                AppLog.logError("ListKaraokesAdapter.getView", "Element number:" + position + " of"
                        + vectorRecordingEntries.size() + " elements in the array");
            }
        }

        return rowView;
	}
}
