/*
 * Shows a non-cancelable dialog that lists the entries of the language_array resource and returns
 * the tapped row as an activity result. onCreate builds one LanguageItem per string and binds the
 * items through LanguageAdapter. onItemClick sends the zero-based position back under "valueName"
 * with RESULT_OK and finishes. The back key finishes without setting a result, so the caller gets
 * the default cancel result.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmenia.redkaraoke.LanguageItem;
import com.telmenia.redkaraoke.R;

import java.util.ArrayList;
import java.util.List;

public class ListLanguages extends Activity implements AdapterView.OnItemClickListener {

	Dialog dialog;
	List<LanguageItem> languages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawableResource(R.drawable.button_white);
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.listbuytypes, null, false);
		
		dialog.setContentView(view);
		// Outside taps cannot close the dialog; only a row click or the key listener below ends
		// the activity.
		dialog.setCancelable(false);
		

		String[] array = getResources().getStringArray(R.array.language_array);
		Integer[] langIcs = { R.drawable.es, R.drawable.en, R.drawable.ja,
				R.drawable.pt, R.drawable.fr, R.drawable.de, R.drawable.id,
				R.drawable.zh, R.drawable.vi };

		languages = new ArrayList<LanguageItem>();

		// Creates one item per array entry. Its index is what onItemClick later returns, so row
		// order must match the resource order.
		for (int i = 0; i < array.length; i++) {
			LanguageItem item = new LanguageItem(langIcs[0], array[i]);
			languages.add(item);
		}

		LanguageAdapter adapter = new LanguageAdapter(this, languages);
		ListView listView = (ListView) dialog.findViewById(R.id.listview);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK){
					finish();
					if(!isFinishing()){
						ListLanguages.this.dialog.dismiss();
					}
		        } 
				// Returns true for every key, so the dialog consumes all key events, not just
				// back.
				return true;
			}
		});
		
		dialog.show();
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent returnIntent = new Intent();
		// The position is zero-based, so tapping the third row returns 2.
		returnIntent.putExtra("valueName", (int) position);
		setResult(Activity.RESULT_OK, returnIntent);
		
		// On click close activity 
		finish();
		if(!isFinishing()){
			dialog.dismiss();
		}
		
	}

}
