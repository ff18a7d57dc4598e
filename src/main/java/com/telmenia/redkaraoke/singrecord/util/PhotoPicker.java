/*
 * Lets the user take a picture with the camera or choose one from the gallery, then decodes it,
 * rotates it, recompresses it and shows it in image views. One shared instance holds the working
 * state: imageUri, imagePath, bitmap, imageFile and imageSelected. A static activity field,
 * replaced on every getInstance call, is used for intents, content access and dialogs. The flow:
 * showPictureDialog checks storage and camera permissions, its buttons call openGallery or
 * launchCamera, and the host activity passes the result code to onActivityResult. After that,
 * getBitmap, getImageFile and the display methods use the prepared image.
 */
package com.telmenia.redkaraoke.singrecord.util;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.naver.android.helloyako.imagecrop.view.ImageCropView;
import com.telmenia.redkaraoke.R;
import com.telmenia.redkaraoke.singrecord.profile.ListProfileActivity;
import com.telmenia.redkaraoke.singrecord.uiUtils.FontManager;
import com.telmenia.redkaraoke.singrecord.util.permissions.PermissionCallback;
import com.telmenia.redkaraoke.singrecord.util.permissions.PermissionHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class PhotoPicker {
    /**
     * All three permissions must be granted before either picture dialog is built.
     */
    private static final String[] permissions = new String[]{
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            CAMERA
    };
	
	/**
	 * Read only by the request-code 2 branch of onActivityResult.
	 */
	private Uri cropUri;
	private Bitmap bitmap;
    private static PhotoPicker instance;
    /**
     * This field is static and overwritten on each getInstance call, so the shared instance uses
     * the activity passed most recently. The static openGallery reads it too, so getInstance must
     * have been called before.
     */
    private static Activity activity;
    /**
     * Starts as the FileProvider URI of the camera's output file. saveBitmapToTempFile replaces it
     * with the file URI of the recompressed copy.
     */
    private Uri imageUri;
    private File imageFile;
    private String imagePath;
    private boolean imageSelected = false;

    private PhotoPicker() {
    }

    /**
     * Creates the single instance lazily. Its fields outlive any one activity, so an earlier image
     * stays until it is overwritten, clearImageFile drops the file reference or resetImageSelected
     * clears the flag.
     */
    public static PhotoPicker getInstance(Activity homeActivity) {
        activity = homeActivity;
        if (instance == null) {
            instance = new PhotoPicker();
        }
        return instance;
    }

    public final void launchCamera() {
        Intent takePictureIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        File image = null;
        try {
            // The prefix is JPEG_ plus the current time to the second. createTempFile inserts a
            // unique number before .jpg, so two shots in the same second still get different
            // files.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());
            String imageFileName = "JPEG_" + timeStamp
                    + "_";
            File storageDir = activity
                    .getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            image = File.createTempFile(imageFileName, /* prefix */
                    ".jpg", /* suffix */
                    storageDir /* directory */
            );
            // Path read later for the EXIF orientation
            imagePath = image.getAbsolutePath();
            // Passing false for ownerOnly grants write, execute and read to all users, not only
            // the owner.
            image.setWritable(true, false);
            image.setExecutable(true, false);
            image.setReadable(true, false);
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
        // The authority string must match a FileProvider the app declares. The camera app writes
        // the full image into the URI passed as EXTRA_OUTPUT, which is why imageUri is kept until
        // the result arrives.
        imageUri = FileProvider.getUriForFile(activity,
                "com.telmenia.redkaraoke", image);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        // Request code 1 sends the result to the camera branch of onActivityResult.
        activity.startActivityForResult(takePictureIntent, 1);
    }

    public static void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // Request code 3 sends the result to the gallery branch of onActivityResult.
        activity.startActivityForResult(
                Intent.createChooser(photoPickerIntent, "Select Picture"),
                3);
    }

    /**
     * Chooses a branch from the request code alone: 1 for camera, 3 for gallery, 2 for crop. The
     * caller must pass the codes that launchCamera and openGallery used.
     */
    public final void onActivityResult(int requestCode, Intent data) {
        if (requestCode == 1) {
            // Picked image from camera result
            InputStream imageInputStream = null;
            ContentResolver cr = activity.getContentResolver();
            if (imageUri != null) {
                try {
                    imageInputStream = cr.openInputStream(imageUri);
                    Log.i("S&R", "URI===> "+imageUri.getPath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                if (imageInputStream != null) {
                    if (imageInputStream != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes at one eighth of each side to save memory, so a 4000x3000 photo
                        // becomes 500x375.
                        options.inSampleSize = 8;
                        bitmap = BitmapFactory.decodeStream(imageInputStream, null,
                                options);
                        try {

                            // The EXIF tag is read from the path saved in launchCamera, because
                            // the decoded bitmap carries no orientation. A missing tag counts as
                            // normal orientation.
                            ExifInterface exif = new ExifInterface(
                                    imagePath);
                            String orientString = exif
                                    .getAttribute(ExifInterface.TAG_ORIENTATION);
                            int orientation = orientString != null ? Integer
                                    .parseInt(orientString)
                                    : ExifInterface.ORIENTATION_NORMAL;

                            // Only the three pure rotations set an angle. Mirrored or transposed
                            // orientations leave it at 0, so the bitmap is not turned.
                            int rotationAngle = 0;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
                                rotationAngle = 90;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
                                rotationAngle = 180;
                            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
                                rotationAngle = 270;

                            Matrix matrix = new Matrix();
                            matrix.setRotate(rotationAngle, (float) bitmap
                                    .getWidth() / 2, (float) bitmap
                                    .getHeight() / 2);
                            // Rotating about the center by 90 or 270 swaps the sides, so 500x375
                            // becomes 375x500. The filter flag smooths the transformed pixels.
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                                    bitmap.getWidth(), bitmap.getHeight(),
                                    matrix, true);
                            // Writes the rotated bitmap to a new temporary JPEG and points
                            // imageUri at it.
                            saveBitmapToTempFile();
                            Log.d("S&R","LA DEL CROP NO ES NULL");



                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                    try {
                        // Decodes again from imageUri without subsampling. If saveBitmapToTempFile
                        // ran, that URI names the rotated copy, so the final bitmap is that copy;
                        // otherwise it is the unchanged camera file.
                        bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(imageUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 3) {
            // Picked image from gallery
            if (data != null) {
                InputStream imageInputStream = null;
                ContentResolver cr = activity.getContentResolver();

                if (data.getData() != null) {
                    try {
                        imageInputStream = cr.openInputStream(data.getData());
                        if (imageInputStream != null) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // Gallery images are subsampled with factor 3 instead of 8, and this
                            // path applies no EXIF rotation.
                            options.inSampleSize = 3;
                            bitmap = BitmapFactory.decodeStream(
                                    imageInputStream, null, options);
                            saveBitmapToTempFile();
                        }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // The flag is set as soon as the intent carries a URI, whether or not decoding
                    // produced a bitmap.
                    imageSelected = true;
                }
            }
        } else if (requestCode == 2) {
            Log.d("S&R","result de crop");
            // Needs both a returned intent and a crop URI. Otherwise bitmap and imageSelected keep
            // their previous values.
            if (data != null && cropUri != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(cropUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
                imageSelected = true;
            }
        }
	}

    public final void displayBitmapWithCrop(ImageView imageView, ImageCropView cropView) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics (displaymetrics);

        // The radius scales with screen density, so a density of 2.0 gives ceil(2000.0) = 2000
        // pixels. The rounded copy goes to imageView, the unrounded bitmap to the crop view.
        int radius = (int) Math.ceil(1000f*displaymetrics.density);

        Bitmap rounded = BitmapRounder.roundCorners(bitmap, radius);
        imageView.setImageBitmap(rounded);
        cropView.setImageBitmap(bitmap);
    }

	public final void displayBitmap(ImageView imageView, ImageView imageViewNoSelected) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics (displaymetrics);

        // Uses the same radius rule as displayBitmapWithCrop, with the plain bitmap going to the
        // second view. Both display methods expect bitmap to have been set by onActivityResult.
        int radius = (int) Math.ceil(1000f*displaymetrics.density);

        Bitmap rounded = BitmapRounder.roundCorners(bitmap, radius);
        imageView.setImageBitmap(rounded);
        imageViewNoSelected.setImageBitmap(bitmap);
	}
	
	/**
	 * Recompresses bitmap as a JPEG at quality 60 into a new rk_image*.jpg in the default
	 * temporary directory, and points imageFile and imageUri at that file. Does nothing while
	 * bitmap is null.
	 */
	private void saveBitmapToTempFile() {
		FileOutputStream out;
		if (bitmap != null) {
			imageFile = null;
			try {
				imageFile = File.createTempFile("rk_image",".jpg");
				imageFile.setWritable(true, false);
				imageFile.setExecutable(true, false);
				imageFile.setReadable(true, false);
			} catch (IOException e) {
				e.printStackTrace();
			}
			imageUri = Uri.fromFile(imageFile);
			try {
				out = new FileOutputStream(imageUri.getPath());
			} catch (FileNotFoundException e) {
				out = null;
				e.printStackTrace();
				Crashlytics.logException(e);
			}
			bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				Crashlytics.logException(e);
			}
		}
	}

    public final boolean isImageSelected() {
        return imageSelected;
    }
    
    public final Bitmap getBitmap() {
    	return bitmap;
    }
    
    public final File getImageFile() {
    	return imageFile;
    }
    
    /**
     * Only drops the reference; the file stays on disk.
     */
    public final void clearImageFile() {
    	imageFile = null;
    }

    public final Dialog showPictureDialog() {
        final Dialog pictureDialog;

        // The returned list holds the permissions not yet granted, and while it is non-empty this
        // call returns null. onAllGranted calls showPictureDialog again, so the dialog is built on
        // that later call.
        List<String> notGrantedPermissions = PermissionHelper.requestMissingPermissions(activity, permissions, new PermissionCallback() {
            @Override
            public void onAllGranted() {
                showPictureDialog();
            }

            @Override
            public void onDenied(String[] permissions) {

            }
        });

        if (notGrantedPermissions.size() > 0) {
            pictureDialog = null;
        } else {
            pictureDialog = new Dialog(activity);
            pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pictureDialog.setContentView(R.layout.picture_overlay);
            pictureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView iconGallery = (TextView) pictureDialog.findViewById(R.id.icGallery);
            iconGallery.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
            iconGallery.setText("\uf266");

            iconGallery.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    // Sets the same activity again before the static openGallery reads it.
                    getInstance(activity);
                    openGallery();
                    // hide() keeps the dialog object alive instead of dismissing it.
                    pictureDialog.hide();
                }
            });

            TextView iconCamera = (TextView) pictureDialog.findViewById(R.id.icCamera);
            iconCamera.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
            iconCamera.setText("\uf1ab");

            iconCamera.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    getInstance(activity).launchCamera();
                    pictureDialog.hide();
                }
            });

            // The dialog is not shown if the activity is finishing, but it is still built and
            // returned.
            if (!activity.isFinishing())
                pictureDialog.show();
        }

        return pictureDialog;
    }

    /**
     * Handles permissions and the dialog the same way as showPictureDialog. Instead of opening the
     * camera or gallery itself, each button starts ListProfileActivity with isPreview set, passing
     * takePhotoCamera false for the gallery button and true for the camera button.
     */
    public final Dialog showProfilePictureDialog() {
        final Dialog pictureDialog;

        List<String> notGrantedPermissions = PermissionHelper.requestMissingPermissions(activity, permissions, new PermissionCallback() {
            @Override
            public void onAllGranted() {
                showProfilePictureDialog();
            }

            @Override
            public void onDenied(String[] permissions) {

            }
        });

        if (notGrantedPermissions.size() > 0) {
            pictureDialog = null;

        } else {
            pictureDialog = new Dialog(activity);
            pictureDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pictureDialog.setContentView(R.layout.picture_overlay);
            pictureDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView iconGallery = (TextView) pictureDialog.findViewById(R.id.icGallery);
            iconGallery.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
            iconGallery.setText("\uf266");

            iconGallery.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    Intent myIntent = new Intent(activity, ListProfileActivity.class);
                    myIntent.putExtra("isPreview", true);
                    myIntent.putExtra("takePhotoCamera", false);
                    activity.startActivity(myIntent);
                    pictureDialog.hide();
                }
            });

            TextView iconCamera = (TextView) pictureDialog.findViewById(R.id.icCamera);
            iconCamera.setTypeface(FontManager.getInstance().getTypeface(activity, 0));
            iconCamera.setText("\uf1ab");

            iconCamera.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {

                    Intent myIntent = new Intent(activity, ListProfileActivity.class);
                    myIntent.putExtra("isPreview", true);
                    myIntent.putExtra("takePhotoCamera", true);
                    activity.startActivity(myIntent);
                    pictureDialog.hide();
                }
            });

            if (!activity.isFinishing())
                pictureDialog.show();
        }

        return pictureDialog;
    }

    /**
     * Clears the flag on the shared instance. Until this runs, isImageSelected keeps returning
     * true after a selection.
     */
    public final void resetImageSelected() {
        this.imageSelected = false;
    }
}
