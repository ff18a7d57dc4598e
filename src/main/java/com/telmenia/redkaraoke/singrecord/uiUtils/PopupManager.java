/*
 * Process-wide holder for a single FragmentPopUp dialog and a flag that gates it. enablePopup sets
 * the flag, showPopup adds the popup only while the flag is set and the app is not in the
 * background, and disablePopup clears the flag and removes the popup. hidePopup, refreshPopup and
 * setPage forward to the current popup and do nothing when none exists.
 */
package com.telmenia.redkaraoke.singrecord.uiUtils;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;

import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.AppSettings;
import com.telmenia.redkaraoke.singrecord.FragmentPopUp;

public final class PopupManager {
    private static PopupManager instance = null;
    private FragmentPopUp popup;
    /**
     * True after enablePopup; false after construction or disablePopup. showPopup shows nothing
     * while it is false.
     */
    private boolean suppressed;
    public PopupManager(){
        suppressed = false;
    }
    public static PopupManager getInstance() {
        if (instance == null) {
            instance = new PopupManager();
        }
        return instance;
    }

    public void enablePopup(){
        suppressed = true;
    }
    public void hidePopup(){
        if(popup!=null){
            popup.showUploading();
        }
    }
    public void showPopup(final Activity activity){
        // Nothing is shown while AppSettings.inBackground is set, whatever the enable state.
        if(!AppSettings.inBackground){
            if(suppressed){
                if(popup==null){
                    popup = new FragmentPopUp();
                }
                final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                final Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);

                // The isAdded check stops a popup that is already attached from being shown a
                // second time.
                if(popup != null && !popup.isAdded()) {
                    popup.show(activity.getFragmentManager(),"dialog");
                }
            }
        }

    }
    public void removePopup(){
        if(popup!=null){
            // Only a visible popup is dismissed, removed through the current activity's fragment
            // manager and cleared, so the next showPopup builds a fresh one. A popup that is not
            // visible keeps its reference.
            if(popup.isVisible()){
                popup.dismiss();

                App.getCurrentActivity().getFragmentManager().beginTransaction().remove(popup).commit();
                popup = null;
            }
        }
    }
    public void refreshPopup(){
        if(popup!=null){
            popup.showUploadComplete();
        }
    }
    public void disablePopup(){
        suppressed = false;
        try{
            removePopup();
        } catch (Exception e){
        }
    }

    public void setPage(int value) {
        if(popup!=null){
            popup.setProgress(value);
        }
    }

}
