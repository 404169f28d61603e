/*
 * Shows a one-off message dialog built from the "Data" extra, and re-applies it when a new intent
 * reaches an existing instance. The extra is either plain text or JSON that can mark the text as
 * HTML and add an action. HTML images start as a placeholder from getDrawable and are swapped in
 * by ImageLoadTask once downloaded, which redraws messageText. Action 1 turns OK into a button
 * that opens CheckFriendsByCountryActivity.
 */
package com.quadatro.viva.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.quadatro.viva.R;
import com.quadatro.viva.activities.messenger.CheckFriendsByCountryActivity;
import com.quadatro.viva.globaltools.AppUtils;

import app.base.BaseActivity;
import app.image.ImageLoaderHolder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

/**
 * prompt dialog activity which opens the alert message view for custom type message.
 */

public class PromptDialogActivity extends BaseActivity implements Html.ImageGetter, View.OnClickListener {

    public AppCompatButton cancelButton;
    /**
     * -1 means no action: Cancel is hidden and OK just closes the dialog.
     */
    public int action=-1;
    public AppCompatButton okButton;
    public TextView messageText;
    public String logTag = PromptDialogActivity.class.getSimpleName();
    public Context context;


    @Override
    public void onCreate( Bundle savedInstanceState) {

       super.onCreate(savedInstanceState);
       setContentView(R.layout.promptdialog_layout);

       context = this;

       // Keeps the prompt open until a button is pressed.
       setFinishOnTouchOutside(false);
       messageText = (TextView) findViewById(R.id.tv_message);
       okButton = (AppCompatButton) findViewById(R.id.btn_ok);
       cancelButton = (AppCompatButton)findViewById(R.id.btn_cancel);

       okButton.setOnClickListener(this);
       cancelButton.setOnClickListener(this);
       applyIntentData(getIntent());
    }

    public final void applyIntentData( Intent intent) {

        String s = intent.getStringExtra("Data");
        String message = s;
        boolean isHtml = false;
        // Reset on each intent so an action from an earlier message does not carry over through
        // onNewIntent.
        action = -1;

        // Data is either plain text or JSON with Preview, isHtml and Action. Reading stops at the
        // first missing key: without Preview the raw JSON is shown as plain text; with Preview but
        // no isHtml it shows as plain text with no action.
        if(AppUtils.isJsonOrArray(s))
        {
            try
            {
                JSONObject dataObject = new JSONObject(s);
                message = dataObject.getString("Preview");
                isHtml = dataObject.getBoolean("isHtml");
                action = dataObject.getInt("Action");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // An empty text, including an empty Preview value, closes the dialog at once.
        if(!TextUtils.isEmpty(message))
        {
            if(isHtml)
            {
                // This activity is passed as the Html.ImageGetter, so embedded images go through
                // getDrawable below.
                Spanned spanned = AppUtils.fromHtmlWithImages(message, this);
                messageText.setText(spanned);
            }
            else
            {
                messageText.setText(message);
            }
        }
        else
        {
            finish();
        }

        // Any positive action shows Cancel. Only action 1 changes the OK label, so values such as
        // 2 show Cancel next to a plain OK.
        if(action > 0)
        {
            cancelButton.setVisibility(View.VISIBLE);

            switch(action)
            {
                case 1:
                    okButton.setText(R.string.check_friends);
                    break;
                default:
                    okButton.setText(R.string.ok);
                    break;
            }
        }
        else
        {
            cancelButton.setVisibility(View.GONE);
            okButton.setText(R.string.ok);
        }

    }


    @Override
    public Drawable getDrawable( String source) {

        // Level 0 holds the launcher icon as a placeholder, sized to that icon, so text layout can
        // proceed before the download finishes.
        LevelListDrawable d = new LevelListDrawable();
        Drawable empty = getResources().getDrawable(R.drawable.ic_launcher);
        d.addLevel(0, 0, empty);
        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

        // The drawable is handed to the task, which adds level 1 to this same object. That is why
        // the returned reference updates later without a new layout pass from Html.
        new ImageLoadTask().execute(source, d);

        return d;
    }


    @Override
    public void onClick( View v) {

        switch (v.getId()) {
            case R.id.btn_ok:
                // Only action 1 opens another screen. Every other action value simply closes the
                // dialog.
                if(action != 1)
                    finish();
                else
                {
                    startActivity(new Intent(context, CheckFriendsByCountryActivity.class));
                    finish();
                }
                break;
            case R.id.btn_cancel:
                finish();
                break;
        }
    }

    @Override
    public void onNewIntent( Intent intent) {

        super.onNewIntent(intent);

        applyIntentData(intent);
    }


    /**
     * Loads one HTML image off the main thread and swaps it into the placeholder drawable.
     */
    public class ImageLoadTask extends AsyncTask<Object, Void, Bitmap> {

        public LevelListDrawable levelsDrawable;
        @Override
        public Bitmap doInBackground( Object... args) {

            String source = (String) args[0];
            levelsDrawable = (LevelListDrawable) args[1];
            Log.d(logTag, "doInBackground " + source);

            try {
                // The target size of 32×16 dp is converted to pixels, so images appear at about
                // that size on any screen density.
                int width = AppUtils.dpToPxDensity(32);
                int height = AppUtils.dpToPxDensity(16);

                Bitmap bitmap = ImageLoaderHolder.getInstance()
                        .load(source)
                        .resize(width, height)
                        .get();

                return bitmap;

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // On any I/O failure the result is null, and the placeholder stays at level 0.
            return null;
        }

        @Override
        public void onPostExecute( Bitmap bitmap ) {
            Log.d(logTag, "onPostExecute drawable " + levelsDrawable);
            Log.d(logTag, "onPostExecute bitmap " + bitmap);
            if (bitmap != null) {
                BitmapDrawable d = new BitmapDrawable(bitmap);
                // Adds the real bitmap as level 1 and switches to it, with bounds set to the
                // bitmap's own size.
                levelsDrawable.addLevel(1, 1, d);
                levelsDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                levelsDrawable.setLevel(1);
                // Setting the same text again makes the TextView lay out and draw with the new
                // drawable bounds.
                CharSequence t = messageText.getText();
                messageText.setText(t);
            }

        }
    }
}
