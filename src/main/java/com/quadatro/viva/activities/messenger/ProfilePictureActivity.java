/*
 * Shows one contact's full-size profile picture in a zoomable PhotoView, preferring a JPEG saved
 * on the device and otherwise downloading it. onCreate reads the contact id from the intent and
 * loads the contact, or builds an empty one. It also measures the screen width and computes the
 * file path. onResume decodes that file and either shows it or calls loadPicture. loadPicture
 * shows the contact's photo or a default avatar while loading, then on success requests the same
 * URL again through resizeTransform into PictureSaveTarget. That target writes the JPEG if absent,
 * hands the bitmap to the app manager and stores a thumbnail when the contact had no photo.
 */
package com.quadatro.viva.activities.messenger;

import android.content.ContentValues;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Target;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import app.base.BaseActivity;
import app.data.ChatRepository;
import app.image.ImageLoaderHolder;
import com.github.chrisbanes.photoview.PhotoView;
import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.BitmapUtils;
import com.quadatro.viva.globaltools.ContactSyncUtils;
import com.quadatro.viva.objects.ContactInfo2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;


public class ProfilePictureActivity extends BaseActivity {

    public PhotoView photoView;
    public ProgressBar progressBar;
    public ContactInfo2 contact;
    public long contactId;
    public int screenWidth;
    public String filePath;
    /**
     * Kept in a field so the target stays reachable until the second load delivers its bitmap.
     */
    private PictureSaveTarget pictureSaveTarget;

    public static ProgressBar getProgressBar(ProfilePictureActivity profilePictureActivity) {
        return profilePictureActivity.progressBar;
    }

    public static String getFilePath(ProfilePictureActivity profilePictureActivity) {
        return profilePictureActivity.filePath;
    }

    public static ContactInfo2 getProfile(ProfilePictureActivity profilePictureActivity) {
        return profilePictureActivity.contact;
    }

    public static int getScreenWidth(ProfilePictureActivity profilePictureActivity) {
        return profilePictureActivity.screenWidth;
    }

    /**
     * Scales to screen width, halved when the source is narrower than a third of it, keeping the
     * aspect ratio: on a 1080 px screen a 300x400 bitmap (300 < 360) becomes 540x720, while a
     * 600x600 one becomes 1080x1080.
     */
    public Transformation resizeTransform=new Transformation(){

        @Override
        public Bitmap transform(Bitmap bmp) {

            int desiredWidth=ProfilePictureActivity.getScreenWidth(ProfilePictureActivity.this);

            if (bmp.getWidth()<desiredWidth/3) {
                desiredWidth=desiredWidth/2;
            }

            double factor=(double)bmp.getHeight()/bmp.getWidth();
            int desiredHeight=(int)(desiredWidth*factor);

            Bitmap resized = Bitmap.createScaledBitmap(bmp, desiredWidth, desiredHeight,false);
            AppUtils.recycleIfDifferent(bmp, resized);
            return resized;

        }

        @Override
        public String key() {

            // Picasso uses this string in its cache key; it is constant, so it does not change
            // with the computed width.
            return "transformation desiredWidth";
        }
    };

    private void loadPicture(){


        Bitmap defaultBitmap;
        // The placeholder is the contact's stored photo, or the default contact drawable, scaled
        // to a screenWidth square.
        if(contact.getPhoto()!=null){
            defaultBitmap = BitmapUtils.scaleBitmap(contact.getPhoto(),screenWidth,screenWidth);
        }else{
            BitmapDrawable defualtImg =  (BitmapDrawable) getResources().getDrawable(R.drawable.ic_contact_picture_large);
            defaultBitmap = BitmapUtils.scaleBitmap(defualtImg.getBitmap(),screenWidth,screenWidth);
        }

        Drawable defaultImage=new BitmapDrawable(getResources(), defaultBitmap);
        // thumbKey goes into the t parameter, so a new key gives a new URL and skips any cached
        // copy.
        final String uri=((QuadatroApplication)getApplicationContext()).getPrimaryDomain() + "/?USERNAME=demo_client&PASSWORD=PASSWORD_PLACEHOLDER&COMMAND_ID=M" + "&SENDER_ID=" + contactId + "&REQUESTED=MY_PROFILE_PIC&t=" + contact.thumbKey;

        // A height of 0 in resize keeps the aspect ratio; the progress bar is hidden on both error
        // and success.
        ImageLoaderHolder.getInstance().load(uri).error(defaultImage).placeholder(defaultImage).resize(screenWidth, 0).into(photoView, new Callback() {

            @Override
            public void onError(Exception e) {
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
                // load again with the resize transformation to store the picture locally
                pictureSaveTarget = new PictureSaveTarget();
                ImageLoaderHolder.getInstance().load(uri).transform(resizeTransform).into(pictureSaveTarget);
            }
        });


    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_picutre_view);
         photoView = (PhotoView) findViewById(R.id.iv_profile);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        // Defaults to 0 when the extra is missing.
        this.contactId = getIntent().getLongExtra("_id", 0);
        this.contact = ContactSyncUtils.loadContact(this, this.contactId);

