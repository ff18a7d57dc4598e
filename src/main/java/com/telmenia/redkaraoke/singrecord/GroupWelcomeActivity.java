/*
 * Shows a group duet's welcome screen with the creator, the song, the joined and invited members
 * and a playable preview of the duet video, and lets the user start recording into the duet.
 * onCreate wires the views and listeners, then starts a background thread that fetches the duet
 * data into karaokeInfo and posts the UI fill-in back to the main thread. The play button and
 * onResume only act once that field is set. The join button checks for headphones before it
 * launches the recording player, and onPause stops any preview playback.
 */
package com.telmenia.redkaraoke.singrecord;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.player.GlobalPlayerActivity;
import com.telmenia.redkaraoke.singrecord.player.GlobalPlayerActivityIceCream;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.UserNameBadgeVip;
import com.telmenia.redkaraoke.singrecord.uiUtils.UsernameHeader;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.webservice.DuetInfo3;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import de.hdodenhof.circleimageview.CircleImageView;

public class GroupWelcomeActivity extends Activity{
	
    private UsernameHeader joinedHeader;
    private UsernameHeader pendingHeader;
	
	private CircleImageView creatorImage;
	private UserNameBadgeVip userNameBadge;
	private TextView songTitle;
	private TextView artistText;
	private VideoView videoPreview;
	private Button playButton;
	private ImageView coverImage;
	/**
	 * Written by the fetch thread in onCreate and read on the UI thread. It stays null until the
	 * fetch returns data, so each reader checks for null or catches the failure.
	 */
	private DuetInfo3 karaokeInfo;
	private String groupId;
    /**
     * Read from the "isJoined" extra, which createIntent never sets, so it is false when the
     * screen is launched through that method.
     */
    private boolean isJoined = false;
    private LinearLayout joinButtonLayout;
    private TextView pendingJoinText;
	
	/**
	 * Builds the launch intent with only the group id, stored under "idGroup", which is the key
	 * onCreate reads back.
	 */
	public static Intent createIntent(Activity activity, String groupId){
        Intent intent = new Intent(activity, GroupWelcomeActivity.class);
        intent.putExtra("idGroup", groupId);
        return intent;
	}
	
