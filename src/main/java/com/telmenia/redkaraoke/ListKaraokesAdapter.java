/*
 * Fills a list of karaoke songs, choosing each row's layout from the strSongID at that position:
 * "LOADMORE" and "SHOWMOREKARAOKES" draw action rows, anything else a song row. Clicks on action
 * rows and on a song row's body go, with the row's position, to the parent ListItemsActivity. Each
 * song row's favourites button follows bIsLocalUserData: when true it confirms, then removes the
 * song from the user's favourites and from this list; otherwise it adds the song. Every call
 * inflates a fresh row.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.common.common;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.KaraokeSong;
import com.telmenia.rkinterface.RedKaraokeInterface;

import java.util.Vector;

/**
 * Extends the ArrayAdapter and overrides the getView to customize
 * the rows in the list
 * 
 */
public class ListKaraokesAdapter extends ArrayAdapter<KaraokeSong> {
	private final Activity context;
	/**
	 * Removing a favourite deletes from this Vector directly before notifyDataSetChanged.
	 */
	public Vector<KaraokeSong> vectorKaraokeSongElements;
	/**
	 * When true, the favourites button shows the remove icon and its click removes instead of
	 * adds.
	 */
	public boolean bIsLocalUserData = false;
	private ListItemsActivity pParentActivity;
	
	/**
	 * A new holder per getView call, captured by that row's listeners, so karaokeID carries the
	 * row's song ID into the favourites click.
	 */
	static class ViewHolder {
		public TextView textView;
	    public ImageView imageView;
	    public TextView description;
	    public ImageButton btnFavorites;
	    public String karaokeID;
	}
	
