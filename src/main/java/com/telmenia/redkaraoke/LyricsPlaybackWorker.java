/*
 * Runs on a worker thread for one play of a song and follows its playback position until it stops
 * or back is pressed. For normal audio it draws the lyrics: it advances through lyricLines by
 * start time, colours the text sung so far red and the rest white, and posts the HTML to the UI
 * thread. Playing past 30 s sets pendingFlag once, which PlaybackEndCleanup uses to register the
 * play, and in thirty-second mode it ends playback there. Whichever loop ran, finishPlaybackLoop
 * runs next and PlaybackEndCleanup is then posted.
 */
package com.telmenia.redkaraoke;

import com.telmenia.redkaraoke.singrecord.util.LyricLine;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.PreferencesWrapper;

final class LyricsPlaybackWorker  implements Runnable
{
    final KaraokePlayer player;   
	
	LyricsPlaybackWorker(KaraokePlayer k)
	{
		player = k;
	}

	public final void run()
    {                   
       // The line count is read once, so lines added later are not drawn.
       int i = player.lyricLines.size();

       player.updateDisplay();

       if (!player.isYouTubeMode) {        

    	   //wait for MediaPlayer if needed
    	   while (!player.playbackController.isPlaying() && !player.backPressed) {
    		   try
    		   {
    			   Thread.sleep(100L);
    			   AppLog.info("Streamer","MediaPlayer not yet created");
    		   } catch(Exception ex3){}         
    	   }           
       }
       

       // Kept when already set, so an earlier start time is not overwritten.
       if (player.startTimeMs == 0L) player.startTimeMs = System.currentTimeMillis();
       
              
       // Draws lyrics only for non-YouTube playback without the initial image; YouTube mode and
       // the initial-image case take the branches further down.
       if (!player.isYouTubeMode && !player.showInitialImage) {
               
    	   boolean flag2 = false;
    	   int lineNumber = 0;
        
    	   while (player.playbackController.isPlaying() && !flag2 && !player.backPressed) {      	   
                                   	   
    		  //Check for 30 second recording mode and advance song play count
    		  int position = player.playbackController.getPosition();
    		  
    		  // Setting backPressed ends this loop and every later wait, which stops a
    		  // thirty-second preview at 30 s.
    		  if(player.isThirtySecondMode && position >= 30000 ) player.backPressed=true;
    		  
    		  // pendingFlag is set once, at the first pass at or after 30 s; later passes skip
    		  // this block.
    		  if(!player.pendingFlag && position >= 30000 ){
    			  
    			  if (!player.isThirtySecondMode) {
        
    				  player.pendingFlag = true;			  
  		              
    				  if (player.showLyricsView) {

    					  //update num times app was used 
    					  PreferencesWrapper prefs = new PreferencesWrapper(player.activity, player.activity.getSharedPreferences("SFTBLT.CFG", 0)); 
    					  int numTimesLyricsDisplayed = prefs.getInt("numTimesMonth",0);
    					  numTimesLyricsDisplayed++;
    					  prefs.edit().putInt("numTimesMonth", numTimesLyricsDisplayed).commit();
    					  player.showLyricsPrompt();
    				  }
    			  }
    		  }    			           
                    
              
    		  if(player.isThirtySecondMode){
    			  String timeDisplay;
    			  // Seconds left until 30 s, rounded: at position 12400 ms this is round(17.6),
    			  // which gives "18".
    			  timeDisplay = String.valueOf(Math.round((float)(30000 - position) / 1000F));
    			  player.activity.runOnUiThread(new CountdownLabelUpdater(LyricsPlaybackWorker.this, timeDisplay));
    		  }
                   
    		  //Drawing Lyrics, continuing from the last line already reached
    		  LyricLine lineToDraw = null;
    		  // Scanning resumes at lineNumber; lineIndex ends one past the last line whose start
    		  // time has been reached, or stays at lineNumber when none has.
    		  int lineIndex = lineNumber;
    		  while (lineNumber < i && !player.backPressed) 
    		  {
    			  LyricLine line = (LyricLine) player.lyricLines.get(lineNumber);
    			  
    			  if (line.startTime <= position)
    			  {
    				  lineToDraw = line;
    				  lineIndex = lineNumber + 1;
    				  lineNumber++;
    			}
    			else break;
    		  }
        
    		  // charIndex becomes the highlight boundary taken from the reached line's
    		  // displayLength; with no line reached nothing is redrawn in this pass.
    		  int charIndex = 0;
        
    		  if (lineToDraw != null)
    		  {
    			  charIndex = lineToDraw.displayLength;
          
    			  // The font switch splits the text: before charIndex it keeps the red font of the
    			  // page wrapper, and after it the text is white.
    			  player.tempAudioPath = player.lyricsText.substring(0, charIndex) +
                                     "</font><font face='verdana' color=white>" + //WHITE COLOR
                                     player.lyricsText.substring(charIndex);
          
    			  boolean flag5 = false;
    			  int j = -1;
    			  // Walks back over up to five <!--JB--> markers before the highlight; each hit
    			  // moves the search limit 9 characters before that marker. For example, with
    			  // markers at 100, 200, 300, 400 and 450 and charIndex 500, j ends at 100. If an
    			  // earlier marker is missing, j becomes -1.
    			  for (int k = 0; k < 5 && flag5 == false && !player.backPressed;) 
    			  {
    				  if (charIndex > 0) 
    				  {
    					  String tempStr = player.tempAudioPath.substring(0, charIndex);
              
    					  j = tempStr.lastIndexOf("<!--JB-->");
    					  if (j >= 0) 
    					  {
    						  charIndex = j - 9;
    					  }
    					  else 
    					  {                        
    						  // With no marker before the search limit, the whole text is shown
    						  // without its markers.
    						  player.tempAudioPath = KaraokePlayer.stripLyricsMarkers(player.tempAudioPath);
                              
    						  player.tempPath = new StringBuilder(
                                              "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font face='verdana' color=red><b>")
    								  .append(player.tempAudioPath)
    								  .append("</b></p></font></body></html>").toString();
                              
    						  player.activity.runOnUiThread(new NoMarkerLyricsDrawer(LyricsPlaybackWorker.this));
                              
    						  flag5 = true;
    					  }
    				  }
    			  
    				  k++;
    			}
              
    			// A marker found at each step leaves j positive, and the lyrics are shown from
    			// just after it; in the example above the text starts at index 109.
    			if((j > 0) && (j < lineToDraw.displayLength))
    			{
    				player.tempAudioPath = KaraokePlayer.stripLyricsMarkers(player.tempAudioPath.substring(j + 9));              
                          
    				player.tempPath = new StringBuilder(
                                          "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font face='verdana' color=red><b>")
    						.append(player.tempAudioPath)
    						.append("</b></p></font></body></html>").toString();                
                          
    				player.activity.runOnUiThread(new TrimmedLyricsDrawer(LyricsPlaybackWorker.this));                 
    			}
    			else
    			{
    				// With no usable marker the whole text is drawn, stripped of its markers.
    				player.tempAudioPath = KaraokePlayer.stripLyricsMarkers(player.tempAudioPath);      	
          
    				player.tempPath = new StringBuilder(
                                      "<html><body BGCOLOR='#000000' TEXT='#FFFFFF'><p align=center><font face='verdana' color=red><b>")
    				   				  .append(player.tempAudioPath)
    				   				  .append("</b></p></font></body></html>").toString();                
                   
    				player.activity.runOnUiThread(new UntrimmedLyricsDrawer(LyricsPlaybackWorker.this));              
    			}
    		  }
          
          
    		  try { 
    			  // Lyrics are redrawn about every 250 ms.
    			  Thread.sleep(250L); 
    		  } catch (Exception ex) {}
          
    		  // Once the last line has been reached, the drawing loop ends.
    		  if (lineIndex >= i) 
    		  {
    			  AppLog.info("PlayingLoop", "NO MORE LINES TO PROCESS. EXITING THREAD");
    			  flag2 = true;
    		  }
          
    		  lineNumber = lineIndex;

    	 }        

    	 // After the last line, waits every 500 ms until playback stops or back is pressed, so the
    	 // cleanup below runs only when the audio has ended.
    	 while (player.playbackController.isPlaying() && !player.backPressed) 
    	 {
    		 try
    		 {
    			 Thread.sleep(500L); 
    		 } catch (Exception ex2){}
    	  }          
       }
       else if (!player.showInitialImage) {
                 
    	  // The YouTube branch exits only on backPressed, and it marks pendingFlag once the video
    	  // passes 30 s.
    	  while(!player.backPressed) {
                       
    		 if(!player.pendingFlag && player.youTubePlayer != null){	
			 
    			 if(player.youTubePlayer.getCurrentTimeMillis() >= 30000 ) {
				 
    				 player.pendingFlag = true;						
    			 }
    		  }
      
    		  try
    		  {
    			  Thread.sleep(500L);
    		  }catch(Exception ex5){}
    	  }      
       } 
       else {
    	   // The initial-image case, in any mode, only watches for the 30 s mark while playback
    	   // continues.
    	   while (player.playbackController.isPlaying() && !player.backPressed) {
                       
    		   if(!player.pendingFlag && player.playbackController != null && player.playbackController.getPosition() >= 30000) 
    		   {
    			   player.pendingFlag = true;						
    		   }
      
    		   try
    		   {
    			   Thread.sleep(500L);
    		   }catch(Exception ex5){}
    	   }      
       } 
       
       // Runs on this thread after any branch, before the UI-thread cleanup is posted.
       player.finishPlaybackLoop();

       player.activity.runOnUiThread(new PlaybackEndCleanup(LyricsPlaybackWorker.this));       
     }    
}
