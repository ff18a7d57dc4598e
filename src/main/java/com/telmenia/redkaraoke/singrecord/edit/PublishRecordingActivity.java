/*
 * Lets the user publish a freshly recorded (or re-uploaded) karaoke take, or save it to the
 * device, after choosing a cover image, privacy, an optional score, a comment and, for group
 * recordings, invited friends. onCreate reads the shared karaoke info from App, fetches the song
 * details in the background if they are missing, binds the views and, for video, pulls three
 * preview frames into a pager. The privacy toggle decides the outcome: publish(true) builds an
 * UploadItem and hands it to SongsUploader, while publish(false) saves the file locally and shows
 * a confirmation dialog. Non-VIP users may try the VIP-only options (custom image, private), but
 * doing so disables the publish button and shows a popup that can revert them. Several selection
 * flags and the friend list are static, so they survive activity recreation and are reset only on
 * a fresh start.
 */
package com.telmenia.redkaraoke.singrecord.edit;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.App;
import com.telmenia.redkaraoke.singrecord.analytics.AnalyticsDispatcher;
import com.telmenia.redkaraoke.singrecord.analytics.KaraokeInfo2;
import com.telmenia.redkaraoke.singrecord.dialogs.PrefabDialog;
import com.telmenia.redkaraoke.singrecord.mediaRecorder.RecordingPaths;
import com.telmenia.redkaraoke.singrecord.player.DuetInfo;
import com.telmenia.redkaraoke.singrecord.profile.ProfileCache;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.IconFontLoader;
import com.telmenia.redkaraoke.singrecord.uiUtils.LoadingDialog;
import com.telmenia.redkaraoke.singrecord.uiUtils.PlayerPopupManager;
import com.telmenia.redkaraoke.singrecord.uiUtils.VipBadge;
import com.telmenia.redkaraoke.singrecord.uiUtils.callbacks.TouchClickListener;
import com.telmenia.redkaraoke.singrecord.uiUtils.picassoTransform.BitmapTransform;
import com.telmenia.redkaraoke.singrecord.util.ActivityUtils;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.redkaraoke.singrecord.util.AppLog;
import com.telmenia.redkaraoke.singrecord.util.LocalRecordingManager;
import com.telmenia.redkaraoke.singrecord.util.PhotoPicker;
import com.telmenia.redkaraoke.singrecord.util.RecordDialogs;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.SongsUploader;
import com.telmenia.redkaraoke.singrecord.util.songsUploader.UploadItem;
import com.telmenia.redkaraoke.singrecord.webservice.KaraokeFile;
import com.telmenia.redkaraoke.singrecord.webservice.RedKaraokeWebService;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PublishRecordingActivity extends AppCompatActivity{
    private Dialog confirmDialog;
    /**
     * Same object as this; kept so the background threads, dialogs and LoadingDialog can reach the
     * activity.
     */
    private PublishRecordingActivity context;
    private ViewPager framePager;
    private ConstraintLayout pagerLayout;
    private View privacyLayout;
    private ImageView captureImage;
    private LinearLayout publishButton;   //BOTON DE PUBLICAR EN CASO DE NO SELECCIONAR PRIVADO
    private RelativeLayout captureLayout;
    /**
     * Static so the extracted video frames outlive a recreated instance; publish() reads the entry
     * the pager currently shows.
     */
    private static ArrayList<Bitmap> recordedFrames;
    private LoadingDialog loadingDialog;
    private boolean isVideoRecording;
    private KaraokeFile karaokeFile;
    private Dialog errorDialog;
    /**
     * Re-upload extras; they stay empty unless the intent supplies them, and are read only by the
     * re-upload path (karaoke type 4) and when song details must be refetched.
     */
    private String fileUploadingPath = "";
    private String karaokeIdUploading = "";
    private String idUploading = "";
    private RelativeLayout photoContainer;
    private TextView arrowLeft;
    private TextView arrowRight;
    private KaraokeInfo2 recordingData;
    private LinearLayout manageFriendsButton;
    private TextView numFriendsSelected;
    private TextView addGroupIcon;
    private ConstraintLayout removeImageButton;
    private ConstraintLayout addMembersLayout;
    private TextView includeScoreIcon;
    private SwitchCompat includeScoreToggle;
    private SwitchCompat publicToggle;
    private TextView removeImageLabel;
    private LinearLayout privacySwitchLayout;
    private VipBadge privacyBadge;
    private VipBadge imageChooserBadge;
    /**
     * Static flags: imageTouched and privacyTouched record that a non-VIP user tried a VIP-only
     * option, and they drive the dimmed/badged state rebuilt in onCreate.
     */
    private static boolean imageTouched = false;
    private static boolean privacyTouched = false;
    private PlayerPopupManager snackBar;
    /**
     * True while a user-picked cover (AppConfig.coverBitmap) replaces the default frame or
     * microphone image; decides which bitmap publish() writes and whether the remove button shows.
     */
    private static boolean hasCustomImage = false;

    private final int firstMode = 1;
    private final int secondMode = 2;
    private final int thirdMode = 3;

    /**
     * Public and static, so the list outlives this instance and can be filled from another screen;
     * its size is shown in onResume and a group recording (type 5) cannot be published while it is
     * empty.
     */
    public static ArrayList<FriendItem> selectedFriends = new ArrayList<>();

    /**
     * Set on the first accepted publish tap so repeated taps do nothing; cleared when song details
     * fail to load or when the save confirmation is dismissed.
     */
    private boolean publishing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake while the user fills in the form and the upload dialog runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Crashlytics is set up here because later catch blocks report through
        // Crashlytics.logException.
        Fabric.with(this, new Crashlytics());
        // Set the content view.
        this.setContentView(R.layout.publish_recording_activity);
        //KarokeInfo is necessary for in order to enter this activity
        if(savedInstanceState == null) {
            // Only a fresh start resets the static state; after a configuration change the
            // previous friend list, frames and touched flags are kept so the screen rebuilds as it
            // was.
            selectedFriends.clear();
            if(recordedFrames != null) {
                recordedFrames.clear();
            }
            imageTouched = false;
            privacyTouched = false;
            hasCustomImage = false;
        }

        // Without karaoke info the activity closes at once and none of the views below are bound.
        if(App.getInstance().loadKaraokeInfo() == null){
            finish();
        } else {

            // Retrieve the song information
            if ((App.getInstance()).loadKaraokeInfo().getKaraokeFile() == null && (App.getInstance()).loadKaraokeInfo().getKaraokeType() != 4) {
                loadingDialog = new LoadingDialog(this, R.string.loading);
                if (loadingDialog != null && !isFinishing()) {
                    loadingDialog.show();
                }
                // The web call runs off the main thread; its result is applied on the UI thread,
                // and a failed lookup closes the activity.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        RedKaraokeWebService redKaraokeWebService = new RedKaraokeWebService();
                        redKaraokeWebService.getKaraoke(App.getInstance().loadKaraokeInfo().getKaraokeId());
                        karaokeFile = redKaraokeWebService.karaoke;
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if (karaokeFile == null) {
                                    // havent been able to access the song info
                                    finish();
                                }
                                else {
                                    // Stores the fetched details in the shared karaoke info so
                                    // publish() finds them without a second request.
                                    App.getInstance().loadKaraokeInfo().setKaraokeFile(karaokeFile);
                                    if (loadingDialog != null && !isFinishing()) {
                                        loadingDialog.dismiss();
                                    }
                                }
                            }
                        });
                    }
                });
                thread.start();
            } else {
                karaokeFile = App.getInstance().loadKaraokeInfo().getKaraokeFile();
            }

            // The include-score row is shown only when App.isTcms() is true; when hidden,
            // includeScoreToggle stays unchecked and the score sent is "0".
            LinearLayout lyIncludeScore = (LinearLayout) findViewById(R.id.lyIncludeScore);
            if (App.isTcms()) {
                lyIncludeScore.setVisibility(View.VISIBLE);
            } else lyIncludeScore.setVisibility(View.GONE);

            context = this;

            // Retrieve the publish recording button
            publishButton = (LinearLayout) findViewById(R.id.btPublishRecording);

            captureLayout = (RelativeLayout) findViewById(R.id.layoutCaptures);

            publicToggle = (SwitchCompat) findViewById(R.id.togglePublic);

            // Checked means public: the button reads "publish" and publish(true) uploads;
            // unchecked means private: the button reads "save" and publish(false) keeps the file
            // on the device.
            publicToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    TextView iCPublic = (TextView) findViewById(R.id.icPrivate);
                    if("rk".equalsIgnoreCase("tcms")){
                        iCPublic.setTextColor(getResources().getColor(R.color.darkgrey));

                    }
                    TextView iCPrivate = (TextView) findViewById(R.id.icPublic);

                    TextView publish = (TextView) findViewById(R.id.publishRecording);
                    // Any change counts as the user having touched privacy, which undims the
                    // section here and affects the badge state rebuilt in onCreate.
                    privacyTouched = true;
                    privacyLayout.setAlpha(1);

                    if(isChecked) {

                        if("rk".equalsIgnoreCase("tcms") || UserSession.getInstance().isVip()) {
                            iCPublic.setTextColor(getResources().getColor(R.color.black));
                        } else {
                            iCPublic.setTextColor(getResources().getColor(R.color.goldweekly));
                        }

                        iCPrivate.setTextColor(getResources().getColor(R.color.redkar));
                        publish.setText(R.string.publish);

                        privacyBadge.setVisibility(View.GONE);

                        // For a non-VIP user going back to public, publishing is re-enabled only
                        // if no custom image is set, since the custom image is the other option
                        // that locks it.
                        if(!hasCustomImage && !UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")) {

                            publishButton.setEnabled(true);
                            publishButton.setAlpha(1f);

                            hideBadges();
                        }
                    }else{

                        if(UserSession.getInstance().isVip()) {
                            iCPublic.setTextColor(getResources().getColor(R.color.redkar));
                        } else {
                            iCPublic.setTextColor(getResources().getColor(R.color.goldweekly));
                        }

                        iCPrivate.setTextColor(getResources().getColor(R.color.black));
                        publish.setText(R.string.save);

                        // Private is VIP-only: for a non-VIP user the badge appears, the publish
                        // button is disabled and dimmed to half opacity, and the popup offering to
                        // revert is shown.
                        if(!UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")){
                            privacyBadge.setVisibility(View.VISIBLE);

                            publishButton.setEnabled(false);
                            publishButton.setAlpha(0.5f);
                            showSnackBar(findViewById(R.id.drawer_layout));
                        }

                    }

                }
            });

            TextView iCGallery = (TextView) findViewById(R.id.icGallery);
            TextView iCWebCam = (TextView) findViewById(R.id.icWebcam);
            // The icon typeface renders the glyph codes set on the icon views that follow.
            Typeface icons = IconFontLoader.loadIconTypeface(getAssets());

            iCGallery.setTypeface(icons);
            iCWebCam.setTypeface(icons);
            iCWebCam.setText("\uf100");
            iCGallery.setText("\uf254");

            LinearLayout btWebcam = (LinearLayout) findViewById(R.id.btWebcam);
            LinearLayout btGallery = (LinearLayout) findViewById(R.id.btGallery);

            btGallery.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {

                    // A non-VIP user can still open the gallery, but picking an image is marked as
                    // touched and publishing is locked until the choice is reverted.
                    if(!UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")){
                        imageChooserBadge.setVisibility(View.VISIBLE);
                        imageTouched = true;

                        captureLayout.setAlpha(1);
                        publishButton.setEnabled(false);
                        publishButton.setAlpha(0.5f);
                        showSnackBar(findViewById(R.id.drawer_layout));
                    }

                    // getInstance binds the picker to this activity before the static openGallery
                    // call; the result arrives in onActivityResult.
                    PhotoPicker.getInstance(PublishRecordingActivity.this);
                    PhotoPicker.openGallery();

                }
            });

            btWebcam.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {

                    try {

                        // Same VIP lock as the gallery button; any exception from locking or
                        // launching the camera is swallowed so the tap has no further effect.
                        if(!UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")){
                        imageChooserBadge.setVisibility(View.VISIBLE);
                        imageTouched = true;

                        captureLayout.setAlpha(1);
                        publishButton.setEnabled(false);
                        publishButton.setAlpha(0.5f);
                        showSnackBar(findViewById(R.id.drawer_layout));
                    }

                        PhotoPicker.getInstance(PublishRecordingActivity.this).launchCamera();

                    } catch (Exception ex) {

                    }

                }
            });

            // After recreation with a custom image still set, a non-VIP user's publish button is
            // locked again and the popup re-shown.
            if(hasCustomImage && !UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")) {

                publishButton.setAlpha(0.5f);
                publishButton.setEnabled(false);
                showSnackBar(findViewById(R.id.drawer_layout));

            }

            privacySwitchLayout = (LinearLayout) findViewById(R.id.lySwitchPrivacity);

            imageChooserBadge = (VipBadge) findViewById(R.id.bvImageChooser);

            privacyBadge = (VipBadge) findViewById(R.id.bvPrivacy);

            privacyLayout = findViewById(R.id.layoutPrivacy);

            // Rebuilds the non-VIP hints: untouched sections are dimmed to half opacity with no
            // badge; touched sections show the badge only while the VIP option is still selected
            // (private toggle or custom image).
            if(!UserSession.getInstance().isVip() && !"rk".equalsIgnoreCase("tcms")){

                if(!privacyTouched){
                    privacyLayout.setAlpha(0.5f);
                    privacyBadge.setVisibility(View.INVISIBLE);
                }else if(!publicToggle.isChecked()){

                    privacyBadge.setVisibility(View.VISIBLE);

                }else privacyBadge.setVisibility(View.INVISIBLE);

                if(!imageTouched){
                    captureLayout.setAlpha(0.5f);
                    imageChooserBadge.setVisibility(View.INVISIBLE);
                }else if(hasCustomImage){
                    imageChooserBadge.setVisibility(View.VISIBLE);
                } else imageChooserBadge.setVisibility(View.INVISIBLE);

            }

            TextView icPrivacity = (TextView) findViewById(R.id.icPrivacy);
            icPrivacity.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icPrivacity.setText("\uf30e");

            if("rk".equalsIgnoreCase("tcms")){
                icPrivacity.setTextColor(getResources().getColor(R.color.darkgrey));
                TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
                tvPrivacy.setTextColor(getResources().getColor(R.color.darkgrey));

                TextView tvPublic = (TextView) findViewById(R.id.icPrivate);
                tvPublic.setTextColor(getResources().getColor(R.color.darkgrey));

            }

            TextView icChooseImage = (TextView) findViewById(R.id.icChooseImage);
            icChooseImage.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icChooseImage.setText("\uf103");

            if("rk".equalsIgnoreCase("tcms")){
                icChooseImage.setTextColor(getResources().getColor(R.color.darkgrey));
                TextView tvChooseImage = (TextView) findViewById(R.id.tvChooseImage);
                tvChooseImage.setTextColor(getResources().getColor(R.color.darkgrey));
            }

            TextView icShortDescription = (TextView) findViewById(R.id.icShortDescription);
            icShortDescription.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icShortDescription.setText("\uf185");

            EditText comments = (EditText) findViewById(R.id.txtComments);
            // The comment field uses the FontManager face with index 3; the icon views use index
            // 0.
            comments.setTypeface(FontManager.getInstance().getTypeface(this, 3));

            removeImageLabel = (TextView) findViewById(R.id.tvRemoveImage);

            includeScoreIcon = (TextView) findViewById(R.id.icIncludeScore);
            includeScoreIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            includeScoreIcon.setText("\uf538");

            // Read in publish(); only a standard recording sends the intent's "score" extra when
            // it is checked.
            includeScoreToggle = (SwitchCompat) findViewById(R.id.toggleIncludeScore);

            /************** determine the type of recording being posted   *******************/
            isVideoRecording = getIntent().getExtras().getBoolean("isVideoRecording");
            // The three re-upload extras are read here; any exception leaves the default empty
            // strings in place.
            try {
                fileUploadingPath = getIntent().getExtras().getString("fileUploading");
                karaokeIdUploading = getIntent().getExtras().getString("karaokeIdUploading");
                idUploading = getIntent().getExtras().getString("IdUploading");
            } catch(Exception ex){
            }

            photoContainer = (RelativeLayout) findViewById(R.id.editphotocontainer);

            arrowLeft = (TextView) findViewById(R.id.tvArrowLeft);
            arrowLeft.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            arrowLeft.setText("\uf141");

            arrowRight = (TextView) findViewById(R.id.tvArrowRight);
            arrowRight.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            arrowRight.setText("\uf142");

            findViewById(R.id.publishRecording);
            // Publishing entry point: checks the group-recording rule, guards against double taps,
            // writes a cover JPEG, then calls publish with the privacy choice.
            publishButton.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {

                    // A group recording (type 5) needs at least one selected friend; otherwise a
                    // dialog asks the user to invite friends and nothing is published.
                    if(App.getInstance().loadKaraokeInfo() == null ||
                            (App.getInstance().loadKaraokeInfo().getKaraokeType() == 5 && (selectedFriends == null || selectedFriends.size() == 0))){

                        PrefabDialog.show(PublishRecordingActivity.this, "\uf014", getResources().getString(R.string.invitefriends), getResources().getString(R.string.youmustinvitefriends), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(!isFinishing())
                                    PrefabDialog.dismiss();
                            }
                        });

                    }else{
                        // Applied before the background work starts, alongside the publishing
                        // guard below.
                        ActivityUtils.applyScreenOrientation(context);

                        if(!publishing){

                            // Set before any work so a second tap during the upload is ignored.
                            publishing = true;

                            try {
                                Intent returnIntent = new Intent();
                                // RESULT_OK is set as soon as publishing begins, so the caller
                                // receives it whichever path finishes the activity.
                                PublishRecordingActivity.this.setResult(RESULT_OK, returnIntent);
                            }catch (Exception ex){

                            }

                            // Retrieve the selected privacy
                            publicToggle = (SwitchCompat) findViewById(R.id.togglePublic);

                            // Writes the image currently shown as the cover to image.jpg on
                            // external storage at JPEG quality 80; publish() may overwrite it
                            // later at quality 100 with the selected frame or custom cover.
                            ImageView capture = ((ImageView) findViewById(R.id.capture0));
                            try {
                                Bitmap bitmapCapture;
                                if (capture.getDrawable() != null) {
                                    Drawable drawable = capture.getDrawable();
                                    // The drawable is cast to BitmapTransform before conversion;
                                    // any exception in this block is only logged and publishing
                                    // continues.
                                    bitmapCapture = BitmapTransform.toBitmap((BitmapTransform) drawable);
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();

                                    // On API level 10 only, the fallback microphone image is
                                    // decoded purgeable and without dithering.
                                    if (Build.VERSION.SDK_INT == 10) { // If build version code is 10
                                        options.inDither = false;
                                        options.inPurgeable = true;
                                        options.inInputShareable = true;
                                    }
                                    bitmapCapture = BitmapFactory.decodeResource(getResources(), R.drawable.mic1, options);
                                }

                                File filepp = new File(Environment.getExternalStorageDirectory(), "image.jpg");
                                try {
                                    FileOutputStream imageWriter = new FileOutputStream(filepp);
                                    bitmapCapture.compress(Bitmap.CompressFormat.JPEG, 80, imageWriter);
                                    imageWriter.flush();
                                    imageWriter.close();
                                } catch (Exception io) {
                                    io.printStackTrace();
                                }
                            } catch (Exception ex) {
                                Log.e("bitmap", ex.getStackTrace().toString());
                            }

                            // Example: toggle checked gives publish(true) and an upload; toggle
                            // off gives publish(false) and a local save.
                            publish(publicToggle.isChecked());

                        }

                    }

                }
            });


            // Initialize the list of image capture
            captureImage = (ImageView) findViewById(R.id.capture0);

            // For video, the preview frames come from the recording file itself: the temp
            // recording normally, or the re-uploaded file for type 4.
            if(isVideoRecording) {

                //Calculate the frames for the gallery
                try {

                    // Clear the photo container background
                    photoContainer = (RelativeLayout) findViewById(R.id.editphotocontainer);
                    // Removes the container's background so it does not show behind the frame
                    // pager.
                    photoContainer.setBackgroundResource(0);

                    String pathToPhoto = RecordingPaths.getTempFilePath();
                    if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 4) {
                        pathToPhoto = fileUploadingPath;
                    }
                    File video = new File(pathToPhoto);

                    MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();
                    mRetriever.setDataSource(video.getAbsolutePath());

                    ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
                    // getFrameAtTime takes microseconds, so the three frames are taken near 0 s, 5
                    // s and 10 s, each snapped to the closest sync frame; a short clip may yield
                    // repeated or null frames.
                    frames.add(mRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                    frames.add(mRetriever.getFrameAtTime(5000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));
                    frames.add(mRetriever.getFrameAtTime(10000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC));

                    // Replaces the static list so publish() and the remove-image button read
                    // frames from this file.
                    recordedFrames = frames;

                    // Initialize the gallery with all the frames
                    framePager = (ViewPager) findViewById(R.id.pager);
                    pagerLayout = (ConstraintLayout) findViewById(R.id.lyPager);

                    FragmentManager fm = getSupportFragmentManager();
                    // Fragment_Pager shows one page per frame; the current page index selects the
                    // frame publish() writes as the cover.
                    Fragment_Pager adapter = new Fragment_Pager(fm, recordedFrames);
                    framePager.setAdapter(adapter);
                    // With a restored custom image, the single capture view is shown in place of
                    // the frame pager.
                    if(hasCustomImage){
                        pagerLayout.setVisibility(View.INVISIBLE);
                        captureImage.setVisibility(View.VISIBLE);
                    }

                }catch(Exception ex) {

                    ex.printStackTrace();
                }

            } else { //if only audio
                // Audio recordings have no frames, so the capture view is stretched to fill and
                // shows the microphone image unless a custom cover was restored.
                if (captureImage != null) {
                    captureImage.setScaleType(ImageView.ScaleType.FIT_XY);
                }

                photoContainer.setVisibility(View.VISIBLE);

                if(!hasCustomImage) {
                    captureImage.setImageResource(R.drawable.mic1);
                    removeImageLabel.setVisibility(View.INVISIBLE);
                }

            }

            if(App.getInstance().loadKaraokeInfo().getKaraokeType() == 0) {

                privacyLayout.setVisibility(View.GONE);

            }

            AppConfig.statusText = "";

            // Analytics record for this recording; the local-save path fills in privacy and
            // success before dispatching it.
            recordingData = AnalyticsDispatcher.getInfo();

            manageFriendsButton = (LinearLayout) findViewById(R.id.btManageFriends);

            manageFriendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //Pasar a pantalla de selección de amigos
                    startActivity(new Intent(PublishRecordingActivity.this, FriendsManagerActivity.class));

                }
            });

            // Updated in onResume, so the count refreshes when the user comes back from the
            // friends screen.
            numFriendsSelected = (TextView) findViewById(R.id.tvNumFriendsSelected);

            addGroupIcon = (TextView) findViewById(R.id.icAddGroup);
            addGroupIcon.setTypeface(IconFontLoader.loadIconTypeface(getAssets()));
            addGroupIcon.setText("\uf014");

            removeImageButton = (ConstraintLayout) findViewById(R.id.btRemoveImage);

            if(hasCustomImage){
                removeImageButton.setVisibility(View.VISIBLE);
            }

            // Reverts to the default cover: public users regain publishing, video shows the first
            // frame pager again, audio shows the microphone, and the shared cover bitmap is
            // cleared.
            removeImageButton.setOnTouchListener(new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {

                    hasCustomImage = false;

                    //Revertir privacidad por defecto
                    if(publicToggle.isChecked()){

                        // Only public needs re-enabling; if private is still selected the privacy
                        // lock keeps the button disabled.
                        publishButton.setEnabled(true);
                        publishButton.setAlpha(1f);

                        hideBadges();

                    }

                    imageChooserBadge.setVisibility(View.INVISIBLE);

                    if(isVideoRecording) {

                        // The capture view gets frame 0 but is hidden, since the pager takes over
                        // showing frames.
                        captureImage.setImageBitmap(recordedFrames.get(0));

                        pagerLayout.setVisibility(View.VISIBLE);
                        captureImage.setVisibility(View.INVISIBLE);

                    }else {

                        captureImage.setImageResource(R.drawable.mic1);

                    }


                    removeImageLabel.setVisibility(View.INVISIBLE);
                    removeImageButton.setVisibility(View.INVISIBLE);

                    AppConfig.coverBitmap = null;

                }
            });

            addMembersLayout = (ConstraintLayout) findViewById(R.id.lyAddMembers);

            // Group recordings (type 5) show the add-members section and no privacy choice; open
            // and close duets (types 1 and 2) leave the privacy section as set above, and every
            // other type shows it.
            if(App.getInstance().loadKaraokeInfo().getKaraokeType() == 5){
                addMembersLayout.setVisibility(View.VISIBLE);
                privacyLayout.setVisibility(View.GONE);

            }else {
                addMembersLayout.setVisibility(View.GONE);

                if(App.getInstance().loadKaraokeInfo().getKaraokeType() != 1 &&
                        App.getInstance().loadKaraokeInfo().getKaraokeType() != 2){

                    privacyLayout.setVisibility(View.VISIBLE);
                }
            }

            // VIP users see the VIP-only labels in normal colour, no badges, and the private icon
            // highlighted only while private is selected.
            if(UserSession.getInstance().isVip()){

                TextView tvChooseImage = (TextView) findViewById(R.id.tvChooseImage);
                tvChooseImage.setTextColor(getResources().getColor(R.color.black));

                TextView tvPrivacy = (TextView) findViewById(R.id.tvPrivacy);
                tvPrivacy.setTextColor(getResources().getColor(R.color.black));

                findViewById(R.id.bvImageChooser).setVisibility(View.INVISIBLE);
                findViewById(R.id.bvPrivacy).setVisibility(View.INVISIBLE);

                if (!publicToggle.isChecked()) {
                    ((TextView) findViewById(R.id.icPrivate)).setTextColor(getResources().getColor(R.color.redkar));
                }else {
                    ((TextView) findViewById(R.id.icPrivate)).setTextColor(getResources().getColor(R.color.black));
                }
            }
        }
    }

    /**
     * Adds no items; returning true still lets the menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Publishes or saves the recording in the phone storage
     * @param upload - If the upload button is pressed (True for upload,
     *                 False for save).
     */
    public void publish(final boolean upload) {

        // Wait until the upload is finished
        if(!upload && App.getInstance().loadKaraokeInfo().getKaraokeType() == 0)
            loadingDialog = new LoadingDialog(context, R.string.buffering);
        else loadingDialog = new LoadingDialog(context, R.string.uploading);

        // The dialog is shown here on the UI thread and dismissed from the background thread's UI
        // callback once the work finishes.
        if(!context.isFinishing()){
            loadingDialog.show();
        }

        // URL-encode the comments
        String comments;
        try {
            // Comments are sent URL-encoded as UTF-8, e.g. "great song!" becomes "great+song%21".
            comments = URLEncoder.encode(((EditText) findViewById(R.id.txtComments)).getText().toString(), "UTF-8");
        } catch(UnsupportedEncodingException e) {
            errorDialog = RecordDialogs.showAlertOkDismissable(this, R.string.commentsnotcolon, R.string.wrongcharacters);
            return;
        }

        // Create a new thread for connecting to the Web service
        Thread thread = new Thread(new Runnable() {

            // Runs off the main thread: ensures song details, writes the cover, picks the upload
            // type and path from the karaoke type, then either builds an UploadItem or saves and
            // indexes the file locally.
            public void run() {

                UploadItem uploadItem = null;
                LocalRecordingManager localRecordingManager = new LocalRecordingManager(context);
                String path, fileId, songId, score;
                UploadItem.UploadType uploadType;

                // A second chance to load the song details, using the re-upload id; the result is
                // also stored in the shared karaoke info.
                if (App.getInstance().loadKaraokeInfo().getKaraokeFile() == null) {
                    RedKaraokeWebService redKaraokeWebService = new RedKaraokeWebService();
                    redKaraokeWebService.getKaraoke(karaokeIdUploading);
                    karaokeFile = redKaraokeWebService.karaoke;
                    App.getInstance().loadKaraokeInfo().setKaraokeFile(redKaraokeWebService.karaoke);
                } else {
                    karaokeFile = App.getInstance().loadKaraokeInfo().getKaraokeFile();
                }

                // When the details cannot be loaded, the error is logged, the loading dialog is
                // closed so the user can try again, and nothing is uploaded.
                if (karaokeFile == null) {
                    AppLog.logError("KaraokePlayer.getKaraokeInfo", "Error loading Karaoke Information");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            publishing = false;
                            if (loadingDialog != null && !isFinishing()) loadingDialog.dismiss();
                        }
                    });
                } else {
                    // Generate a photo to the selected photo slide
                    try {
                        Bitmap bitmap;

                        // The cover is the user's custom bitmap, else the video frame the pager is
                        // showing; any exception here is reported to Crashlytics and publishing
                        // carries on.
                        if(hasCustomImage) bitmap = AppConfig.coverBitmap;
                        else bitmap = recordedFrames.get(framePager.getCurrentItem());

                        if (bitmap != null) {
                            FileOutputStream file = null;
                            try {
                                // Overwrites image.jpg at full JPEG quality; the stream is closed
                                // in finally even if compress throws.
                                file = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "image.jpg"));
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, file);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }finally {
                                try {
                                    if (file!= null) file.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    }catch(Exception ex){
                        Crashlytics.logException(ex);
                    }

                    // Karaoke type maps to upload data: 4 re-upload of the given file, 3 add a
                    // voice to a duet, 1 open a duet, 2 close a duet, 5 open a group, anything
                    // else a standard recording.
                    if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 4) {
                        songId = karaokeIdUploading;
                        uploadType = UploadItem.UploadType.REUPLOAD;
                        path = fileUploadingPath;
                        fileId = karaokeIdUploading;
                        score = "0";

                    } else if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 3) {
                        songId = App.getInstance().loadKaraokeInfo().getKaraokeId();
                        path = RecordingPaths.getTempFilePath();
                        uploadType = UploadItem.UploadType.ADDVOICE;
                        // Types 3 and 2 cast the shared karaoke info to DuetInfo to read the duet
                        // id, so that object must be a DuetInfo for those types.
                        fileId = ( (DuetInfo) App.getInstance().loadKaraokeInfo()).getIdDueto();
                        score = "0";

                    } else if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 1) {
                        // open duet
                        uploadType = UploadItem.UploadType.OPEN_DUET;
                        path = RecordingPaths.getTempFilePath();
                        fileId = karaokeFile.id;
                        songId = "0";
                        score = "0";

                    } else if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 2) {
                        // close a duet
                        songId = App.getInstance().loadKaraokeInfo().getKaraokeId();
                        uploadType = UploadItem.UploadType.CLOSE_DUET;
                        fileId = ( (DuetInfo) App.getInstance().loadKaraokeInfo()).getIdDueto();
                        path = RecordingPaths.getTempFilePath();
                        score = "0";

                    } else if ((App.getInstance()).loadKaraokeInfo().getKaraokeType() == 5){

                        // A group recording with no selected friends stops here without uploading.
                        if(selectedFriends.size() <=0) return;
                        uploadType = UploadItem.UploadType.OPEN_GROUP;
                        fileId = karaokeFile.id;
                        path = RecordingPaths.getTempFilePath();
                        songId = "0";
                        score = "0";

                    } else {
                        // Save locally and get the path
                        uploadType = UploadItem.UploadType.STANDAR;
                        // Example: with the toggle on and an intent score of 87 the score sent is
                        // "87"; with it off it is "0".
                        score = includeScoreToggle.isChecked() ? getIntent().getExtras().getInt("score") + "" : "0";
                        // The standard path stores the recording through LocalRecordingManager and
                        // uses the returned path; the first argument is true only for a local
                        // save, and the media kind is 1 for video, 2 for audio.
                        path = localRecordingManager.saveRecording(upload ? false : true, karaokeFile.id, karaokeFile.title, karaokeFile.artist, isVideoRecording ? 1 : 2);
                        fileId = karaokeFile.id;
                        songId = "0";
                    }

                    // Only publishing builds an UploadItem; the last arguments carry the song's sa
                    // flag as a boolean and the static friend list.
                    if (upload) {
                        // Get the recording information and set up the true or false for the type of song
                        uploadItem = new UploadItem(path, fileId, songId,
                                isVideoRecording ? 1 : 2, comments, hasCustomImage, score, uploadType,
                                karaokeFile.title, karaokeFile.artist, karaokeFile.sa == 1 ? true: false, selectedFriends);
                    } else { // Save locally
                        // Saving asks the media scanner to index the file so other apps can see
                        // it, then reports a private, successful recording to analytics.
                        try {
                            MediaScannerConnection.scanFile(context, new String[] { path },
                                null,
                                null);

                            recordingData.setPrivacy("Private");
                            recordingData.setUploadSuccess("True");
                            recordingData.markPlayed();

                            AnalyticsDispatcher.dispatch(recordingData);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Copied to a final local so the UI-thread runnable can use it; it is null on
                    // the save path.
                    final UploadItem finalUploadItem = uploadItem;

                    // UI work returns to the main thread: publishing enqueues the item and closes
                    // the screen; saving shows the confirmation dialog.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (upload) {

                                //If 'publish' was pressed
                                SongsUploader.getInstance().enqueue(PublishRecordingActivity.this, finalUploadItem);
                                finish();
                            } else {

                                //If 'save' was pressed
                                showConfirmDialog(finalUploadItem);
                                // Resets the duets held by ProfileCache to null after a local
                                // save.
                                ProfileCache.getInstance().setDuets(null);

                            }

                            // close the progress dialog
                            if(!isFinishing()) {
                                // Runs in both branches, after enqueueing or after showing the
                                // confirmation.
                                if (loadingDialog != null) loadingDialog.dismiss();
                            }
                        }
                    });

                }

            }

        });

        // Start the thread
        thread.start();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The confirmation dialog is dismissed when the activity pauses, unless it is finishing.
        if(confirmDialog != null){
            if(!isFinishing()) {
                confirmDialog.dismiss();
            }
        }

    }
    /**
     * Shows the saved confirmation dialog after the recording is saved locally.
     * @param uploadItem Data to upload; the dialog is only shown when it is null
     */
    public void showConfirmDialog(UploadItem uploadItem) {

        // Only the save path passes null, so the confirmation appears only for local saves.
        if (uploadItem == null) {

            confirmDialog = new Dialog(context);
            confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The dialog cannot be cancelled by back or by touching outside; only the OK button
            // closes it.
            confirmDialog.setCancelable(false);
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setContentView(R.layout.confirm_rec_overlay);

            confirmDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView savedMsg = (TextView) confirmDialog.findViewById(R.id.textView16);

            savedMsg.setText(R.string.saved_successfully);

            TextView icnCloud = (TextView) confirmDialog.findViewById(R.id.icnCloud);

            icnCloud.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnCloud.setText("\uf1ee");

            TextView icnFB = (TextView) confirmDialog.findViewById(R.id.icnFB);

            icnFB.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnFB.setText("\uf259");

            TextView icnTwitter = (TextView) confirmDialog.findViewById(R.id.icnTwitter);

            icnTwitter.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnTwitter.setText("\uf44f");

            TextView icnEmail = (TextView) confirmDialog.findViewById(R.id.icnEmail);

            icnEmail.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnEmail.setText("\uf246");

            TextView icnGP = (TextView) confirmDialog.findViewById(R.id.icnGP);

            icnGP.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnGP.setText("\uf2bf");

            TextView icnShare = (TextView) confirmDialog.findViewById(R.id.icnShare);

            icnShare.setTypeface(FontManager.getInstance().getTypeface(this, 0));
            icnShare.setText("\uf3e4");

            LinearLayout btnOKConfirmRec = (LinearLayout)confirmDialog.findViewById(R.id.btOK);
            btnOKConfirmRec.setOnTouchListener(new TouchClickListener(3) {
                @Override
                public void onTouchClick(View v) {

                    // Closing the confirmation clears the publishing guard and finishes the
                    // activity.
                    confirmDialog.hide();
                    publishing = false;

                    finish();

                }
            });

            LinearLayout uploadButton = (LinearLayout) confirmDialog.findViewById(R.id.btnShareRecLoading);

            // The upload button in this shared layout is hidden because the recording was saved,
            // not uploaded.
            uploadButton.setVisibility(View.GONE);

            if(!isFinishing())
                confirmDialog.show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
            // Request 2 is the crop result: PhotoPicker processes it, then its bitmap (API 22 and
            // above) or the intent's "data" extra (older levels) becomes the cover.
            if (requestCode == 2) {
                PhotoPicker.getInstance(this).onActivityResult(requestCode, data);
                Log.d("S&R", "result de crop");
                if (data != null) {
                    try {

                        int orientation = this.getResources().getConfiguration().orientation;

                        // The photo container is forced visible in portrait orientation only.
                        if (orientation == Configuration.ORIENTATION_PORTRAIT){
                            photoContainer = (RelativeLayout) findViewById(R.id.editphotocontainer);
                            photoContainer.setVisibility(View.VISIBLE);

                        }

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                            AppConfig.coverBitmap = PhotoPicker.getInstance(this).getBitmap();
                        }else {

                            Bundle extras = data.getExtras();
                            AppConfig.coverBitmap = (Bitmap) extras.getParcelable("data");
                        }

                        // Marking the custom image makes publish() write this bitmap instead of a
                        // video frame.
                        hasCustomImage = true;

                        ((ImageView) findViewById(R.id.capture0)).setImageBitmap(AppConfig.coverBitmap);

                    } catch (Exception ex) {
                        Crashlytics.logException(ex);
                    }
                }
            } else if(requestCode == 1111){

                // When request 1111 returns RESULT_OK, every VIP lock on screen is lifted: badges
                // and popup hidden, publishing re-enabled and both sections undimmed.
                if(resultCode == RESULT_OK) {

                    try {

                        hideBadges();
                        imageChooserBadge.setVisibility(View.INVISIBLE);
                        privacyBadge.setVisibility(View.INVISIBLE);

                        publishButton.setEnabled(true);
                        publishButton.setAlpha(1f);

                        captureLayout.setAlpha(1);
                        privacyLayout.setAlpha(1);

                        // The cover view is rebuilt from hasCustomImage: the microphone image
                        // without remove controls, or the custom bitmap with remove controls and
                        // the frame pager hidden.
                        if (!hasCustomImage) {
                            captureImage.setImageResource(R.drawable.mic1);
                            removeImageLabel.setVisibility(View.INVISIBLE);
                            removeImageButton.setVisibility(View.INVISIBLE);
                        } else {

                            captureImage.setImageBitmap(AppConfig.coverBitmap);
                            removeImageLabel.setVisibility(View.VISIBLE);
                            removeImageButton.setVisibility(View.VISIBLE);
                            pagerLayout.setVisibility(View.INVISIBLE);
                        }

                    } catch (Exception ex) {
                    }

                }

            } else{

                // Any other request code is passed to PhotoPicker; if it then holds a bitmap, that
                // bitmap becomes the cover and the remove controls appear.
                PhotoPicker.getInstance(this).onActivityResult(requestCode, data);
                try {
                    if (PhotoPicker.getInstance(this).getBitmap() != null) {
                        captureImage.setVisibility(View.VISIBLE);

                        // pagerLayout is null for audio recordings, where no pager was set up.
                        if(pagerLayout != null)
                            pagerLayout.setVisibility(View.INVISIBLE);

                        photoContainer = (RelativeLayout) findViewById(R.id.editphotocontainer);
                        photoContainer.setVisibility(View.VISIBLE);
                        removeImageLabel.setVisibility(View.VISIBLE);
                        removeImageButton.setVisibility(View.VISIBLE);

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {

                            AppConfig.coverBitmap = PhotoPicker.getInstance(this).getBitmap();
                        }else {

                            Bundle extras = data.getExtras();
                            AppConfig.coverBitmap = (Bitmap) extras.getParcelable("data");
                        }

                        hasCustomImage = true;

                        ((ImageView) findViewById(R.id.capture0)).setImageBitmap(AppConfig.coverBitmap);


                    }
                } catch (Exception ex) {
                    Crashlytics.logException(ex);
                }
            }
    }


    @Override
    protected void onResume(){
        super.onResume();

        try {

            // If onCreate finished early for lack of karaoke info, these views are unbound and the
            // exception is swallowed.
            numFriendsSelected.setText("" + selectedFriends.size());

            // Reapplies the custom cover on return, for example from the friends screen or the
            // picker.
            if (AppConfig.coverBitmap != null && hasCustomImage) {
                ((ImageView) findViewById(R.id.capture0)).setImageBitmap(AppConfig.coverBitmap);
            }

        }catch (Exception ex){

        }

        // Redisplays any PrefabDialog that was up before the activity went to the background.
        PrefabDialog.reshow();

    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        if(confirmDialog != null){
            if(!isFinishing()) {
                confirmDialog.dismiss();
            }
        }

        // Dialogs are dismissed here only when the activity is not finishing.
        if(loadingDialog != null){
            if(!isFinishing()) {
                loadingDialog.dismiss();
            }
        }

        if(!isFinishing())
            PrefabDialog.dismiss();

    }

    @Override
    protected void onStop(){
        super.onStop();


    }

    /**
     * Shows the popup for non-VIP locks; its action reverts both VIP choices so the user can
     * publish.
     */
    public void showSnackBar(View drawer_layout){

        if(!"rk".equalsIgnoreCase("tcms")) {
            // One popup manager is created lazily and reused, and hideBadges uses the same
            // instance to hide it.
            if (snackBar == null) {
                snackBar = new PlayerPopupManager();
            }

            snackBar.showPlayer(drawer_layout, this, new TouchClickListener() {
                @Override
                public void onTouchClick(View v) {

                    hasCustomImage = false;

                    //Revertir privacidad por defecto
                    removeImageLabel.setVisibility(View.INVISIBLE);
                    removeImageButton.setVisibility(View.INVISIBLE);

                    captureImage.setImageResource(R.drawable.mic1);

                    // setChecked(true) runs the toggle listener when the state changes, which
                    // undims the privacy section; the dimming lines below run after it and restore
                    // the untouched look.
                    publicToggle.setChecked(true);

                    // Clearing the shared cover makes publish() fall back to the video frame and
                    // onResume stop reapplying it.
                    AppConfig.coverBitmap = null;

                    publishButton.setEnabled(true);
                    publishButton.setAlpha(1f);

                    hideBadges();

                    captureLayout.setAlpha(0.5f);
                    privacyLayout.setAlpha(0.5f);

                }
            });
        }

    }

    /**
     * Hides the popup and both VIP badges; the null checks allow calls before the popup or badges
     * exist.
     */
    private void hideBadges(){
        if(snackBar != null) {
            snackBar.hidePlayer();
        }

        if(imageChooserBadge != null) imageChooserBadge.setVisibility(View.INVISIBLE);
        if(privacyBadge != null) privacyBadge.setVisibility(View.INVISIBLE);
    }
}