        // An unknown contact gets an empty ContactInfo2 with the requested id, so getPhoto,
        // thumbKey and getDisplayName still have an object to read.
        if (this.contact == null) {
            this.contact = new ContactInfo2();
        }
        this.contact.setId(this.contactId);

        this.progressBar.setVisibility(View.VISIBLE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The user's own profile gets an empty title instead of a display name.
        if (this.contactId == UserSession.getUserId(this)) {
            getSupportActionBar().setTitle("");
        } else {
            getSupportActionBar().setTitle(this.contact.getDisplayName(false));
        }

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width in pixels, used for the placeholder, the resize and resizeTransform.
        screenWidth = size.x;

        try {
            // On IOException filePath stays null; onResume's new File(null) then throws
            // NullPointerException, which is caught and leads to loadPicture.
            filePath = VivaAppManager.getInstance(this).getProfilePicturesPath() + "/" + contactId + ".jpg";
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == android.R.id.home)
            onBackPressed();

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        super.onResume();
        try{
            File picture = new File(filePath);
            if(picture.exists()){

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // RGB_565 uses two bytes per pixel instead of ARGB_8888's four.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                options.inDither = true;
                Bitmap bMap = BitmapFactory.decodeFile(filePath,options);
                // decodeFile returns null when the file cannot be decoded.
                if(bMap == null)
                {
                    // cached file is corrupt, drop it and download again
                    picture.delete();
                    loadPicture();
                    return;
                }
                else
                {

                    // The saved file is shown through the same loader and width resize as the
                    // download.
                    ImageLoaderHolder.getInstance().load(picture).resize(screenWidth, 0).into(photoView);
                    progressBar.setVisibility(View.GONE);
                    return;
                }

            }else{
                loadPicture();
            }
        }catch(Exception e){
            e.printStackTrace();
            loadPicture();
        }

    }


    public class PictureSaveTarget implements Target {

        /**
         * A failed second load is ignored, so nothing is saved and the next onResume downloads
         * again.
         */
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom source) {


                try{
                    // An existing file is never overwritten; the bitmap is written as JPEG at
                    // quality 100.
                    if(!new File(getFilePath(ProfilePictureActivity.this)).exists()){
                        FileOutputStream fos = new FileOutputStream(getFilePath(ProfilePictureActivity.this));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    }
                    VivaAppManager.getInstance(ProfilePictureActivity.this).saveProfileBitmap(getProfile(ProfilePictureActivity.this).getId(), bitmap);
                    // Only when the contact had no photo is a 50 dp square thumbnail,
                    // center-cropped by extractThumbnail, written to the account row with this id.
                    if(getProfile(ProfilePictureActivity.this).getPhoto()==null){
                        int thumbSize=AppUtils.dpToPx(ProfilePictureActivity.this,50.0F);
                        Bitmap thumb=ThumbnailUtils.extractThumbnail(bitmap, thumbSize,thumbSize);

                        ContentValues values=new ContentValues();
                        byte[] thumbBytes=BitmapUtils.compressToBytes(thumb, Bitmap.CompressFormat.JPEG);
                        values.put("photo_thumb", thumbBytes);
                        ChatRepository.updateAccount(ProfilePictureActivity.this, values, "_id=?", new String[]{String.valueOf(getProfile(ProfilePictureActivity.this).getId())},-1L);
                    }
                }catch(Exception ex){}

        }
    }
}
