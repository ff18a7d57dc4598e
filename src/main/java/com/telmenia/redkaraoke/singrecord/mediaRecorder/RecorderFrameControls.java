/*
 * Frame and overlay selection: pick a frame by index, read the selected and saved indices, and
 * list the available camera frames and overlays as ShaderEffect lists.
 */
package com.telmenia.redkaraoke.singrecord.mediaRecorder;

import android.app.Activity;

import com.telmenia.redkaraoke.singrecord.mediaRecorder.effects.gl.ShaderEffect;

import java.util.ArrayList;

public interface RecorderFrameControls {
    void selectFrame(Activity a, int id);
    int getSelectedIndex();
    int getSavedIndex();
    ArrayList<ShaderEffect> getCameraFrames();
    ArrayList<ShaderEffect> getFrameOverlays();
}