	public ListKaraokesAdapter(Activity context, Vector<KaraokeSong> data) {
		super(context, R.layout.rowkaraokelayout, data);
		this.context = context;
		this.pParentActivity = (ListItemsActivity) context;  
        this.vectorKaraokeSongElements = data; 
        
		AppLog.debug("ListKaraokesAdapter", "Adapter initialized");
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View rowView;

		if (vectorKaraokeSongElements.get(position).strSongID.equalsIgnoreCase("LOADMORE")){
			AppLog.info("ListKaraokesAdapter.getView", "Adding LoadMore row");
			rowView = context.getLayoutInflater().inflate(R.layout.rowloadmorelayout, null, true);
			holder.textView = (TextView) rowView.findViewById(R.id.lblLoadMoreTitle);
			holder.textView.setText(R.string.loadmore);
			final View loadMoreRelativeLayout = (View) rowView.findViewById(R.id.loadMoreRelativeLayout);
			loadMoreRelativeLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pParentActivity.handleItemClick(position, v);
				}
			});
		} else {
			if (vectorKaraokeSongElements.get(position).strSongID.equalsIgnoreCase("SHOWMOREKARAOKES")){
				AppLog.info("ListKaraokesAdapter.getView", "Adding Show More Free row");
				rowView = context.getLayoutInflater().inflate(R.layout.rowshowmorelayout, null, true);
				holder.textView = (TextView) rowView.findViewById(R.id.lblLoadMoreTitle);
				holder.textView.setText(R.string.showmorekaraokes);
				final View loadMoreRelativeLayout = (View) rowView.findViewById(R.id.loadMoreRelativeLayout);
				loadMoreRelativeLayout.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						pParentActivity.handleItemClick(position, v);
					}
				});
			} else {
			rowView = context.getLayoutInflater().inflate(R.layout.rowkaraokelayout, null, true);
			holder.textView = (TextView) rowView.findViewById(R.id.lblKaraokeTitle);
			holder.imageView = (ImageView) rowView.findViewById(R.id.iconKaraokeList);
			holder.description = (TextView) rowView.findViewById(R.id.lblKaraokeOptions);
			holder.btnFavorites = (ImageButton) rowView.findViewById(R.id.btnFavorite);
			
			// Attached before the try, so row clicks still work if filling the row fails.
			final View listItemRelativeLayout = (View) rowView.findViewById(R.id.listItemRelativeLayout);
			listItemRelativeLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pParentActivity.handleItemClick(position, v);
				}
			});

			try
			{
				KaraokeSong pKaraokeSong = vectorKaraokeSongElements.get(position);
				holder.textView.setText(pKaraokeSong.strSongTitle + " - " + pKaraokeSong.strSongArtist);
				// E.g. quality "hd", iLyrics nonzero and iNoGuide 0 give "HD - " plus the
				// with-lyrics text and a trailing space; a nonzero iNoGuide appends the
				// without-guide text after that space.
				String strdescription = pKaraokeSong.strSongQuality.toUpperCase() + " - " + (pKaraokeSong.iLyrics == 0 ? context.getString(R.string.withoutlyrics) : context.getString(R.string.withlyrics)) + " " + (pKaraokeSong.iNoGuide == 0 ? "" : context.getString(R.string.withoutguide));
				holder.description.setText(strdescription);
				holder.karaokeID = pKaraokeSong.strSongID;
				
				// "VIP" in any case gets the VIP icon; every other value gets the free icon.
				if (pKaraokeSong.strSongAccess.equalsIgnoreCase("VIP"))
					holder.imageView.setImageResource(R.drawable.iconvip);
				else
					holder.imageView.setImageResource(R.drawable.iconfree);
				
				if (bIsLocalUserData == true)
					holder.btnFavorites.setImageResource(R.drawable.favoritesremove);
				else
					holder.btnFavorites.setImageResource(R.drawable.favoritesadd);
				
				
				holder.btnFavorites.setOnClickListener(new View.OnClickListener(){
					public void onClick(final View v) {
					
						// Logged-out users get an alert and no server call.
						if (common.g_bIsLoggedIn == false)
						{
							DialogHelper.showAlert(v.getContext(), R.string.app_name, 
									                          R.string.loginfirst);
						}
						else
						{
							
							final RedKaraokeInterface pRedKarokeInterface = new RedKaraokeInterface();
							
							if (bIsLocalUserData == true)
							{ 
								
								// Only BUTTON_POSITIVE acts; the same listener is on No, where the
								// switch matches nothing and the dialog just closes.
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
								    @Override
								    public void onClick(DialogInterface dialog, int which) {
								        switch (which){
								        case DialogInterface.BUTTON_POSITIVE:
											// On 1 the element at the position captured when this
											// row was drawn is removed and the list redrawn, so
											// remaining rows rebind with shifted positions; 0
											// shows a failure alert, other values nothing.
											int ret = pRedKarokeInterface.removeFavoriteSong(common.g_strUserID, holder.karaokeID);
									        switch (ret)
									        {
												case 0: DialogHelper.showAlert(v.getContext(), R.string.removingsong, R.string.favoritesongcannotberemoved);
												        break;
												case 1: 
													DialogHelper.showAlert(v.getContext(), R.string.removingsong, R.string.favoritesongremoved);
													vectorKaraokeSongElements.remove(position);
													notifyDataSetChanged(); 
													break;
												default:
									        }
								            break;
								        }
								    }
								};

								AlertDialog.Builder builder = new AlertDialog.Builder(context);
								builder.setMessage(R.string.areyousure).setPositiveButton(R.string.yes, dialogClickListener)
								    .setNegativeButton(R.string.no, dialogClickListener).show();
								
							}
							else
							{
								// 1 confirms the add and redraws, 2 means already a favourite, 0 a
								// failure; other values show no alert.
								int ret = pRedKarokeInterface.addFavoriteSong(common.g_strUserID, holder.karaokeID);
								switch (ret)
								{
									case 0: DialogHelper.showAlert(v.getContext(), R.string.addingsong, R.string.favoritesongcannotbeadded);
									        break;
									case 1: DialogHelper.showAlert(v.getContext(), R.string.addingsong, R.string.favoritesongadded);
									        notifyDataSetChanged(); 
									        break;
									case 2: DialogHelper.showAlert(v.getContext(), R.string.addingsong, R.string.favoritesongalreadyinfavorites);
									        break;
									default:
								}
							}
						}
					}
				});
				
			} catch (Exception e) { 
				// Logs the position and list size to match the failure to its element; the row is
				// returned with whatever was set before the exception.
				AppLog.logError("ListKaraokesAdapter.getView", "EXCEPTION:" + e.getMessage());
				AppLog.logError("ListKaraokesAdapter.getView", "Element number:" + (position) + " of" + vectorKaraokeSongElements.size() + " elements in the array");
			}
			}
		}
		
		return rowView;
	}
}
