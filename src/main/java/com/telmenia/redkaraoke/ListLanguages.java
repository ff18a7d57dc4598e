/*
 * Shows a dialog that cannot be cancelled, listing languages with their flags, and returns the
 * index of the tapped row. onCreate pairs each flag drawable with a name from the string array. It
 * then feeds the list to LanguageAdapter in the dialog's ListView, with this activity as the click
 * listener. A tap sets result -1 with the position in "valueName" and finishes. The back key
 * finishes without setting a result.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telmenia.redkaraoke.singrecord.LanguageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ListLanguages extends Activity implements AdapterView.OnItemClickListener {
	
	Dialog dialog;
	List<LanguageItem> languages;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    dialog = new Dialog(this);
        dialog.setTitle(getString(R.string.app_name));
        LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.listbuytypes, null, false);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        
        // Names are matched to flags by index. The array needs at least nine entries, one for each
        // flag, or the loop throws ArrayIndexOutOfBoundsException; any names beyond nine are left
        // out.
        String[] languageNames = getResources().getStringArray(R.array.language_array);    	    	    	
    	Integer[] languageFlags = { 
    			R.drawable.es,
    			R.drawable.en,
    			R.drawable.ja,
    			R.drawable.pt,
    			R.drawable.fr,
    			R.drawable.de,
    			R.drawable.id,    			
    			R.drawable.zh,
    			R.drawable.vi
    	};
    	languages = new ArrayList<LanguageItem>();
    	LanguageItem langItem;
    	
    	for (int i=0;i < languageFlags.length;i++) {
    		langItem = new LanguageItem(languageFlags[i], languageNames[i]);        	
        	languages.add(langItem);
    	}
        
        LanguageAdapter languageAdapter = new LanguageAdapter(this, languages);
        ListView listView = (ListView)dialog.findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setAdapter(languageAdapter);
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            // Returning true for every key makes the dialog consume all keys. Only back acts, and
            // it finishes with the default canceled result.
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                	finish();
                    dialog.dismiss();
                }
                return true;
            }
        });
          
        dialog.show();
	}
	
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		Intent data = new Intent();
		// The position follows the order of languageFlags, so a tap on the flag at index 2 returns
		// 2.
		data.putExtra("valueName", position);			
		setResult(-1, data);
		finish();
		dialog.dismiss();
    }		
}
