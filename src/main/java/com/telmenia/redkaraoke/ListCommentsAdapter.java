/*
 * Fills a list showing one recording followed by its comments, choosing each row's layout from the
 * strCommentID of the element at that position. "HEADER" draws the recording details and action
 * buttons, "LOADMORE" draws a row that hands its click to the parent ListItemsActivity, and
 * anything else draws a single comment. The header reads the RecordingFile stored by
 * setRecordingFile, so that call must come before the header is first drawn. The first header draw
 * also starts playback through playRecording, which clears bIsFirstTime so later redraws do not
 * replay.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmenia.common.common;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.StringUtils;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.rkinterface.RecordingComment;
import com.telmenia.rkinterface.RecordingFile;
import com.telmenia.rkinterface.RedKaraokeInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Extends the ArrayAdapter and overrides the getView to customize
 * the rows in the list
 * 
 */
public class ListCommentsAdapter extends ArrayAdapter<RecordingComment> {
	private final Activity context;
	/**
	 * The same Vector passed to the base ArrayAdapter; getView indexes it by position and checks
	 * its size to decide whether the comments label shows.
	 */
	public Vector<RecordingComment> vectorCommentElements;
	public RecordingFile recFile;
	/**
	 * The same object as context, cast in the constructor, so an activity that is not a
	 * ListItemsActivity makes construction throw ClassCastException; it receives load-more clicks
	 * and the results of every activity started here.
	 */
	private ListItemsActivity pParentActivity;
	/**
	 * Stays true until playRecording first runs, whether that run came from the first header draw
	 * or from the play button.
	 */
	private boolean bIsFirstTime = true;
	
	/**
	 * The holders only group views found during one getView call; they are created fresh each time
	 * and never attached to a row, so nothing is cached between calls.
	 */
	static class ViewHolder {
		public TextView textView;
	}
	
	static class ViewHolderComment {
		public TextView lblUserNameLabel;
		public TextView lblUserCommentDate;
		public TextView lblUserCommentContent;
	}
	
	static class ViewHolderHeader {
		public ImageButton btnPlay;
		public ImageButton btnComment;
		public ImageButton btnAddFavorite;
		public ImageButton btnShare;
		public ImageView imageView;
		public TextView txtTitle;
		public TextView txtPerformer;
		public TextView txtPopularityContent;
		public TextView txtDateContent;
		public TextView txtCommentFromUser;
		public TextView txtCommentContent;
		public TextView txtCommentsFromLabel;
		public TextView txtStars;
	}
	
	public ListCommentsAdapter(Activity context, Vector<RecordingComment> data) {
		super(context, R.layout.rowkaraokelayout, data);
		this.context = context;
		this.pParentActivity = (ListItemsActivity) context;  
        this.vectorCommentElements = data; 
        
		AppLog.debug("ListCommentsAdapter", "Adapter initialized");
	}
	
	/**
	 * Must be called before the header row is first drawn, since the header and playRecording read
	 * recFile's fields directly.
	 */
	public void setRecordingFile(RecordingFile rf)
    {
    	this.recFile = rf;
    }

