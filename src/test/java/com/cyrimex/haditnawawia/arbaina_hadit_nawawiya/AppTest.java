/*
 * Robolectric tests that drive the app from its manifest launcher. launch starts MainActivity, tap
 * clicks a row and builds AudioActivity from the intent that click started, and each test then
 * checks what that screen shows, plays, stores or sends. The expected names, texts and counts are
 * those of the app's bundled database rows as these tests pin them. registerAudio runs before
 * every test so the shadow media player knows the length of each raw audio file. In the ringtone
 * test, LegacyMediaStore is registered as the media store so that an inserted row can carry its
 * file path.
 */
package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The Robolectric application context, used both to read resources for expected strings and to
     * reach system services such as the clipboard and content resolver.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void registerAudio() {
        // The device's part: the media framework knows the length of each raw file.
        for (int resId : new int[]{R.raw.first_tone, R.raw.second_tone}) {
            // Each MediaInfo is keyed by its exact data source, so this android.resource URI form
            // has to match the one the screen gives its MediaPlayer. MediaInfo(2500, 0) gives
            // every file a 2500 ms length and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + resId),
                    new ShadowMediaPlayer.MediaInfo(2500, 0));
        }
    }

    /** Starts the launcher that the manifest declares. */
    private MainActivity launch() {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This fails if the manifest's launcher is anything other than MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    private ActivityController<AudioActivity> open(int position) {
        return tap(launch(), position);
    }

    private ActivityController<AudioActivity> tap(MainActivity list, int position) {
        // A null view is enough, because MainActivity.onListItemClick uses only the position to
        // pick the row.
        list.getListView().performItemClick(null, position, 0);
        // The click only records the started intent, so the AudioActivity is built by hand with
        // that same intent and its extras.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AudioActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the whole start of the lifecycle through resume, so the returned screen is
        // already filled in.
        return Robolectric.buildActivity(AudioActivity.class, intent).setup();
    }

    private static <T extends View> T view(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent chosen(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share actions are wrapped in a chooser, so the real send intent is the chooser's
        // EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void startListsTheEntriesAndOpensOneWithItsExtras() {
        MainActivity main = launch();
        // Three rows are listed. Row 1 is the entry with id "2" because DAO.read orders the rows
        // by id.
        assertEquals(3, main.getListAdapter().getCount());
        AudioActivity audio = tap(main, 1).get();
        Intent intent = audio.getIntent();
        // Every column of the clicked row is copied into an extra, so the extras mirror the
        // database row.
        assertEquals("2", intent.getStringExtra("id"));
        assertEquals("Second entry", intent.getStringExtra("name"));
        assertEquals("0", intent.getStringExtra("html"));
        assertEquals("second_tone", intent.getStringExtra("audio"));
        // A NULL image column comes back from the cursor as null, is put as a null extra, and
        // reads back as null.
        assertNull(intent.getStringExtra("image"));
        assertEquals("Second entry: a kind word is a gift that costs nothing.", text(audio, R.id.tv_description));
    }

    @Test
    public void readShowsEveryPartOfAFullEntry() {
        AudioActivity audio = open(0).get();
        assertEquals("First entry", audio.getActionBar().getTitle());
        assertEquals("Number : 3", text(audio, R.id.tv_number));
        assertEquals("Said to be an old saying.", text(audio, R.id.tv_note));
        assertEquals(context.getString(R.string.message), text(audio, R.id.tv_message));
        Spanned description = (Spanned) ((TextView) view(audio, R.id.tv_description)).getText();
        assertTrue(description.toString().startsWith("First entry: patience is the key to relief."));
        ForegroundColorSpan[] colours = description.getSpans(0, description.length(), ForegroundColorSpan.class);
        // The first colour span in the description must be opaque white.
        assertEquals(0xFFFFFFFF, colours[0].getForegroundColor());
        // The drawable is checked only by its decoded width.
        assertEquals(160, ((BitmapDrawable) ((ImageView) view(audio, R.id.iv_image)).getDrawable()).getBitmap().getWidth());
        assertEquals(context.getString(R.string.favorite_add), text(audio, R.id.button_favorite));
        assertEquals(View.VISIBLE, view(audio, R.id.player).getVisibility());
    }

    @Test
    public void textOnlyEntryHidesThePartsItHasNoDataFor() {
        AudioActivity audio = open(2).get();
        // Each of these parts must be GONE for an entry with no audio, number, note, message or
        // image.
        for (int id : new int[]{R.id.player, R.id.button_ringtones, R.id.tv_number, R.id.tv_note, R.id.tv_message, R.id.iv_image}) {
            assertEquals(View.GONE, view(audio, id).getVisibility());
        }
        assertEquals("The best of speech is short and clear.", text(audio, R.id.tv_description));
    }

    @Test
    public void listenPlaysPausesAndShowsPlayAgainAtTheEnd() {
        ActivityController<AudioActivity> controller = open(1);
        AudioActivity audio = controller.get();
        ImageView play = view(audio, R.id.playpause);
        play.performClick();
        assertEquals(R.drawable.pause_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Once play starts, the end timer shows the registered 2500 ms length as "00.2".
        assertEquals("00.2", text(audio, R.id.endtimer));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // After 1200 ms of main-looper time, the start timer has moved to "00.1".
        assertEquals("00.1", text(audio, R.id.starttimer));
        SeekBar bar = view(audio, R.id.seekBar1);
        assertEquals(2500, bar.getMax());
        bar.setProgress(2000);
        // setProgress is followed by a touch down on the bar. After 100 ms the start timer reads
        // "00.2", which shows the jump to 2000 ms took effect.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("00.2", text(audio, R.id.starttimer));
        play.performClick();
        // A second click pauses playback and a third resumes it, each time swapping the icon.
        assertEquals(R.drawable.play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        assertEquals(R.drawable.pause_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Resuming at 2000 ms and idling 1500 ms runs past the 2500 ms end, so completion returns
        // the icon to play.
        assertEquals(R.drawable.play_btn, shadowOf(play.getDrawable()).getCreatedFromResId());
        // Play, pause and play within one tick, then leave: no tick may outlive the player.
        play.performClick();
        play.performClick();
        play.performClick();
        controller.pause().stop().destroy();
        // The test fails if any tick run during this idle throws after the screen is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * The device's media store as an app that targets SDK 22 has it (legacy storage): a row may
     * name its own file. Robolectric's FakeMediaProvider refuses that column to every app.
     */
    private static final class LegacyMediaStore extends ContentProvider {

        /**
         * All storage is delegated to Robolectric's fake provider. Only insert changes what
         * happens.
         */
        private final FakeMediaProvider store = new FakeMediaProvider();

        @Override
        public boolean onCreate() {
            // The fake is attached with this provider's own context so that it can open its
            // storage.
            store.attachInfo(getContext(), null);
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return store.query(uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row is first inserted without DATA. Then DATA is written by an update on the new
            // row, so this relies on update accepting the column. If values has no DATA, the
            // update writes null.
            ContentValues rest = new ContentValues(values);
            rest.remove(MediaStore.MediaColumns.DATA);
            Uri row = store.insert(uri, rest);
            ContentValues data = new ContentValues();
            data.put(MediaStore.MediaColumns.DATA, values.getAsString(MediaStore.MediaColumns.DATA));
            store.update(row, data, null, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return store.update(uri, values, selection, selectionArgs);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return store.delete(uri, selection, selectionArgs);
        }

        @Override
        public String getType(Uri uri) {
            return store.getType(uri);
        }
    }

    @Test
    public void ringtoneButtonSetsTheEntrysAudioAsDefaultRingtone() {
        LegacyMediaStore mediaStore = new LegacyMediaStore();
        // attachInfo also calls onCreate, which attaches the inner fake provider.
        mediaStore.attachInfo(context, null);
        // Registering under MediaStore.AUTHORITY sends the screen's media store inserts to this
        // provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        AudioActivity audio = open(1).get();
        view(audio, R.id.button_ringtones).performClick();
        // The default ringtone setting must now point at the row the screen inserted.
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(audio, RingtoneManager.TYPE_RINGTONE);
        Cursor row = context.getContentResolver().query(ringtone, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        assertTrue(row.moveToFirst());
        // The row's DATA column names the file the audio was copied to.
        File copied = new File(row.getString(0));
        row.close();
        // The copied file is named after the entry's name extra.
        assertEquals("Second entry", copied.getName());
        // The copy is checked by its size only.
        assertEquals(12044, copied.length());
        assertEquals(context.getString(R.string.ringtones_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void longPressOnTheNumberCountsDown() {
        AudioActivity audio = open(1).get();
        // Two long presses leave "Number : 5" for this entry. Its starting value is not checked.
        view(audio, R.id.tv_number).performLongClick();
        view(audio, R.id.tv_number).performLongClick();
        assertEquals("Number : 5", text(audio, R.id.tv_number));
    }

    @Test
    public void shareSendsThePlainTextWithTheAppLink() {
        AudioActivity audio = open(0).get();
        view(audio, R.id.button_share).performClick();
        Intent sent = chosen(audio);
        assertEquals("text/plain", sent.getType());
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("First entry: patience is the key to relief."));
        // No "<" may remain, so the HTML description is sent as plain text.
        assertFalse(text.contains("<"));
        // The app link is appended after a newline, in the same form that the copy test expects.
        assertTrue(text.endsWith("\n" + context.getString(R.string.package_app)));
    }

    @Test
    public void copyButtonAndLongPressPutTheTextOnTheClipboard() {
        AudioActivity audio = open(1).get();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String expected = "Second entry: a kind word is a gift that costs nothing.\n" + context.getString(R.string.package_app);
        view(audio, R.id.button_copy).performClick();
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(context.getString(R.string.text_copied), ShadowToast.getTextOfLatestToast());
        // Emptying the clipboard first means the next assert proves the long press wrote the text
        // again.
        clipboard.setText("");
        view(audio, R.id.tv_description).performLongClick();
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void longPressOnTheImageSharesItAsPng() {
        AudioActivity audio = open(0).get();
        view(audio, R.id.iv_image).performLongClick();
        Intent sent = chosen(audio);
        assertEquals("image/png", sent.getType());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is a file path, and the image decoded from it must be 120 pixels high.
        assertEquals(120, BitmapFactory.decodeFile(stream.getPath()).getHeight());
    }

    @Test
    public void favouriteIsStoredListedAndCurrentWhenOpenedAgain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing the list first mirrors what happens when the entry screen opens.
        // MainActivity.onPause closes the database, and the later resume reopens it.
        ActivityController<AudioActivity> entry = tap(main.pause().get(), 1);
        // The click writes the flag "1" through DAO.addOrRemoveFavorites.
        view(entry.get(), R.id.button_favorite).performClick();
        assertEquals(context.getString(R.string.favorite_remove), text(entry.get(), R.id.button_favorite));
        assertEquals(context.getString(R.string.post_favorite), ShadowToast.getTextOfLatestToast());
        entry.pause().stop().destroy();

        // onResume reads the rows again, so the re-tapped row carries favorite "1" in its extras
        // and the button offers removal.
        AudioActivity again = tap(main.resume().get(), 1).get();
        assertEquals(context.getString(R.string.favorite_remove), text(again, R.id.button_favorite));
        MainActivity favorites = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        // A fresh FavoriteActivity reads only rows whose favorite is "1", and that is this single
        // entry.
        assertEquals(1, favorites.getListAdapter().getCount());
        assertEquals("Second entry", ((Map<?, ?>) favorites.getListAdapter().getItem(0)).get("name"));

        // Back to "0": the entry leaves the favourites.
        view(again, R.id.button_favorite).performClick();
        assertEquals(context.getString(R.string.favorite_add), text(again, R.id.button_favorite));
        assertEquals(context.getString(R.string.post_not_favorite), ShadowToast.getTextOfLatestToast());
        // After the flag goes back to "0", a new favourites screen lists nothing.
        assertEquals(0, Robolectric.buildActivity(FavoriteActivity.class).setup().get().getListAdapter().getCount());
    }

    @Test
    public void menuOpensFavouritesHomeAndTheLinks() {
        AudioActivity audio = open(0).get();
        shadowOf(audio).clickMenuItem(R.id.action_favori);
        assertEquals(FavoriteActivity.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());
        // Opening the favourites also finishes the entry screen.
        assertTrue(audio.isFinishing());
        shadowOf(audio).clickMenuItem(R.id.action_home);
        assertEquals(MainActivity.class.getName(), shadowOf(audio).getNextStartedActivity().getComponent().getClassName());

        int[] items = {R.id.action_action_other_apps, R.id.action_about};
        int[] links = {R.string.other_app, R.string.package_app};
        for (int i = 0; i < items.length; i++) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(links[i])));
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // A resolvable activity is registered for each link's VIEW intent, so the link opens
            // instead of giving the error toast.
            shadowOf(context.getPackageManager()).addResolveInfoForIntent(view, browser);
            shadowOf(audio).clickMenuItem(items[i]);
            // The started intent must carry the link parsed from the string resource.
            assertEquals(view.getData(), shadowOf(audio).getNextStartedActivity().getData());
        }
    }

    @Test
    public void linksWithNothingToOpenThemGiveTheErrorToast() {
        AudioActivity audio = open(0).get();
        for (int item : new int[]{R.id.action_action_other_apps, R.id.action_about}) {
            // Toasts are cleared before each click so that the toast checked comes from that
            // click.
            ShadowToast.reset();
            shadowOf(audio).clickMenuItem(item);
            // With nothing registered to handle the link, no activity is started.
            assertNull(shadowOf(audio).getNextStartedActivity());
            assertEquals(context.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void adsBannerIsAddedUnderTheScreen() {
        AudioActivity audio = open(2).get();
        LinearLayout ads = view(audio, R.id.layout_ads);
        // The banner view is added as the first child of the ads layout.
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }
}