	   @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.select_recording_type_activity);
	        groupId = this.getIntent().getStringExtra("idGroup");
	        isJoined = this.getIntent().getBooleanExtra("isJoined", false);
	        
	        joinedHeader = (UsernameHeader) findViewById(R.id.usernameHeaderJoined);
	        pendingHeader = (UsernameHeader) findViewById(R.id.usernameHeaderPendingJoin);
	        
	        
	        creatorImage = (CircleImageView)findViewById (R.id.imgUserCreator);
	        songTitle = (TextView)findViewById(R.id.tvTittleSong);
	        artistText = (TextView)findViewById(R.id.tvArtistSong);
	        pendingJoinText = (TextView)findViewById(R.id.tvPendingJoin);
	        userNameBadge = (UserNameBadgeVip)findViewById(R.id.tvUserName);
			videoPreview = (VideoView)findViewById(R.id.videoPreview);
			// Touching the video stops it and brings back the play button and cover. Returning
			// false lets the touch keep propagating to the view.
			videoPreview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					videoPreview.stopPlayback();
					playButton.setVisibility(View.VISIBLE);
					coverImage.setVisibility(View.VISIBLE);
					return false;
				}
			});

			// The listeners above read playButton and coverImage as fields when an event fires, so
			// assigning them here, after the listeners, still happens before any touch can arrive.
			playButton = (Button)findViewById(R.id.btPlay);
	        playButton.setTypeface(FontManager.getInstance().getTypeface(this, 0));
			playButton.setText("\uf39b"); 
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {	
					// Does nothing until the fetch has set karaokeInfo with a duet file URL. The
					// preview then hides the button and cover until it completes or is touched.
					if(karaokeInfo!=null && karaokeInfo.duetFile!=null){
						videoPreview.setVideoURI(Uri.parse(karaokeInfo.duetFile));
						videoPreview.start();
						playButton.setVisibility(View.GONE);
						coverImage.setVisibility(View.GONE);
					}
                }
			});
			
			videoPreview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					playButton.setVisibility(View.VISIBLE);
					coverImage.setVisibility(View.VISIBLE);
					
				}
			});
			
			joinButtonLayout = (LinearLayout)findViewById(R.id.btJoinNow);
			joinButtonLayout.setOnTouchListener(new TouchClickListener() {	
				@Override
				public void onClick(View view) {
					
					boolean dialogue = false;
					// Any wired headset, Bluetooth A2DP route or SCO route counts as headphones,
					// and the result is published in the static AppConfig.headphonesConnected.
					AudioManager am = (AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
				    if( am.isWiredHeadsetOn() || am.isBluetoothA2dpOn() ||am.isBluetoothScoOn()){
				        dialogue = true;
				    } else {
				        dialogue = false;
				    }
				    AppConfig.headphonesConnected =  dialogue;
				    // From here dialogue means the warning dialog was shown, and a true value
				    // blocks the launch below. Recording therefore starts only when headphones
				    // were detected or when the activity is already finishing.
				    if (!dialogue && !isFinishing()) {
						PrefabDialog.show(GroupWelcomeActivity.this, "\uf2cb",
								getResources().getString(R.string.pluginyourheadphone),
								getResources().getString(R.string.pleaseuseheadphones),
								new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								PrefabDialog.dismiss();
							}
						});
						dialogue = true;
					} else {
						dialogue = false;
					}
					
					if (!dialogue){
						// Sets type 6 on the shared karaoke info before the player reads it. The
						// player class is chosen by App.isLowMemoryDevice, "Record" is passed as
						// true, and finish removes this screen from the back stack.
						App.getInstance().loadKaraokeInfo().setKaraokeType(6);
						Intent i2 = null;
						if(App.isLowMemoryDevice(GroupWelcomeActivity.this)){
							i2 = new Intent(GroupWelcomeActivity.this, GlobalPlayerActivityIceCream.class);
						}else{
							i2 = new Intent(GroupWelcomeActivity.this, GlobalPlayerActivity.class);
						}
						i2.putExtra("Record", true);
						startActivity(i2);
						finish();
					}
				}
			});
			
			coverImage = (ImageView)findViewById(R.id.imgCover);
			
			
			// The network call runs off the main thread. Its result is applied only when non-null,
			// so a failed fetch leaves the layout's defaults in place. It is keyed by the karaoke
			// id from App's shared info and the current username.
			new Thread(new Runnable(){
				@Override
				public void run(){
					karaokeInfo = RedKaraokeWebService.getDuetGroup(App.getInstance().loadKaraokeInfo().getKaraokeId(), UserSession.getInstance().getUserName());			
					if(karaokeInfo!=null){
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The joined header is registered with index 0 and the pending
								// header with index 1.
								joinedHeader.setUsers(karaokeInfo.joinedMembers, true);
								joinedHeader.registerScrollView(0);
								pendingHeader.setUsers(karaokeInfo.invitedMembers, true);
								pendingHeader.registerScrollView(1);
								

								Picasso.with(GroupWelcomeActivity.this).load(karaokeInfo.avatar).into(creatorImage);
								creatorImage.getBorderColor();
								userNameBadge.setUsername(karaokeInfo.user);
								// VIP creators get the badge and a gold avatar border; everyone
								// else gets a white border.
								if(karaokeInfo.vip){
									userNameBadge.showVip();
									creatorImage.setBorderColor(getResources().getColor(R.color.goldweekly));
								}
								else{
									userNameBadge.hideVip();
									creatorImage.setBorderColor(getResources().getColor(R.color.white));
								}
								songTitle.setText(karaokeInfo.title);
								artistText.setText(getResources().getString(R.string.styleof) + " " + karaokeInfo.artist);
								// Any exception while applying the video URI, the cover or the day
								// count closes the screen, for example a null duetFile reaching
								// Uri.parse.
								try{
								videoPreview.setVideoURI(Uri.parse(karaokeInfo.duetFile));

										Picasso.with(GroupWelcomeActivity.this).load(karaokeInfo.duetImage).into(coverImage);
										
										
										// The {number} token in the days-left string is replaced
										// with duetDaysLeft, so a template "{number} days" with
										// "3" gives "3 days". That text is then appended after " -
										// " to the pending label.
										String nextCreated = getResources().getString(R.string.daysleft).replace("{number}", karaokeInfo.duetDaysLeft);
										// Hides the join button when the current user is already a
										// joined member.
										if (karaokeInfo.hasJoinedMember(UserSession.getInstance().getUserName())) {
											joinButtonLayout.setVisibility(View.GONE);
										}
										
										pendingJoinText.setText(pendingJoinText.getText().toString() + " - " + nextCreated);
										
								}
								catch(Exception e){
									finish();
								}
							}
						});
						
					}
					
				}
			}).start();
	   }
	   

	   
	   @Override
		protected void onResume() {
		    super.onResume();	        
	        // On a resume before the fetch has finished, karaokeInfo is null and the exception is
	        // swallowed. Later resumes refresh both headers from the fetched data.
	        try{
		        joinedHeader.setUsers(karaokeInfo.joinedMembers, true);
		        joinedHeader.registerScrollView(0);
		        pendingHeader.setUsers(karaokeInfo.invitedMembers, true);
		        pendingHeader.registerScrollView(1);
	        }
	        catch(Exception e){}
	        
	   }
	   @Override
		protected void onPause() {
		    super.onPause();
		    // Stops the preview and restores the play button and cover, so returning to the screen
		    // shows the idle state.
		    try{
		    videoPreview.stopPlayback();
			playButton.setVisibility(View.VISIBLE);
			coverImage.setVisibility(View.VISIBLE);
		    }catch(Exception e){}
	        
	   }
		@Override
		protected void onDestroy() {
		    super.onDestroy();
			// Dismisses the shared PrefabDialog only when the activity is destroyed without
			// finishing.
			if(!isFinishing()){
				PrefabDialog.dismiss();
			}
		}
}
