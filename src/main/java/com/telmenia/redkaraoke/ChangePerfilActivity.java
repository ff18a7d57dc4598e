/*
 * Profile editing screen. It loads a profile from the Username extra, from the cached profile or
 * for the logged-in user, and fills in the name, VIP badge, avatar, city, country and gender. The
 * user can take or pick a new photo, which onActivityResult downsamples and crops when a crop app
 * exists. saveProfile then posts the fields, and the photo if changed, as a multipart request on a
 * worker thread. AppConfig globals choose between offline and online mode and hold the cached
 * profile, which a save clears.
 */
package com.telmenia.redkaraoke;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telmenia.api.ApiClient;
import com.telmenia.redkaraoke.singrecord.util.AppConfig;
import com.telmenia.helpers.CommentFormatter;
import com.telmenia.helpers.DialogHelper;
import com.telmenia.redkaraoke.singrecord.util.NetworkUtils;
import com.telmenia.redkaraoke.singrecord.util.UserSession;
import com.telmenia.redkaraoke.singrecord.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChangePerfilActivity extends Activity {
	/**
	 * Holds the profile loaded in onCreate; its profile field feeds every later step of onCreate.
	 */
	private ApiClient userClient;
	private boolean initialized = false;
	Activity activity;
	/**
	 * Last alert shown after a save, kept so onPause can dismiss it.
	 */
	AlertDialog dialog;
	/**
	 * Set as soon as the photo button is tapped, even if the picker is then cancelled; saveProfile
	 * then uploads whatever bitmap the thumbnail shows.
	 */
	boolean photoChanged = false;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Below API 9 the screen is fixed to orientation value 0, the landscape constant.
        if (android.os.Build.VERSION.SDK_INT<9) {
        	setRequestedOrientation(0);
        }
        activity=this;
        
        // Sets the shared loginRequired flag, which below decides whether a profile is loaded or
        // only a name is shown.
        if (!NetworkUtils.isNetworkAvailable(this))
        	AppConfig.loginRequired=true;
        else
        	AppConfig.loginRequired=false;
        
        userClient=new ApiClient();
        
    	DialogHelper.setup(this, true);
    	setContentView(R.layout.changeperfil);
    	
    	// Stays empty when reading extras fails. For example, an intent with no extras throws
    	// inside the try, and the user's own profile is shown.
    	String username="";
    	try {
	    	Bundle extras =  getIntent().getExtras();
			String extraUsername = extras.getString("Username");
			if (extraUsername != null)
				username=username+extraUsername;
    	} catch (Exception e) {    		
    	}
		
		// Go back button
		final View goBack=(View)findViewById(R.id.btnBack);
		goBack.setVisibility(View.GONE);
		goBack.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();			
			}
		});
		
		if (!AppConfig.loginRequired) {
			// Profile parameters (cached)
			if (username.length()>0) {
				userClient.loadProfile(username);
			} else {
				goBack.setVisibility(View.INVISIBLE);
				// The user's own profile is reused from AppConfig.cachedProfile when present,
				// otherwise loaded and cached; saveProfile clears that cache so the next visit
				// reloads.
				if (AppConfig.cachedProfile != null) {
					userClient.profile=(com.telmenia.api.Profile)AppConfig.cachedProfile;
				} else {
					userClient.loadProfile(AppConfig.userName);
					AppConfig.cachedProfile = userClient.profile;
				}
			}
			TextView lblName=(TextView)findViewById(R.id.lblUsername);
			try {
				lblName.setText(userClient.profile.username);
			} catch (Exception e) {}
			findViewById(R.id.lblUserGenre);
		} else {
			TextView lblName=(TextView)findViewById(R.id.lblUsername);		
			if (username.length()>0) {
				lblName.setText(username);
			} else {
				goBack.setVisibility(View.INVISIBLE);
				lblName.setText(AppConfig.userName);
			}
		}
		
		// VIP status
		RelativeLayout vipFrame=(RelativeLayout)findViewById(R.id.relativeLayoutVIPFrame);
		final ImageView vipIcon=(ImageView)findViewById(R.id.imgUserVip);
		// Offline or guest sessions take VIP status from AppConfig.userGroup, online ones from the
		// loaded profile's group; both are compared case-insensitively.
		if (AppConfig.loginRequired || AppConfig.guest) {
			if (AppConfig.userGroup.equalsIgnoreCase("VIP")) {
				vipFrame.setBackgroundResource(R.color.transparent);
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipFrame.setBackgroundResource(R.color.transparent);
				vipIcon.setVisibility(View.INVISIBLE);			
			}
		} else {
			if (userClient.profile.group.equalsIgnoreCase("VIP")) {
				vipFrame.setBackgroundResource(R.color.transparent);
				vipIcon.setVisibility(View.VISIBLE);
			} else {
				vipFrame.setBackgroundResource(R.color.transparent);
				vipIcon.setVisibility(View.INVISIBLE);			
			}
		}
		
		// User image
		final ImageView userThumb=(ImageView)findViewById(R.id.imgUserThumb);
		// The avatar is downloaded on a new thread because network access is not allowed on the UI
		// thread, and the decoded bitmap is handed back with runOnUiThread. A malformed avatar URL
		// throws MalformedURLException, which is caught as IOException below.
		if (!AppConfig.loginRequired) {
			URL imageUrl;
			try {
				imageUrl = new URL(userClient.profile.avatarUrl);
				final URL imageUrl2=imageUrl;			
				new Thread(new Runnable() {
		        	public void run() {
						try {
					        HttpURLConnection conn= (HttpURLConnection)imageUrl2.openConnection();
					        conn.setDoInput(true);
					        conn.connect();
					        final InputStream is = conn.getInputStream();
					        final Bitmap b = BitmapFactory.decodeStream(is);
					        activity.runOnUiThread(new Runnable() {							
								@Override
								public void run() {
									userThumb.setImageBitmap(b);
								}
							});
						} catch(Exception e) {	    		
							e.printStackTrace();
						}
		        	}        		
				}).start();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		// User city
		EditText txtCity=(EditText)findViewById(R.id.btnMyCity);
		txtCity.setText(userClient.profile.city);
				
		// User country
		Spinner cboCountry=(Spinner)findViewById(R.id.btnMyCountry);
		// Serves only to find the profile's country in countries_array. That index is applied to
		// the spinner, so both must list countries in the same order, and saveProfile sends the
		// index plus one.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.countries_array, R.layout.changeperfil);
		int spinnerPosition = adapter.getPosition(userClient.profile.country);
		cboCountry.setSelection(spinnerPosition);
		
		// User gender
		Spinner cboGenre=(Spinner)findViewById(R.id.btnMyGenre);
		// Gender strings map to spinner positions 0 and 1, and anything else to 2; saveProfile
		// sends the position plus one, so "mujer" is sent as 2.
		if (userClient.profile.gender.equalsIgnoreCase("hombre")) {
			cboGenre.setSelection(0);
		} else if (userClient.profile.gender.equalsIgnoreCase("mujer")) {
			cboGenre.setSelection(1);
		} else {
			cboGenre.setSelection(2);
		}
		
		// Take a photo or load a photo from the gallery
		View pickProfileButton=(View)findViewById(R.id.btnPicProfile);
		pickProfileButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				photoChanged = true;
				Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// buildStoragePath appends the name without a separator, so this resolves to
				// <external storage>/rkmedia/rktmpimage.jpg, the same path saveProfile writes to.
				File f = new File(buildStoragePath("/rkmedia/rktmp", "image.jpg"));
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
				Intent intentPicker = new Intent(Intent.ACTION_PICK);
				intentPicker.setType("image/*");
				// The chooser offers the camera, which writes its shot to that file, alongside the
				// gallery picker; both answer under request code 100.
				Intent chooserIntent = Intent.createChooser(intentCamera, activity.getString(R.string.chooseaction)); 
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,	new Intent[] { intentPicker }); 
				
				activity.startActivityForResult(chooserIntent, 100);
			}
		});
		
		// Save the profile
		View saveButton=(View)findViewById(R.id.btnsave);
		saveButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				// A non-cancelable progress dialog covers the network save on a worker thread, and
				// the outcome alert is posted back with runOnUiThread.
				final ProgressDialog progDialog = ProgressDialog.show(v.getContext(),"Red Karaoke", activity.getString(R.string.uploading), true, false);
				new Thread(new Runnable() {
		        	public void run() {
		        		final boolean changed = saveProfile();		        		
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!changed) {
									dialog=DialogHelper.showAlert(activity, R.string.actprofile, R.string.actprofilefailed);
								} else {
									dialog=DialogHelper.showAlert(activity, R.string.actprofile, R.string.actprofilesuccessful);									
								}
							}				
						});
		        		if (progDialog!=null)
		        			progDialog.dismiss();
		        	}        		
				}).start();				
			}
		});
		
		// Discard & cancel button
		View discardButton=(View)findViewById(R.id.btncancel);
		discardButton.setOnClickListener (new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

        // Check if cropping intent is supported
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities( cropIntent, 0 );  
        boolean cropIntentSupported = (list.size() == 0) ? false : true;
        
        switch(requestCode) { 
        	case 100:
        		if(resultCode == RESULT_OK){  
	                Uri selectedImage = null;
	                // When the result carries no URI, or the intent itself is null, the image is
	                // taken from the file the camera was asked to write.
	                try {
	                	selectedImage = imageReturnedIntent.getData();
	                } catch (Exception e) {}
	                // Retrieve a photo from the cam
	                if (selectedImage == null) {
	                	selectedImage = Uri.fromFile (new File (buildStoragePath("/rkmedia/rktmp", "image.jpg")));
	                }
	                if (cropIntentSupported) {
		                try {
		                    InputStream is = getContentResolver().openInputStream(selectedImage);
		                   
		                    BitmapFactory.Options o = new BitmapFactory.Options();
		        			// inSampleSize 4 decodes at a quarter of each side, so a 2048x1536
		        			// photo becomes 512x384, which is rewritten as JPEG quality 80 to
		        			// rktmpimage2.jpg.
		        			o.inSampleSize = 4;
		        			
		        			Bitmap bmp = BitmapFactory.decodeStream(is, null, o);
		        			
		        			FileOutputStream fos = new FileOutputStream(buildStoragePath("/rkmedia/rktmp", "image2.jpg")); 
		        			bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos);
		                } catch (Exception e)
		                {
		                	e.printStackTrace();
		                }
		              // The crop app receives the downsampled copy rather than the original image.
		              selectedImage = Uri.fromFile (new File (buildStoragePath("/rkmedia/rktmp", "image2.jpg")));
		                
                    	Intent intent = new Intent("com.android.camera.action.CROP");
				        intent.setType("image/*"); 
	
					    // Queried again for the intent that is actually launched; if none is
					    // found, a toast appears and the thumbnail stays unchanged.
					    List<ResolveInfo> cropApps = getPackageManager().queryIntentActivities( intent, 0 );  
					      
					    int size = cropApps.size();  
					    if(size == 0) {
					    	Toast.makeText(this,"Can not find image crop app", Toast.LENGTH_SHORT).show();        	           
					    	return;  
					    } else {  
					    	// Asks for a 200x200 square crop returned inline as a bitmap in the
					    	// "data" extra, which request code 200 reads.
					    	intent.setData(selectedImage);               
					    	intent.putExtra("outputX", 200);    
					    	intent.putExtra("outputY", 200);   
					    	intent.putExtra("aspectX", 1);    
					    	intent.putExtra("aspectY", 1);	    
					    	intent.putExtra("scale", true); 
					    	intent.putExtra("return-data", true);  					    			        
					    	
					    	Intent i     = new Intent(intent);  
					    	ResolveInfo res = cropApps.get(0);  
					      
					    	// The first matching crop activity is targeted explicitly, so no
					    	// chooser appears.
					    	i.setComponent( new ComponentName(res.activityInfo.packageName, res.activityInfo.name));   	        		      
					    	startActivityForResult(i, 200);  
					    }
	                } else { // Cropping is not supported
	                	try {
		                    InputStream is = getContentResolver().openInputStream(selectedImage);
		                    
		                    BitmapFactory.Options o = new BitmapFactory.Options();
		        			// Without cropping, a sample size of 8 shrinks each side eightfold,
		        			// for example 2048 to 256 pixels, and the bitmap is shown directly.
		        			o.inSampleSize = 8;
		        			
		        			Bitmap bmp = BitmapFactory.decodeStream(is, null, o);
		        			
		        			ImageView imgUserThumb = (ImageView)findViewById(R.id.imgUserThumb);
		                    imgUserThumb.setImageBitmap(bmp);		                   
		                } catch (Exception e)
		                {
		                	e.printStackTrace();		
		                }
	                }
              }
        	break;
        	
        	case 200:
        		if(resultCode == RESULT_OK){  
	                
        			Bundle extras = imageReturnedIntent.getExtras();
        			if (extras != null ) { 
        				// The cropped bitmap replaces the thumbnail, which saveProfile later reads
        				// back, so the two temporary files are no longer needed and are deleted.
        				Bitmap yourImage = (Bitmap) extras.getParcelable("data");       				        			        				 
                    
        				ImageView imgUserThumb = (ImageView)findViewById(R.id.imgUserThumb);
        				imgUserThumb.setImageBitmap(yourImage);
        				
        				File f = new File (buildStoragePath("/rkmedia/rktmp", "image.jpg"));
        				f.delete();
        				f = new File (buildStoragePath("/rkmedia/rktmp", "image2.jpg"));
        				f.delete();
        			}
        		}  
                break; 
        }
        
             
    }
    

	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so each visible period counts
		// as one session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Called on the save button's worker thread. It reads the city, URL-encoded as UTF-8, plus the
	 * country and gender from the views. When photoChanged is set, it writes the thumbnail to a
	 * temporary JPEG. It posts everything as a multipart form and returns true only when the
	 * response body contains "OK"; protocol or I/O failures return false.
	 */
	public final boolean saveProfile() {
		boolean photoUploaded = false;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost("http://www.songapp.example/api/up_profile_from_iphone.php");
		String response;
		String city="";
	    try {
	    	city=URLEncoder.encode(((EditText)findViewById(R.id.btnMyCity)).getText().toString(), "UTF-8");
	    } catch(UnsupportedEncodingException e) {
	    	dialog=DialogHelper.showAlert(this, R.string.app_name, R.string.wrongcity);
    	    return photoUploaded;
	    }        
        Spinner cboCountry=(Spinner)findViewById(R.id.btnMyCountry);
        // Country and gender are sent as 1-based spinner positions, so the third country entry
        // becomes "3".
        String country=java.lang.String.valueOf((cboCountry.getSelectedItemPosition()+1));
        Spinner cboGender=(Spinner)findViewById(R.id.btnMyGenre);
        int gender=cboGender.getSelectedItemPosition()+1;
        
        // Get the image and save it as a temporal file
        String pathToOurFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/rkmedia/rktmpimage.jpg";
        if (photoChanged) {
            // The upload uses the bitmap currently displayed in the thumbnail, not the picked file
            // itself, re-encoded as JPEG quality 80.
            Bitmap bm = ((BitmapDrawable)((ImageView)findViewById(R.id.imgUserThumb)).getDrawable()).getBitmap();
            File file = new File(pathToOurFile);
            try {
				FileOutputStream out = new FileOutputStream(file);
				bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
				out.flush();
	            out.close();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        try {
        	MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            
	        if (photoChanged) {
	        	reqEntity.addPart("f", new FileBody(new File (pathToOurFile)));
	        }	        
	        reqEntity.addPart("lang", new StringBody(AppConfig.language));
	        // The target user id comes from the UserId extra when present, otherwise from the
	        // logged-in user's id.
	        reqEntity.addPart("ss", new StringBody(getIntent().hasExtra("UserId") ? getIntent().getStringExtra("UserId") : AppConfig.userId));
	        reqEntity.addPart("sex", new StringBody(java.lang.String.valueOf(gender)));
	        reqEntity.addPart("country", new StringBody(country));
	        reqEntity.addPart("city", new StringBody(city));
	        reqEntity.addPart("android", new StringBody("1"));
	        
            httppost.setEntity(reqEntity);
            HttpResponse responseP=httpclient.execute(httppost);
            HttpEntity resEntity = responseP.getEntity();
            
            InputStream is=resEntity.getContent();
		    // The cache is cleared before the response is checked, so even a failed save makes the
		    // next own-profile view reload.
		    AppConfig.cachedProfile = null; // Force refresh
            response=CommentFormatter.readStream(is);
            // Any body containing "OK" counts as success, and only then is the temporary upload
            // file removed.
            if (response.contains("OK")) {
        	    photoUploaded=true;
            	if (photoChanged) {
		            File f = new File (pathToOurFile);
		            f.delete();
            	}
        	} else {
        		photoUploaded=false;
        	}
        } catch (ClientProtocolException e) {
        } catch (IOException e) {
        }        
        
        return photoUploaded;
	}
    
    /**
     * Prefixes a slash when missing and appends the file name only when the path has no dot, with
     * no separator in between. For example, ("/rkmedia/rktmp", "image.jpg") gives
     * <external>/rkmedia/rktmpimage.jpg, while "a/b.png" gives <external>/a/b.png and the name is
     * ignored.
     */
    static String buildStoragePath(String filePath, String fileName) {
        String result;
        if (!filePath.startsWith("/"))
        	filePath="/"+filePath;    	        
        if (!filePath.contains("."))
        	filePath=filePath+fileName;
        result=Environment.getExternalStorageDirectory().getAbsolutePath()+filePath;
        return result;
    }

	// After the account is deleted: forget the user and go back to the login screen
	public void logout() {
		// The session is cleared before the login screen starts, and NEW_TASK with CLEAR_TASK
		// discards the back stack so Back cannot return here.
		UserSession.getInstance().logout();
		startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The alert from the last save is dismissed so its window does not outlive this activity
		// once it leaves the foreground.
		if (dialog != null)
			dialog.dismiss();
	}
}