	/**
	 * Inflates a new row on every call instead of reusing convertView; convertView is returned
	 * only when inflating the header or comment layout throws, after the catch logs it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderHeader holderheader = new ViewHolderHeader();
		ViewHolderComment holdercomment = new ViewHolderComment();
		ViewHolder holdermore = new ViewHolder();
		String strFirstString;
		View rowView = convertView;

		// Sentinel IDs are compared case-insensitively, so "LoadMore" selects this branch too.
		if (vectorCommentElements.get(position).strCommentID.equalsIgnoreCase("LOADMORE")){
			AppLog.info("ListCommentsAdapter.getView", "Adding LoadMore row");
			rowView = context.getLayoutInflater().inflate(R.layout.rowloadmorelayout, null, true);
			holdermore.textView = (TextView) rowView.findViewById(R.id.lblLoadMoreTitle);
			holdermore.textView.setText(R.string.loadmore);
			final View loadMoreRelativeLayout = (View) rowView.findViewById(R.id.loadMoreRelativeLayout);
			loadMoreRelativeLayout.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					pParentActivity.handleItemClick(position, v);
				}
			});
		} else {
			if (vectorCommentElements.get(position).strCommentID.equalsIgnoreCase("HEADER")){
				// Lets play first time load recording
				if (this.bIsFirstTime == true)
					this.playRecording(this.recFile);
				
				try
				{
					rowView = context.getLayoutInflater().inflate(R.layout.rowcommentheaderlayout, null, true);
					holderheader.imageView = (ImageView) rowView.findViewById(R.id.imgRecording);
					holderheader.txtTitle = (TextView) rowView.findViewById(R.id.lblRecordingTitle);
					holderheader.txtPerformer = (TextView) rowView.findViewById(R.id.lblRecordingArtist);
					holderheader.txtPopularityContent = (TextView) rowView.findViewById(R.id.lblRecordingPopularityContent);
					holderheader.txtDateContent = (TextView) rowView.findViewById(R.id.lblRecordingDateContent);
					holderheader.btnPlay = (ImageButton) rowView.findViewById(R.id.btnPlayRecording);
					holderheader.btnComment = (ImageButton) rowView.findViewById(R.id.btnComment);
					holderheader.btnAddFavorite = (ImageButton) rowView.findViewById(R.id.btnFavorite);
					holderheader.btnShare = (ImageButton) rowView.findViewById(R.id.btnShare);
					holderheader.txtCommentFromUser = (TextView) rowView.findViewById(R.id.lblRecordingUser);
					holderheader.txtCommentContent = (TextView) rowView.findViewById(R.id.txtComments);
					holderheader.txtCommentsFromLabel = (TextView) rowView.findViewById(R.id.txtCommentsAbout);
					holderheader.txtStars = (TextView) rowView.findViewById(R.id.txtStars);
					
					// Shows only when the list holds more than the header element; with size 1 the
					// label is hidden but, being INVISIBLE rather than GONE, still takes its
					// layout space.
					if (this.vectorCommentElements.size() > 1)
						holderheader.txtCommentsFromLabel.setVisibility(TextView.VISIBLE);
					else
						holderheader.txtCommentsFromLabel.setVisibility(TextView.INVISIBLE);
					
					int numStars = (int)recFile.dblRecordingFileAverage;
					strFirstString = "";
					for (int i=0; i<numStars; i++){
						strFirstString += "\u2605";
					}
					holderheader.txtStars.setText(strFirstString);
					
					String strTitle = recFile.strRecordingFileTitle + pParentActivity.getString(R.string.performedby) + recFile.strRecordingFileUser;
					holderheader.txtTitle.setText(strTitle);
					holderheader.txtPerformer.setText(recFile.strRecordingFileArtist);
					// Shows the raw double and the vote count, e.g. average 3.7 with 12 votes
					// gives "3.7(12" plus the votes text and ")".
					holderheader.txtPopularityContent.setText(recFile.dblRecordingFileAverage + "(" + recFile.iRecordingFileVotes + pParentActivity.getString(R.string.votes) +")");
					holderheader.txtDateContent.setText(recFile.strRecordingFileRecordingDate);
					// Passed through StringUtils.unescapeHtml before display, as the comment rows'
					// text is too.
					holderheader.txtCommentContent.setText(StringUtils.unescapeHtml(recFile.strRecordingFileComment));
					holderheader.txtCommentFromUser.setText(recFile.strRecordingFileUser);
					// setImage opens the connection and decodes the bitmap on a worker thread, and
					// the bitmap is set on the image view's own thread.
					setImage(recFile.strRecordingFileImage, holderheader.imageView);
					
					
					holderheader.btnPlay.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							playRecording(recFile);
						}
					});
					
					// Commenting needs a logged-in user; otherwise a login dialog appears instead
					// of CommentRecording, which receives the recording ID and its owner's user
					// ID.
					holderheader.btnComment.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							if (common.g_bIsLoggedIn == true)
							{
								Intent myIntent = new Intent(v.getContext(), CommentRecording.class);
								myIntent.putExtra("recID", recFile.strRecordingFileID);
								myIntent.putExtra("recUserID", recFile.strRecordingFileUserID);
								pParentActivity.startActivityForResult(myIntent, 0);
							}
							else
							{
								DialogHelper.showLoginDialog(context, R.string.app_name, 
										        R.string.loginfirsttorecord,
												true);
							}
						}
					});
					
					// Adds the recording's performer, not the recording, to the user's favourites;
					// the call runs synchronously in the click handler, and its result picks the
					// alert: 0 cannot be added, 1 added, 2 already a favourite, any other value
					// nothing.
					holderheader.btnAddFavorite.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							if (common.g_bIsLoggedIn == false)
							{
								DialogHelper.showLoginDialog(context, R.string.app_name, 
										                  R.string.loginfirsttorecord,
														  true);
							}
							else
							{
								if (common.g_bIsLoggedIn == true)
								{
									int ret;
									RedKaraokeInterface pRedKarokeInterface = new RedKaraokeInterface();
									
									ret = pRedKarokeInterface.addFavoritePerformer(common.g_strUserID, recFile.strRecordingFileUserID);
									switch (ret)
									{
										case 0: DialogHelper.showAlert(v.getContext(), R.string.addingartist, R.string.favoriteartistcannotbeadded);
										        break;
										case 1: DialogHelper.showAlert(v.getContext(), R.string.addingartist, R.string.favoriteartistadded);
										        break;
										case 2: DialogHelper.showAlert(v.getContext(), R.string.addingartist, R.string.favoriteartistalreadyinfavorites);
										        break;
										default:
									}
								}
							}
						}
					});
					
					// Forwards the recording's social fields as extras; unlike comment and
					// favourite, no login check is made.
					holderheader.btnShare.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							Intent myIntent = new Intent(v.getContext(), SocialShare.class);
							myIntent.putExtra("link", recFile.strSocialURL);
							myIntent.putExtra("picture", recFile.strSocialImage);
							myIntent.putExtra("name", recFile.strSocialTitle);
							myIntent.putExtra("description", recFile.strSocialDescription);
							myIntent.putExtra("source", recFile.strSocialVideoSrc);
							myIntent.putExtra("recID", recFile.strRecordingFileID);
							
							pParentActivity.startActivityForResult(myIntent, 0);
						}
					});
				} catch (Exception e) { AppLog.logError("ListCommentsAdapter.HeaderLayout", e.getMessage());}
			}
			else{
				try
				{
						// Shows the user, date and unescaped text of the element at this position;
						// on failure the position is logged and the partly filled row is still
						// returned.
						rowView = context.getLayoutInflater().inflate(R.layout.rowcommentlayout, null, true);
						holdercomment.lblUserNameLabel = (TextView) rowView.findViewById(R.id.lblUserName);
						holdercomment.lblUserCommentDate = (TextView) rowView.findViewById(R.id.lblCommentDate);
						holdercomment.lblUserCommentContent = (TextView) rowView.findViewById(R.id.lblCommentText);
			
						RecordingComment pRecordingComment = vectorCommentElements.get(position);
	
						holdercomment.lblUserNameLabel.setText(pRecordingComment.strCommentUser);
						holdercomment.lblUserCommentDate.setText(pRecordingComment.strCommentDate);
						holdercomment.lblUserCommentContent.setText(StringUtils.unescapeHtml(pRecordingComment.strCommentText));
					} catch (Exception e) { AppLog.logError("ListCommentsAdapter.CommentLayout(" + position + ")", e.getMessage());}
				}
				
			}
		
		return rowView;
	}
	
	/**
	 * Opens a player for recFile and clears the first-time flag: types 3 and 4 go to VideoPlayer
	 * with only the URL, every other type to LocalAudioPlayer with URL, title and the artist
	 * prefixed by the popularby text. Both start with request code 0.
	 */
	void playRecording(RecordingFile rf){
		bIsFirstTime = false;
		if ((recFile.iRecordingFileRecordingType == 3) || (recFile.iRecordingFileRecordingType == 4))
		{
			Intent myIntent;
			myIntent = new Intent(pParentActivity, VideoPlayer.class);
			myIntent.putExtra("RecordingFile", recFile.strRecordingFileURL);
			
			pParentActivity.startActivityForResult(myIntent, 0);
		}
		else
		{
			Intent myIntent;
			myIntent = new Intent(pParentActivity, LocalAudioPlayer.class);
			myIntent.putExtra("URLSong", recFile.strRecordingFileURL);
			myIntent.putExtra("SongTitle", recFile.strRecordingFileTitle);
			myIntent.putExtra("Artist", pParentActivity.getString(R.string.popularby) + recFile.strRecordingFileArtist);
			
			pParentActivity.startActivityForResult(myIntent, 0);
		}
	}
	
