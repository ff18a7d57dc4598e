/*
 * Handles a save click in three tiers: a signed-out user gets the login dialog, a non-VIP user
 * goes to AlertGoVip with the song id, and a VIP user's take is saved through LocalRecordings. A
 * saved file then raises a yes/no prompt whose two buttons both go to UploadPromptListener.
 */
package com.telmenia.redkaraoke;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.DialogHelper;

final class LegacySaveListener  implements View.OnClickListener 
{
	
		final KaraokePlayer player;  
		
		LegacySaveListener(KaraokePlayer k)
		{
			player = k;
		}
	
		public final void onClick(View view)
		{
		 
			String recordingFile;
			
			if (!AppConfig.isLoggedIn) { 
			
				player.dialog = DialogHelper.showLoginDialog(player.activity);					
					
			}
			else if (!AppConfig.userGroup.equalsIgnoreCase("VIP")) {
				Intent intent = new Intent(view.getContext(), AlertGoVip.class);
				intent.putExtra("SongId", player.karaokeInfo.id);
				player.activity.startActivityForResult(intent, 0);

				}
				else {	
					String optionRotated = "";
					String options = "";

					LocalRecordings recordingStore = new LocalRecordings(view.getContext());
			
					// Any positive camera rotation adds the rotated suffix.
					if (KaraokePlayer.cameraRotation > 0) optionRotated = "-rotated";
			
					if (player.useMixedAudio) {

						SeekBar audioOffsetControl = (SeekBar) player.activity.findViewById(R.id.sincro);
						if(audioOffsetControl!=null){
							// Progress 20 means no shift, and each step is a tenth of a second:
							// progress 10 with syncOffsetSec 0.5 gives 1.5, so options becomes
							// -d1500. A negative total adds no option.
							double offsetSec = -(((long)audioOffsetControl.getProgress())-20)/10.0 + player.syncOffsetSec;
							if (offsetSec >= 0.0) options = "-d" + String.valueOf((int) (offsetSec * 1000));				
						}
					}	
		
					recordingFile = recordingStore.saveRecording(player.karaokeInfo.id, player.karaokeInfo.title, player.karaokeInfo.artist, (player.hasCamera ? 1:2), "/rkmedia/rktmp", player.positionStart, optionRotated, options);

					// An empty path skips the upload prompt.
					if (recordingFile.length() > 0) {	

						UploadPromptListener recFileListener = new UploadPromptListener(this, recordingFile);
									
						new AlertDialog.Builder(player.activity)
								.setMessage(R.string.recordingsaved)
								.setPositiveButton(R.string.yes, recFileListener)
								.setNegativeButton(R.string.no, recFileListener)
								.show();
					}
				}		
			}
	}
