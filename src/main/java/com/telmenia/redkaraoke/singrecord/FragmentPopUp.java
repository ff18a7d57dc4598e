/*
 * Small non-modal dialog that shows the progress of the upload held by the SongsUploader
 * singleton. onCreateDialog creates the dialog and styles its window through setupDialogWindow.
 * onCreateView then inflates the badge, reads the current item and its progress, wires the share
 * icon and the back key, and styles the window again. Callers drive it with showUploading,
 * setProgress and showUploadComplete, which switch between the progress and finished layouts.
 * buildShareUrl makes the link that the share text embeds.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.uiUtils.CircleProgressBar;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.SongsUploader;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.UploadItem;

public class FragmentPopUp extends DialogFragment {
	

	private CircleProgressBar progressBar;
	private TextView tvProgress, tvTapToShare;
	private RelativeLayout lyUploadingProgress, lyUploadingOk;
	private ViewGroup uploadView;
	/**
	 * Set in onCreateDialog; onCreateView and setupDialogWindow dereference it, so they depend on
	 * that call having come first.
	 */
	private Dialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		uploadView = (ViewGroup)inflater.inflate(R.layout.upload_badge, container, false);
		progressBar = (CircleProgressBar)uploadView.findViewById(R.id.custom_progressBar);
		tvProgress = (TextView)uploadView.findViewById(R.id.tvProgress);
		tvTapToShare = (TextView)uploadView.findViewById(R.id.tvTapToShare);
		lyUploadingProgress = (RelativeLayout)uploadView.findViewById(R.id.lyUploadingProgress);
		lyUploadingProgress.setVisibility(RelativeLayout.VISIBLE);
		lyUploadingOk = (RelativeLayout)uploadView.findViewById(R.id.lyUploadingOk);
		lyUploadingOk.setVisibility(RelativeLayout.GONE);

		TextView tv = (TextView) uploadView.findViewById(R.id.tvCheck);
		tv.setTypeface(IconFontLoader.loadIconTypeface(getActivity().getAssets()));
		tv.setText("\uf5e0");

        // The uploader must have a current item here, because its type decides whether sharing is
        // offered.
        UploadItem.UploadType uploadType = SongsUploader.getInstance().getCurrentItem().getType();

		// Group uploads hide the tap-to-share hint and get no click listener on the check icon.
		if (uploadType == UploadItem.UploadType.CLOSE_GROUP || uploadType == UploadItem.UploadType.OPEN_GROUP){
			tvTapToShare.setVisibility(View.INVISIBLE);
		}else{
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UploadItem upItem = SongsUploader.getInstance().getCurrentItem();
					if (null != upItem) {
						// finishCurrent runs before the share text is built, and upItem still
						// holds the label, comment and extra read below.
						SongsUploader.getInstance().finishCurrent();
						Intent sendIntent = new Intent();
						sendIntent.setAction(Intent.ACTION_SEND);
						sendIntent.setType("text/plain");

						String subject = getString(R.string.shareemsubject);
						if (subject == null) subject = "#title#, by #user#";
						// replace inserts the label and user name literally, so a "$" or
						// "\" in them is kept as is.
						subject = subject.replace("#title#", upItem.getLabel()).replace("#user#", UserSession.getInstance().getUserName());

						String text = getString(R.string.share_rec_loading);
						// Placeholders are replaced one after another; #url# is replaced only when
						// AppConfig.statusText is non-null, otherwise it stays in the shared text.
						if (text==null) text = "Listen to #user_name# singing #song_title# by #artist_name# with @SingAlongExample at #url#";
						text = text.replace("#song_title#", upItem.getLabel()).replace("#artist_name#", upItem.getComment()).replace("#user_name#", UserSession.getInstance().getUserName());
						if (null != AppConfig.statusText){
							text = text.replace("#url#", FragmentPopUp.buildShareUrl(upItem.getExtra(), upItem.getType()));
						}

						sendIntent.putExtra(Intent.EXTRA_TEXT, text);
						sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
						startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
					}
				}
			});
		}



		dialog.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				// Back is acted on at key down only and passed to the activity; returning false
				// leaves the key to the dialog as well.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (event.getKeyCode()) {
						case KeyEvent.KEYCODE_BACK:
							getActivity().onBackPressed();
							break;
					}
				}
				return false;
			}
		});

		progressBar.setProgress(SongsUploader.getInstance().getProgress());
		// The uploader's progress is shown as a number with a percent sign, so 42 reads as 42%.
		tvProgress.setText(SongsUploader.getInstance().getProgress()+"%");

		if (SongsUploader.getInstance().isUploading()) showUploadComplete();

		setupDialogWindow();

		return uploadView;
	}
	
	
	public void show(FragmentManager manager, String tag) {
		// Before onCreateDialog has run, the dialog is null and only the normal show happens.
		if (dialog != null)
			setupDialogWindow();
	    super.show(manager, tag);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		final Dialog dialog = getDialog();
		if (dialog != null) {
			final int width = ViewGroup.LayoutParams.WRAP_CONTENT;
			final int height = ViewGroup.LayoutParams.WRAP_CONTENT;

		    // Each start resets the window to wrap its content, after the attributes set in
		    // setupDialogWindow.
		    dialog.getWindow().setLayout(width, height);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialog = super.onCreateDialog(savedInstanceState);
		
		setupDialogWindow();
		
		if (dialog!=null){
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}

		return dialog;
	}

    private void setupDialogWindow() {
		// Made non-cancelable on every setup, so back and outside touches do not dismiss it.
		this.setCancelable( false );
		final Window window = dialog.getWindow();
	
		window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // Anchors the window to the bottom end corner; FLAG_NOT_TOUCH_MODAL lets touches outside
        // it reach the activity behind.
        window.setGravity(Gravity.BOTTOM | Gravity.END);
        
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags( WindowManager.LayoutParams.FLAG_DIM_BEHIND );
        
        
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.x = 0;
        // With bottom gravity, y lifts the window 200 pixels above the bottom edge.
        windowParams.y = 200;
        windowParams.width = 10;
        
        windowParams.dimAmount = 0.4f;
        window.setBackgroundDrawable(new ColorDrawable(0));
    
        this.setStyle( DialogFragment.STYLE_NO_FRAME, 0 );
	
        window.setAttributes(windowParams);
		window.setFlags( WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM );
        
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
    	dialog.setOnShowListener(new DialogInterface.OnShowListener() {
    	    @Override
    	    public void onShow(DialogInterface dialog) {
    	        // Once shown, FLAG_NOT_FOCUSABLE keeps key focus with the window behind, so the
    	        // screen under the badge stays usable.
    	        window.setFlags(
    	        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
    	        		WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    	        
    	        window.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
    	        		WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);         
    	           
    	    }
    	});
	}

	public void showUploading (){
		// Any exception, such as when the views are not yet inflated, is swallowed so the call has
		// no effect.
		try{
			lyUploadingOk.setVisibility(RelativeLayout.GONE);
			lyUploadingProgress.setVisibility(RelativeLayout.VISIBLE);
			tvProgress.setText("0%");
			progressBar.setProgress(0f);
		}catch (Exception e){}

	}

	public void showUploadComplete (){
		// Unlike showUploading, this method and setProgress have no guard and need onCreateView to
		// have run.
		lyUploadingOk.setVisibility(RelativeLayout.VISIBLE);
		lyUploadingProgress.setVisibility(RelativeLayout.GONE);
	}

	public void setProgress(int progress){
		progressBar.setProgress(progress);
		tvProgress.setText(progress+"%");
	}

	public static String buildShareUrl(String id, UploadItem.UploadType type) {
		String aux;
		// Group uploads link to the user's profile; other types add the recordings segment and the
		// id, so id 7 gives the profile path of the user name, then recordings, then 7.
		if (type == UploadItem.UploadType.CLOSE_GROUP || type == UploadItem.UploadType.OPEN_GROUP){
			aux = "http://www.singalong.example/profile/#name#";
			aux = aux.replace("#name#",UserSession.getInstance().getUserName());
		}else{
			aux = "http://www.singalong.example/profile/#name#/recordings/#id#";
			aux = aux.replace("#name#",UserSession.getInstance().getUserName()).replace("#id#", id);
		}
		return aux;
	}
}