	/**
	 * Each call starts its own thread and nothing is cached, so every header draw downloads the
	 * image again.
	 */
	void setImage(String fileUrl, final ImageView imView){
		// If the URL is malformed, myFileUrl stays null and the worker below fails and sets no
		// image.
		URL myFileUrl = null;   
		  try {
		   myFileUrl= new URL(fileUrl);
		  } catch (MalformedURLException e) {
		   e.printStackTrace();
		  }
		  // Copied into a final local so the anonymous Runnable can capture it.
		  final URL imageUrl = myFileUrl;
		  new Thread(new Runnable() {
			  public void run() {
		  try {
		   HttpURLConnection conn= (HttpURLConnection)imageUrl.openConnection();
		   conn.setDoInput(true);
		   conn.connect();
		   InputStream is = conn.getInputStream();
		   // decodeStream returns null for data it cannot decode, in which case the post below
		   // clears the image.
		   final Bitmap bmImg = BitmapFactory.decodeStream(is);
		   // Views may only be changed on the UI thread, hence the post rather than a direct call
		   // from this worker.
		   imView.post(new Runnable() {
			   public void run() {
				   imView.setImageBitmap(bmImg);
			   }
		   });
		  } catch (Exception e) {
			  // Network or decode failures are only printed; the image view keeps whatever it
			  // showed before.
			  e.printStackTrace();
		  }
			  }
		  }).start();

	}
}
