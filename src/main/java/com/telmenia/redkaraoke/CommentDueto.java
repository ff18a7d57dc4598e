/*
 * Lets the user send a text comment about a recording through ApiClient, using the
 * commentrecording layout. onCreate wires three handlers. The close button finishes the activity,
 * and each star button sets the shared rating field and repaints the row. The comment button
 * checks rating and text, then posts the URL-encoded text on a worker thread and shows the answer
 * on the UI thread. The star row and its label are made invisible right after wiring, so the stars
 * can't be tapped and rating stays at its starting value of 0.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telmenia.api.ApiClient;
import com.telmenia.helpers.DialogHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommentDueto extends Activity {
	/**
	 * Holds the last dialog the handlers assigned, so that onPause can dismiss it.
	 */
	AlertDialog dialog;

	/**
	 * Current star count, where 0 means not rated; the comment handler treats 0 together with
	 * empty text as nothing to send.
	 */
	int rating = 0;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.commentrecording);
       
        // Manejador del boton cancelar 
        ((ImageButton)this.findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View view) {
        		
        		CommentDueto.this.finish();

        	}

        });
        
        // Manejadores del control de estrellas
    	ViewGroup starsPanel = (ViewGroup)this.findViewById(R.id.linearLayoutStars);
    	
    	for (int c = 0; c< starsPanel.getChildCount();c++)
    	{
    		View starview = starsPanel.getChildAt(c);
    	
    		if (starview instanceof ImageButton)
    		{
    			ImageButton star = (ImageButton)starview;
    			
    	        ((ImageButton)star).setOnClickListener(new OnClickListener() {
    	        	
    	        	@Override
    	        	public void onClick(View view) {
    	        		
    	        		// Each star's tag must be a String holding its integer position, or the
    	        		// cast or parseInt throws here.
    	        		int newRating = Integer.parseInt((String)((ImageButton)view).getTag());
    	        		
    	        		// Para que la primera estrella pueda poner a cero
    	        		if ((CommentDueto.this.rating == 1) && (newRating == 1))
    	        			newRating = 0;
    	        		
    	        		// For example, with rating 1, tapping star 1 again stores 0, and the loop
    	        		// below then turns off every star tagged 1 or more.
    	        		CommentDueto.this.rating = newRating;
    	        		
    	            	ViewGroup starsPanel = (ViewGroup)CommentDueto.this.findViewById(R.id.linearLayoutStars);
    	            	
    	            	for (int c = 0; c< starsPanel.getChildCount();c++)
    	            	{
    	            		View starview = starsPanel.getChildAt(c);
    	            	
    	            		if (starview instanceof ImageButton)
    	            		{
    	            			ImageButton star = (ImageButton)starview;
    	            			
				        		// Stars up to the new rating are lit: with newRating 3, tags 1 to
				        		// 3 get estrellaon and tags 4 and up get estrellaoff.
				        		if (Integer.parseInt((String)star.getTag()) <= newRating)
				        			star.setImageResource(R.drawable.estrellaon);
				        		else
				        			star.setImageResource(R.drawable.estrellaoff);
    	            			
    	            		}
    	            	}
    	        		
    	        	}

    	        });
    
    		}
    	}

    	((ViewGroup)this.findViewById(R.id.linearLayoutStars)).setVisibility(View.INVISIBLE);
    	((TextView)this.findViewById(R.id.textView2)).setVisibility(View.INVISIBLE);

        
        // Manejador del boton comentar 
        ((ImageButton)this.findViewById(R.id.btnComment)).setOnClickListener(new OnClickListener() {
        	
        	@Override
        	public void onClick(View view) {
        		
        		// result is never changed, so the thank-you at the end appears whenever a rating
        		// was given without text.
        		boolean result = true;
        		
        		EditText txtComment = (EditText)CommentDueto.this.findViewById(R.id.txtComment);
        		
        		// With rating 0 and empty text there is nothing to send, so an alert is shown and
        		// kept in dialog.
        		if ((CommentDueto.this.rating == 0) && (txtComment.getText().length() == 0))
        			CommentDueto.this.dialog = DialogHelper.showAlert(CommentDueto.this, R.string.commentsnotcolon, R.string.nochangestosend);
        		else
        		{
        			// Primero enviamos el comentario si existe
        	        if (txtComment.getText().length() > 0 )
        	        {
        	        	// Llamada al web service
        	        	final ApiClient client = new ApiClient();
        	        	
        	        	String comment = txtComment.getText().toString();
        	        	try {
        	        		// Encodes the text as a form value, so "hola mundo" becomes
        	        		// "hola+mundo"; Java guarantees UTF-8 support, so the catch is not
        	        		// expected to run.
        	        		comment = URLEncoder.encode(comment,"UTF-8");
        	        	} catch (UnsupportedEncodingException e) {
        	    			DialogHelper.showAlert(CommentDueto.this, R.string.commentsnotcolon, R.string.wrongcharacters);
        	        		return;
        	        	}
        	        	
        	        	// The comment is posted on a worker thread; its answer is shown back on the UI thread.
        	        	final String text = comment;
        	        	new Thread(new Runnable() {
        	        		public void run() {
        	        	// The network call runs off the UI thread. The launching intent must carry
        	        	// recUserID and recID extras, because getExtras() returns null when it has
        	        	// none and the call then throws. Any non-zero result from postComment
        	        	// counts as posted.
        	        	final boolean posted = (client.postComment(getIntent().getExtras().getString("recUserID"), getIntent().getExtras().getString("recID"), text) != 0);
        	        	// Dialogs have to be built on the UI thread, so the outcome is handed back
        	        	// through runOnUiThread.
        	        	runOnUiThread(new Runnable() {
        	        		public void run() {
        	        	switch (posted ? 1 : 0)
        	        	{
	        	        	case 0:
	        	    			DialogHelper.showAlert(CommentDueto.this, R.string.commentsnotcolon,  R.string.errorsubmittingcomment);
	        	    			break;
	        	        	default:
	        	        		dialog = DialogHelper.showFatalAlert(CommentDueto.this, R.string.commentsnotcolon, R.string.feedbackthankyou);
        	        	}
        	        		}
        	        	});
        	        		}
        	        	}).start();
        	        	// Returning here stops the immediate thank-you below; the worker thread
        	        	// shows it only after a successful post.
        	        	return;
        	        }
        			
        			if (result)
        				dialog = DialogHelper.showFatalAlert(CommentDueto.this, R.string.commentsnotcolon, R.string.feedbackthankyou);
        		}
        
        	}

        });
        
	}

    @Override
    protected void onResume()
    {
        super.onResume();
        DialogHelper.setup(this, true);
    }	
    
    @Override
    protected void onPause()
    {
        super.onPause();
    	// Dismissing the held dialog while pausing stops it from outliving the activity's window.
    	if (this.dialog != null)
    		this.dialog.dismiss();
    }	
}
