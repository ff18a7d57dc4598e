/*
 * Shows a confirmation screen whose back button is hidden, and turns the bracketed part of one
 * text line into a tappable link. Tapping that link opens KaraokeActivity and closes this screen.
 * The Flurry session is started in onStart and ended in onStop.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ListItem;
import com.telmenia.helpers.DialogHelper;

import java.util.Vector;

public class ConfirmationActivity extends Activity {

	// Listado de items
	private java.util.Vector<ListItem> items = null;
	
	private Activity
		activity;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.activity = this;

		if (Build.VERSION.SDK_INT < 9)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.confirmation);
        
        View buttonBack = this.findViewById(R.id.btnBack);
        
        // The listener is still attached, so if the button is made visible it simply finishes the
        // activity.
        buttonBack.setVisibility(View.GONE);
        
        buttonBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				ConfirmationActivity.this.finish();
			}
		});

        
        TextView s = (TextView)this.findViewById(R.id.substext2);
        s.setMovementMethod(LinkMovementMethod.getInstance());
        
        // setMovementMethod above makes the TextView keep its text as a Spannable, which lets this
        // cast hold and lets taps reach the ClickableSpan.
        Spannable span = (Spannable)s.getText();
        
        String text = this.getString(R.string.substext21b);
        
        // The indices come from the substext21b string but are applied to the text in substext2;
        // for "Go [here] now" start is 3 and end is 8, so the span covers indices 3 to 6.
        int startPos = text.indexOf("[");
        int endPos = text.indexOf("]");
        
        if ((startPos != -1) && (endPos != -1)) {
	        ClickableSpan clickSpan = new ClickableSpan() {
	            @Override
	            public void onClick(View widget) {
					Intent i = new Intent(widget.getContext(), KaraokeActivity.class);
					startActivityForResult(i, 0);
					// Finishing right after starting KaraokeActivity means Back from there does
					// not return to this screen.
					finish();
	            }
	        };
	 
	        span.setSpan(clickSpan, startPos, endPos - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}
	
	
    @Override
    protected void onStart() {
      super.onStart();
      
      FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }	

    @Override
    public void onStop() {
      super.onStop();
      
      FlurryAgent.onEndSession(this);
    }
	
    @Override
    protected void onResume()
    {
        super.onResume();
        DialogHelper.setup(this, true);
    }

}
