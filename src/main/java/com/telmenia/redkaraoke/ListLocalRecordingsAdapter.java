/*
 * Builds one list row per recording kept on the device, showing title and artist, recording date
 * and an audio or video thumbnail. A tap on the row body passes the row's position to the hosting
 * ListItemsActivity. The upload button starts UploadRecording with the entry's details as extras.
 * The delete button asks for confirmation, removes the recording through LocalRecordings, and on
 * success drops the entry from the Vector the caller handed in and redraws the list.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.LocalRecordingEntry;

import java.util.Vector;

public class ListLocalRecordingsAdapter extends ArrayAdapter<LocalRecordingEntry> {

    /**
     * Hosting activity; it inflates rows, resolves strings, builds the confirmation dialog and
     * starts the upload screen for a result.
     */
    private final Activity context;
    /**
     * Same Vector reference that the constructor passes to the superclass, so removing an entry
     * here changes the data the adapter counts and shows.
     */
    public Vector<LocalRecordingEntry> vectorRecordingEntries;
	private ListItemsActivity pParentActivity;

    public ListLocalRecordingsAdapter(Activity context, Vector<LocalRecordingEntry> pVectorKaraoke) {
        super(context, R.layout.rowkaraokelayout, pVectorKaraoke);
        this.context = context;
        // The cast requires the hosting activity to be a ListItemsActivity; any other Activity
        // makes the constructor throw ClassCastException.
        pParentActivity = (ListItemsActivity) context;
        this.vectorRecordingEntries = pVectorKaraoke;
        AppLog.debug("ListLocalRecordingsAdapter", "Adapter initialized");
    }

    /**
     * Holds the row's child views so the listeners created in getView can reach them through one
     * final capture.
     */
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
            LayoutInflater inflater = context.getLayoutInflater();
            View rowView = inflater.inflate(R.layout.rowrecordinglayout, null, true);
            final ViewHolder holder = new ViewHolder();
            holder.titlerecord = (TextView) rowView.findViewById(R.id.lblRecordingTitle);
            holder.imageView = (ImageView) rowView.findViewById(R.id.iconKaraokeList);
            holder.description = (TextView) rowView.findViewById(R.id.lblRecordingUser);
            holder.playedtimes = (TextView) rowView.findViewById(R.id.lblTimesPlayed);
            holder.btnUpload = (Button) rowView.findViewById(R.id.btnUpload);
            holder.btnDelete = (Button) rowView.findViewById(R.id.btnDelete);

            // Row taps report the position captured when this row was built; the activity decides
            // what a tap does.
            View listItemRelativeLayout = (View) rowView
    				.findViewById(R.id.listItemRelativeLayout);
            listItemRelativeLayout.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				pParentActivity.handleItemClick(position, v);
    			}
    		});

        // Lookup and binding are inside the try, so an out-of-range position or a failing field is
        // logged and the row is still returned with whatever text its layout has by default.
        try {
            final LocalRecordingEntry pRecordingEntry = vectorRecordingEntries.get(position);

            // For example, title "Song A" and artist "Artist B" show as "Song A (Artist B)".
            holder.titlerecord.setText(pRecordingEntry.strSongTitle + " (" + pRecordingEntry.strSongArtist + ")");
            holder.description.setText(context.getString(R.string.recordedon) + " " + pRecordingEntry.strRecordingDate);
            // The counter label is cleared, so no play count is shown for local recordings.
            holder.playedtimes.setText("");
            
            // Type 2 is an audio-only recording
            if (pRecordingEntry.iRecordingType == 2) {
            	holder.imageView.setImageResource(R.drawable.thumbaudio);
            }
            else {
            	holder.imageView.setImageResource(R.drawable.thumbvideo);
            }

            holder.btnUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The extra keys are plain strings and must match the names the receiving
                    // activity reads.
                    Intent myIntent = new Intent(v.getContext(), UploadRecording.class);

                    myIntent.putExtra("id", pRecordingEntry.id);
                    myIntent.putExtra("SongTitle", pRecordingEntry.strSongTitle);
                    myIntent.putExtra("Artist", pRecordingEntry.strSongArtist);
                    myIntent.putExtra("RecordingFile",pRecordingEntry.strFilename);
                    myIntent.putExtra("RecordingType", pRecordingEntry.iRecordingType);
                    myIntent.putExtra("RecordingLength", pRecordingEntry.iRecordingLength);
                    myIntent.putExtra("SongID", pRecordingEntry.strSongID);

                    // Request code 0 routes the result back to the hosting activity's
                    // onActivityResult.
                    context.startActivityForResult(myIntent, 0);
                }
            });

            holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // One listener serves both dialog buttons and branches on which one was
                    // pressed.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    // Deletion is looked up by the entry's id, and only a true
                                    // result changes the list.
                                    boolean ret = LocalRecordings.DeleteLocalRecording(context, pRecordingEntry.id);
                                    if (ret) {
                                        DialogHelper.showAlert(context, R.string.recordings, R.string.localfiledeleted);
                                        // Removes by the position captured at bind time;
                                        // notifyDataSetChanged then rebuilds every visible row, so
                                        // the remaining rows get positions that match the shrunk
                                        // Vector.
                                        vectorRecordingEntries.remove(position);
                                        notifyDataSetChanged();
                                    }
                                    else DialogHelper.showAlert(context, R.string.recordings, R.string.localfilefaileddeleted);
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
            // The index and the list size are logged together so an out-of-range position can be
            // told apart from a binding error.
            AppLog.logError("ListLocalRecordingsAdapter.getView", "EXCEPTION:" + e.getMessage());
            AppLog.logError("ListLocalRecordingsAdapter.getView", "Element number:" + position + " of"
                    + vectorRecordingEntries.size() + " elements in the array");
            }
        return rowView;
	}
}
