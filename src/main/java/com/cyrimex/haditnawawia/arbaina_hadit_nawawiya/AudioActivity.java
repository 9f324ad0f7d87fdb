/*
 * Shows one entry passed in through launch extras (title, text body, an optional picture from
 * assets and optional bundled audio), and lets the user play the audio, copy or share the text,
 * share the picture, toggle a favorite flag in the local database and install the audio as the
 * default ringtone. onCreate reads every extra into string fields, hides the views whose extra is
 * empty, and wires listeners that later read those same fields. Playback runs through the tap
 * handler set in play(), which drives a Handler loop in updateSeekBarProgress that refreshes the
 * seek bar every 100 ms until playback pauses or stopPlayer cancels it. The database is opened in
 * onCreate and onResume and closed in onPause and onDestroy.
 */
package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.database.DAO;
import com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.utils.AnalyticsApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class AudioActivity extends Activity {

    /**
     * Play/pause toggle whose icon switches between the play and pause drawables; its click
     * listener is attached only when the entry has audio.
     */
    private ImageView play;
    /**
     * Null when the entry has no audio or after stopPlayer has released it; the tap handler checks
     * for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private int mediaFileLengthInMilliseconds; // this value contains the song
    // duration in milliseconds. Look at
    // getDuration() method in MediaPlayer class

    private final Handler handler = new Handler();

    private LinearLayout playerLayout;
    private Button buttonRingtones;
    private TextView starttime, endtime, tvNote, tvMessage, tvDescription, tvNumber;
    private SeekBar seekbar;
    /**
     * Favorite store; it is opened in onCreate and onResume and closed in onPause, so it is open
     * while the favorite button can be clicked.
     */
    private DAO db;
    private ImageView ivImage;
    private Button buttonFavorite, buttonShare, buttonCopy;

    /**
     * All filled from launch extras in onCreate; favorite and number are later rewritten by
     * listeners, and html decides whether description is parsed as markup ("1") or shown as plain
     * text.
     */
    private String name, note, audio, category, number, description, image, favorite, html, id;

    /**
     * Stays null when ads are turned off in resources, which is why each lifecycle method checks
     * it before resuming, pausing or destroying.
     */
    private AdView adView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);
        // OBTAIN AND SET CURRENT TRACKER TO ANALYTICS
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        Tracker tracker = application.getDefaultTracker();
        // Sends one event hit built with no category or action set, once each time this screen is
        // created.
        tracker.send(new HitBuilders.EventBuilder().build());

        // From API 21 the app draws the status bar background itself; the translucent flag is
        // cleared so the solid color set below applies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.theme_primary_post));
        }

        playerLayout = findViewById(R.id.player);
        buttonRingtones = findViewById(R.id.button_ringtones);
        starttime = findViewById(R.id.starttimer);
        endtime = findViewById(R.id.endtimer);
        seekbar = findViewById(R.id.seekBar1);
        play = findViewById(R.id.playpause);
        tvNote = findViewById(R.id.tv_note);
        tvMessage = findViewById(R.id.tv_message);
        tvDescription = findViewById(R.id.tv_description);
        ivImage = findViewById(R.id.iv_image);
        buttonFavorite = findViewById(R.id.button_favorite);
        buttonShare = findViewById(R.id.button_share);
        buttonCopy = findViewById(R.id.button_copy);
        tvNumber = findViewById(R.id.tv_number);
        // Opened here and again in onResume; onPause and onDestroy close it.
        db = new DAO(this);
        db.open();

        // Every field below comes from a string extra, and a missing extra yields null; the checks
        // further down treat null and empty alike for audio, number and note.
        name = getIntent().getStringExtra("name");
        description = getIntent().getStringExtra("description");
        // The description is a format string with the title as its single argument, so "Told by
        // %s" with name "X" becomes "Told by X".
        description = String.format(description, name);
        number = getIntent().getStringExtra("number");
        audio = getIntent().getStringExtra("audio");
        note = getIntent().getStringExtra("note");
        image = getIntent().getStringExtra("image");
        category = getIntent().getStringExtra("category");
        favorite = getIntent().getStringExtra("favorite");
        html = getIntent().getStringExtra("html");
        id = getIntent().getStringExtra("id");

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // The action bar exists only from API 11, hence the version check.
            getActionBar().setTitle(name);
        }

        if (audio != null && !audio.isEmpty()) {
            // The audio extra is a resource name under res/raw, resolved by name at run time, so
            // an extra of "track1" loads R.raw.track1 without a compile-time reference.
            mediaPlayer = MediaPlayer.create(this, getResources().getIdentifier("raw/" + audio, null, getPackageName()));

            // play() only installs the tap handler; playback itself waits for the first tap.
            play();
            mediaPlayer.setOnBufferingUpdateListener(new OnBufferingUpdateListener() {

                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    // The buffering percentage is written straight into the bar's secondary
                    // progress.
                    seekbar.setSecondaryProgress(percent);
                }
            });

            mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                public void onCompletion(MediaPlayer mp) {
                    // Resets the icon when the track ends, so the button again offers play.
                    play.setImageResource(R.drawable.play_btn);
                }
            });
        } else {
            // Without audio, neither the player controls nor the ringtone button have anything to
            // act on.
            playerLayout.setVisibility(View.GONE);
            buttonRingtones.setVisibility(View.GONE);
        }

        if (number != null && !number.isEmpty()) {
            tvNumber.setText(getString(R.string.text_number) + " : " + number);
            tvNumber.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Each long press lowers the shown number by one, so "12" becomes "11". Only
                    // this field and the label change, not the extra or the database. parseInt
                    // throws on text that is not a whole number.
                    number = ("" + (Integer.parseInt(number) - 1));
                    tvNumber.setText(getString(R.string.text_number) + " : " + number);

                    return true;
                }
            });
        } else {
            tvNumber.setVisibility(View.GONE);
        }

        seekbar.setOnTouchListener(new OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // A seek is applied only while playing; when paused the bar moves, but the next
                // progress update sets it back to the player's real position.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(((SeekBar) v).getProgress());
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // drag itself.
                return false;
            }
        });

        buttonRingtones.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setDefaultRingtone();
            }
        });

        if (note != null && !note.isEmpty()) {
            tvNote.setText(note);
        } else {
            tvNote.setVisibility(View.GONE);
        }

        if (image != null && !image.isEmpty()) {
            // The message text is shown only when the entry has a picture.
            tvMessage.setText(R.string.message);
        } else {
            tvMessage.setVisibility(View.GONE);
        }

        if (html.equals("1")) {
            // For markup, every occurrence of the text 65a19d is replaced with ffffff before
            // Html.fromHtml parses it; plain text is shown as it is.
            tvDescription.setText(Html.fromHtml(description.replace("65a19d", "ffffff")));
        } else {
            tvDescription.setText(description);
        }
        // Link movement makes anchors inside the parsed markup clickable.
        tvDescription.setMovementMethod(LinkMovementMethod.getInstance());

        // With no description there is nothing to copy or share.
        if (description == null || description.isEmpty()) {
            buttonCopy.setVisibility(View.GONE);
            buttonShare.setVisibility(View.GONE);
        }

        // Pictures are read from assets/posts_images/ under the image extra's name; when opening
        // fails, the placeholder background is set on the view instead.
        if (image != null) {
            InputStream istr = null;
            try {
                AssetManager assetManager = getResources().getAssets();
                istr = assetManager.open("posts_images/" + image);
            } catch (IOException e) {
                ivImage.setBackgroundResource(R.drawable.no_image_available);
                e.printStackTrace();
            }

            Bitmap bmpPost = BitmapFactory.decodeStream(istr);
            ivImage.setImageBitmap(bmpPost);
            try {
                // The stream is closed only after decoding has consumed it.
                if (istr != null) istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            ivImage.setVisibility(View.GONE);
        }

        // "0" means not a favorite; any other value counts as a favorite, so the button offers
        // removal.
        if (favorite.equals("0")) {
            buttonFavorite.setText(R.string.favorite_add);
        } else {
            buttonFavorite.setText(R.string.favorite_remove);
        }

        buttonShare.setOnClickListener(new OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                // Builds a plain-text share from the description, parsed to plain text when it is
                // markup, with the app link added on a new line when show_link_app is true, and
                // lets the user pick a target through a chooser.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");

                if (html.equals("1")) {
                    if (getResources().getBoolean(R.bool.show_link_app)) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(description).toString() + "\n" + getString(R.string.package_app));
                    } else {
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(description).toString());
                    }
                } else {
                    if (getResources().getBoolean(R.bool.show_link_app)) {
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description + "\n" + getString(R.string.package_app));
                    } else {
                        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, description);
                    }
                }

                Intent chooser = Intent.createChooser(shareIntent, getResources().getString(R.string.share_chooser_title));
                startActivity(chooser);
            }
        });

        buttonCopy.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button and a long press on the text both go to copy(), so both put the same
                // text on the clipboard.
                copy();
            }
        });

        tvDescription.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copy();
                return true;
            }
        });

        ivImage.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Decodes the picture again from assets instead of reusing the shown one, writes
                // it as a PNG into an AndroidBegin folder on external storage under the image's
                // own name, then shares that file through a file URI.
                InputStream istr = null;
                try {
                    AssetManager assetManager = getResources().getAssets();
                    istr = assetManager.open("posts_images/" + image);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                try {
                    if (istr != null) istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                File filepath = Environment.getExternalStorageDirectory();
                File dir = new File(filepath.getAbsolutePath() + "/AndroidBegin/");
                // The result of mkdirs is not checked; an existing folder is fine, and a failure
                // surfaces when the output stream below cannot be opened.
                dir.mkdirs();
                File file = new File(dir, image);

                try (OutputStream output = new FileOutputStream(file)) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/png");
                    // PNG is lossless, so the quality value of 100 has no effect. The stream is
                    // flushed before the URI is handed out, so the file is complete when the
                    // target reads it.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    Uri uri = Uri.fromFile(file);
                    share.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(share, getString(R.string.share_chooser_title)));
                } catch (Exception e) {
                    // Any failure while writing or sharing is only logged, and the long press
                    // still counts as handled.
                    e.printStackTrace();
                }

                return true;
            }
        });

        buttonFavorite.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String message;
                // The toggle happens first and the write second: the field and label flip at once,
                // and addOrRemoveFavorites receives the new value, so "0" becomes "1" and the
                // entry is stored as a favorite.
                if (favorite.equals("0")) {
                    favorite = "1";
                    message = getString(R.string.post_favorite);
                    buttonFavorite.setText(R.string.favorite_remove);
                } else {
                    buttonFavorite.setText(R.string.favorite_add);
                    favorite = "0";
                    message = getString(R.string.post_not_favorite);
                }

                // The toast appears only when the store reports more than zero affected rows; the
                // label has already changed either way.
                if (db.addOrRemoveFavorites(id, favorite) > 0) {
                    Toast.makeText(AudioActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // ADS MOB
        if (getResources().getBoolean(R.bool.show_ads)) {
            // The banner is built in code and added to layout_ads only when show_ads is true;
            // otherwise adView stays null.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banniere_id));
            adView.setAdSize(AdSize.SMART_BANNER);
            LinearLayout layout = findViewById(R.id.layout_ads);
            layout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void copy() {
        // From API 11 the content clipboard is used with a labelled ClipData; older versions use
        // the text-only clipboard. Both paths choose the text the same way as the share button.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip;
            if (html.equals("1")) {
                if (getResources().getBoolean(R.bool.show_link_app)) {
                    // The entry's title becomes the clip label. The clip text is the description,
                    // parsed from markup when html is "1", with the app link on a new line when
                    // show_link_app is true.
                    clip = ClipData.newPlainText(name, Html.fromHtml(description).toString() + "\n" + getString(R.string.package_app));
                } else {
                    clip = ClipData.newPlainText(name, Html.fromHtml(description).toString());
                }
            } else {
                if (getResources().getBoolean(R.bool.show_link_app)) {
                    clip = ClipData.newPlainText(name, description + "\n" + getString(R.string.package_app));
                } else {
                    clip = ClipData.newPlainText(name, description);
                }
            }

            clipboard.setPrimaryClip(clip);
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (html.equals("1")) {
                if (getResources().getBoolean(R.bool.show_link_app)) {
                    clipboard.setText(Html.fromHtml(description).toString() + "\n" + getString(R.string.package_app));
                } else {
                    clipboard.setText(Html.fromHtml(description).toString());
                }
            } else {
                if (getResources().getBoolean(R.bool.show_link_app)) {
                    clipboard.setText(description + "\n" + getString(R.string.package_app));
                } else {
                    clipboard.setText(description);
                }
            }
        }

        // The confirmation toast follows both clipboard paths, after the text has been set.
        Toast.makeText(AudioActivity.this, getString(R.string.text_copied), Toast.LENGTH_SHORT).show();
    }

    /**
     * The pending tick of the progress loop, kept so it can be removed before a new one is posted
     * and when the player stops.
     */
    private Runnable progressTick;

    /**
     * Works only while playing: it sets the bar to the current position in milliseconds, whose max
     * is the duration set on tap, and posts a tick 100 ms later that calls this method again. The
     * loop re-arms itself this way until playback is paused or ends.
     */
    private void updateSeekBarProgress() {
        if (mediaPlayer.isPlaying()) {
            // A tick still queued from an earlier play is dropped, so only one loop runs.
            handler.removeCallbacks(progressTick);
            progressTick = new Runnable() {

                public void run() {
                    updateSeekBarProgress();
                    // Displaying time completed playing

                    int playedMilliseconds = mediaPlayer.getCurrentPosition();
                    // Elapsed time in minutes.seconds form with a leading zero. For 125000 ms, 125
                    // s gives second 125 % 60 = 5 and minute 2, shown as "02.5"; seconds are not
                    // zero-padded.
                    int second = playedMilliseconds / 1000 % 60;
                    int minute = (playedMilliseconds / (60 * 1000)) % 60;
                    starttime.setText("0" + minute + "." + second);

                }
            };
            // Updating progress bar
            seekbar.setProgress(mediaPlayer.getCurrentPosition());
            // Running this thread after 100 milliseconds
            handler.postDelayed(progressTick, 100);

        }
    }

    public void stopPlayer() {
        // This guard means a second call, or a call for an entry without audio, does nothing
        // beyond removing the pending tick.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Clearing the field makes later taps on play do nothing, since the tap handler checks
            // for null.
            mediaPlayer = null;

            // The elapsed-time label blinks forever as the stopped marker, fading from transparent
            // to opaque over one second; starting playback clears it.
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(1000);
            animation.setStartOffset(20);
            animation.setRepeatCount(Animation.INFINITE);
            starttime.startAnimation(animation);
            play.setImageResource(R.drawable.play_btn);

        }
        // Placed outside the null check, so a queued tick is cancelled even when the player was
        // already released.
        handler.removeCallbacks(progressTick);
    }

    /**
     * Only attaches the tap handler. Each tap refreshes the duration label and the seek bar max,
     * then toggles between start and pause.
     */
    public void play() {

        // Add Click Listener to button
        play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (mediaPlayer != null) {

                    mediaFileLengthInMilliseconds = mediaPlayer.getDuration(); // gets the song length in milliseconds

                    // Displaying media player final duration time
                    int second = mediaFileLengthInMilliseconds / 1000 % 60;
                    // Duration in the same minutes.seconds form: 61000 ms gives minute 1 and
                    // second 1, shown as "01.1"; minutes wrap at 60.
                    int minute = (mediaFileLengthInMilliseconds / (60 * 1000)) % 60;
                    endtime.setText("0" + minute + "." + second);

                    // The bar's range is the duration in milliseconds, so progress values map
                    // directly to seekTo positions.
                    seekbar.setMax(mediaPlayer.getDuration());

                    if (!mediaPlayer.isPlaying()) {
                        mediaPlayer.start();
                        // PAUSE IMAGE
                        play.setImageResource(R.drawable.pause_btn);
                        // Stops the pause blink while audio plays.
                        starttime.clearAnimation();
                    } else {
                        mediaPlayer.pause();
                        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
                        animation.setDuration(1000);
                        animation.setStartOffset(20);
                        animation.setRepeatCount(Animation.INFINITE);
                        starttime.startAnimation(animation);
                        // PLAY IMAGE
                        play.setImageResource(R.drawable.play_btn);
                    }

                    // Called on both branches. After a pause it finds the player not playing and
                    // posts nothing, so the running loop also ends at its next tick.
                    updateSeekBarProgress();
                }
            }
        });

    }

    /**
     * Copies the entry's raw audio to a file named after the title, in a Ringtones folder on
     * external storage when it is mounted or in the app cache otherwise, and asks the media
     * scanner to index it. It then reuses an existing media row for that path flagged as a
     * ringtone, or inserts a new row, and makes that URI the default ringtone.
     */
    private void setDefaultRingtone() {
        boolean status = false;

        // Inserting the Media into the Media Store
        ContentValues values = new ContentValues();

        Uri newUri = null;

        String ringName = "Ringtones";
        File dirRinger = null;

        boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDPresent)
            dirRinger = new File(Environment.getExternalStorageDirectory(), ringName);
        else
            dirRinger = getCacheDir();

        if (!dirRinger.exists())
            dirRinger.mkdirs();

        // save the filepath of file on sdcard or internalstorage
        File file = new File(dirRinger, name);
        // An existing file is reused without copying, so the copy happens once per title and later
        // calls go straight to the media lookup.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed create only shows the error; the copy below still tries to open the
                // file.
                Toast.makeText(this, getString(R.string.ringtones_message_erreur), Toast.LENGTH_SHORT).show();
            }

            try {
                InputStream inputStream = getResources().openRawResource(getResources().getIdentifier("raw/" + audio, null, getPackageName()));

                OutputStream outputStream = new FileOutputStream(file);
                // Copies in 1 KB chunks and stops when read returns no bytes.
                byte buffer[] = new byte[1024];
                int length = 0;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.ringtones_message_erreur), Toast.LENGTH_SHORT).show();
                // A partial file would be taken as copied next time; nothing is registered.
                file.delete();
                return;
            }
        }

        // Refresing the content provider
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        // Only the path, the id and the ringtone flag are needed to find a usable existing row.
        String[] contentproviderfield = new String[]{android.provider.MediaStore.Audio.Media.DATA, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.IS_RINGTONE};

        // Matches rows whose stored path equals the copied file's absolute path.
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentproviderfield, MediaStore.Audio.Media.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);

        // finds the ringtone in the Media Database

        if (c != null) {
            int indexOfId = c.getColumnIndex(MediaStore.Audio.Media._ID);
            int indexOfPath = c.getColumnIndex(MediaStore.Audio.Media.DATA);
            int indexOfIsRingtone = c.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);

            while (c.moveToNext()) {
                String path = c.getString(indexOfPath);

                // If several rows match, the last flagged row wins. Rows without the flag are
                // passed over, which leaves status false so a new row is inserted.
                if (c.getString(indexOfIsRingtone) != null && c.getString(indexOfIsRingtone).equals("1")) {
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);
                    newUri = Uri.withAppendedPath(uri, c.getString(indexOfId));

                    status = true;
                }
            }
            c.close();
        }

        if (status) {
            // Setting the ringtone
            RingtoneManager.setActualDefaultRingtoneUri(AudioActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);

        } else {
            // The new row describes the copied file: its path, the entry's title, its byte size,
            // the MP3 type and the ringtone flag.
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            values.put(MediaStore.MediaColumns.TITLE, name);
            values.put(MediaStore.MediaColumns.SIZE, file.length());
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);

            // insert returns the new row's URI, which becomes the default ringtone.
            newUri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            // Setting the ringtone
            RingtoneManager.setActualDefaultRingtoneUri(AudioActivity.this, RingtoneManager.TYPE_RINGTONE, newUri);

        }

        // The success toast is shown whichever branch set the ringtone.
        Toast.makeText(this, getString(R.string.ringtones_message), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onResume() {
        // Reopens the store that onPause closed, so favorite clicks after returning still reach
        // it.
        db.open();
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {

        // Closed before the ad pauses; onResume opens it again.
        db.closeDatabase();

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        db.closeDatabase();
        // Releases the player and cancels the progress loop, so no tick runs after the activity is
        // gone.
        stopPlayer();

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Favorite and home finish this screen before opening their list, so it does not stay in
        // the back stack.
        switch (item.getItemId()) {

            case R.id.action_favori:
                finish();
                Intent intentFavori = new Intent(this, FavoriteActivity.class);
                startActivity(intentFavori);
                break;

            case R.id.action_home:
                finish();
                Intent intentHome = new Intent(this, MainActivity.class);
                startActivity(intentHome);
                break;

            case R.id.action_action_other_apps:
                // Opens the resource URL only if some installed activity can handle it; otherwise
                // it shows an error toast, which avoids the exception startActivity throws when
                // nothing resolves.
                String appsUrl = getString(R.string.other_app);
                Intent intentApps = new Intent(Intent.ACTION_VIEW);
                intentApps.setData(Uri.parse(appsUrl));
                // Verify it resolves
                PackageManager pmApps = getPackageManager();
                List<ResolveInfo> activitiesApps = pmApps.queryIntentActivities(intentApps, 0);
                boolean isIntentSafeApps = activitiesApps.size() > 0;

                // Start an activity if it's safe
                if (isIntentSafeApps) {
                    startActivity(intentApps);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_about:

                // Same resolve check as above, using the app's own link.
                String appUrl = getString(R.string.package_app);
                Intent intentAbout = new Intent(Intent.ACTION_VIEW);
                intentAbout.setData(Uri.parse(appUrl));
                // Verify it resolves
                PackageManager pm = getPackageManager();
                List<ResolveInfo> activities = pm.queryIntentActivities(intentAbout, 0);
                boolean isIntentSafe = activities.size() > 0;

                // Start an activity if it's safe
                if (isIntentSafe) {
                    startActivity(intentAbout);
                } else {
                    Toast.makeText(this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                // Unknown items fall back to the platform's handling; every handled item returns
                // true.
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

}
