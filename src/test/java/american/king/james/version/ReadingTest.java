/*
 * Robolectric tests of the reading path: the home book grid and its tabs, a book's chapter grid,
 * the verse screen's content and navigation, its display toggles, text size, chapter list, search
 * and reading aloud. @Before opens the verse database, which the verse screen expects already
 * open, and @After settles the screens. chapter() starts a verse screen and waits until more than
 * one row exists; row() builds a fresh view from the adapter for any position, visible or not;
 * swipe() sends a horizontal drag of one down, four moves and one up at y 100. Started intents are
 * read back with next().
 */
package american.king.james.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static american.king.james.version.Screens.start;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private Context context;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    @After
    public void settle() {
        Screens.settle();
    }

    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        // The home screen's provider has opened the database before any chapter is read.
        new VerseStore(context).open();
    }

    /**
     * Verse argument 0 and the trailing 0 are passed unchanged from the intent helper.
     */
    private ResurrectionSaid chapter(String book, int bookId, int chapter, int chapterCount) {
        ResurrectionSaid screen = start(ResurrectionSaid.class, appUtils.chapterIntent(context, book, chapter, bookId, 0, chapterCount, 0));
        ListView list = screen.findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getAdapter().getCount() > 1);
        return screen;
    }

    private static View row(ResurrectionSaid screen, int verse) {
        ListView list = screen.findViewById(android.R.id.list);
        // Asking the adapter directly avoids depending on which rows the list has laid out.
        return list.getAdapter().getView(verse, null, list);
    }

    private static void swipe(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        // Four evenly spaced moves, 10 ms apart: from 300 to 20 they land at 230, 160, 90 and 20.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheBooksByTabAndRemembersTheTabAndBook() {
        MinistryCongregation home = start(MinistryCongregation.class, new Intent(context, MinistryCongregation.class));
        GridView books = home.findViewById(R.id.librosList);
        // All 66 books show first; the old-books tab narrows to 39, a leftward swipe moves to the
        // 27 books starting at Matthew, and a rightward swipe returns to 39.
        Screens.waitFor(() -> books.getAdapter().getCount() == 66);

        home.findViewById(R.id.oldBooks).performClick();
        Screens.waitFor(() -> books.getAdapter().getCount() == 39);
        swipe(books, 300, 20);
        Screens.waitFor(() -> books.getAdapter().getCount() == 27);
        TextView first = books.getAdapter().getView(0, null, books).findViewById(R.id.libro_name);
        assertEquals("Matthew", first.getText().toString());
        swipe(books, 20, 300);
        Screens.waitFor(() -> books.getAdapter().getCount() == 39);

        // Position 1 in the old-books tab is Exodus, sent as book id 2, one more than the
        // position.
        books.performItemClick(books.getAdapter().getView(1, null, books), 1, 1);
        Intent chapters = next(home);
        assertEquals(ServantsStrengthen.class.getName(), chapters.getComponent().getClassName());
        assertEquals(2, chapters.getIntExtra("Book", 0));
        assertEquals("Exodus", chapters.getStringExtra("BookName"));

        MinistryCongregation again = start(MinistryCongregation.class, new Intent(context, MinistryCongregation.class));
        GridView books2 = again.findViewById(R.id.librosList);
        Screens.waitFor(() -> books2.getAdapter().getCount() == 39);
        // A new home screen reopens on the remembered tab; the short idle lets the remembered book
        // be checked at position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, books2.getCheckedItemPosition());
    }

    @Test
    public void aBookShowsItsChaptersWithTheLastReadMarked() {
        // The last chapter read is stored as a string under "last" plus the book name; "3" checks
        // grid position 2.
        appUtils.getPreferences(context).edit().putString("lastGenesis", "3").apply();
        Intent intent = new Intent(context, ServantsStrengthen.class).putExtra("Book", 1).putExtra("BookName", "Genesis");
        ServantsStrengthen screen = start(ServantsStrengthen.class, intent);
        GridView chapters = screen.findViewById(R.id.chaptersGrid);
        assertEquals(50, chapters.getAdapter().getCount());
        assertEquals(2, chapters.getCheckedItemPosition());

        // Position 1 opens chapter 2, and the book's count of 50 chapters is passed along.
        chapters.performItemClick(chapters.getAdapter().getView(1, null, chapters), 1, 1);
        Intent verses = next(screen);
        assertEquals(ResurrectionSaid.class.getName(), verses.getComponent().getClassName());
        assertEquals(1, verses.getIntExtra("Book", 0));
        assertEquals(2, verses.getIntExtra("Chap", 0));
        assertEquals(50, verses.getIntExtra("ChapQuant", 0));
        assertEquals("Genesis", verses.getStringExtra("BookName"));
    }

    @Test
    public void theVerseScreenShowsTheChapterWithHeadersCommentsNotesAndSubtitles() {
        ResurrectionSaid genesis = chapter("Genesis", 1, 1, 50);
        // Row 1 carries verse 1 with its heading and a comment, and no note; row 20 carries a
        // footnote; row 2 has no heading.
        assertEquals(32, ((ListView) genesis.findViewById(android.R.id.list)).getAdapter().getCount());
        View first = row(genesis, 1);
        assertEquals("1", ((TextView) first.findViewById(R.id.ver_numero)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.ver_texto)).getText().toString().startsWith("In the beginning God"));
        assertEquals("The Creation", ((TextView) first.findViewById(R.id.ver_head)).getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.ver_com)).getText().toString().contains("John 1:1-3"));
        assertEquals(View.GONE, first.findViewById(R.id.ver_nota).getVisibility());
        TextView footnote = row(genesis, 20).findViewById(R.id.ver_nota);
        assertEquals("Heb. soul", footnote.getText().toString());
        assertEquals(View.GONE, row(genesis, 2).findViewById(R.id.ver_head).getVisibility());

        ResurrectionSaid matthew = chapter("Matthew", 40, 1, 28);
        // In Matthew 1, row 1's text is italic and row 2's is not.
        assertEquals(Typeface.ITALIC, ((TextView) row(matthew, 1).findViewById(R.id.ver_texto)).getTypeface().getStyle());
        Typeface normal = ((TextView) row(matthew, 2).findViewById(R.id.ver_texto)).getTypeface();
        assertTrue(normal == null || !normal.isItalic());
    }

    @Test
    public void theVerseExtraScrollsToThatVerse() {
        ResurrectionSaid screen = start(ResurrectionSaid.class, appUtils.chapterIntent(context, "John", 3, 43, 16, 21, 0));
        ListView list = screen.findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getAdapter().getCount() == 37);
        // Verse 16 must be at row 16, read from the selection or, when nothing is selected, from
        // the first visible row.
        assertEquals(16, list.getSelectedItemPosition() < 0 ? list.getFirstVisiblePosition() : list.getSelectedItemPosition());
    }

    @Test
    public void prevAndNextCrossChaptersAndBooksAndStopAtTheEnds() {
        ResurrectionSaid genesis = chapter("Genesis", 1, 1, 50);
        genesis.findViewById(R.id.prev).performClick();
        // Previous at Genesis 1 starts nothing, and next at Revelation 22 starts nothing either.
        assertNull(next(genesis));
        genesis.findViewById(R.id.next).performClick();
        Intent second = next(genesis);
        assertEquals(1, second.getIntExtra("Book", 0));
        assertEquals(2, second.getIntExtra("Chap", 0));

        ResurrectionSaid malachi = chapter("Malachi", 39, 4, 4);
        // Swiping left on Malachi 4, the last chapter of book 39, crosses into Matthew 1 with its
        // 28 chapters and stores "1" as Matthew's last chapter read.
        swipe(malachi.findViewById(android.R.id.list), 300, 20);
        Intent matthew = next(malachi);
        assertEquals(40, matthew.getIntExtra("Book", 0));
        assertEquals(1, matthew.getIntExtra("Chap", 0));
        assertEquals(28, matthew.getIntExtra("ChapQuant", 0));
        assertEquals("Matthew", matthew.getStringExtra("BookName"));
        assertEquals("1", appUtils.getPreferences(context).getString("lastMatthew", null));

        ResurrectionSaid matthewOne = chapter("Matthew", 40, 1, 28);
        // Previous at Matthew 1 goes back to chapter 4 of book 39.
        matthewOne.findViewById(R.id.prev).performClick();
        Intent malachiFour = next(matthewOne);
        assertEquals(39, malachiFour.getIntExtra("Book", 0));
        assertEquals(4, malachiFour.getIntExtra("Chap", 0));

        ResurrectionSaid revelation = chapter("Revelation", 66, 22, 22);
        revelation.findViewById(R.id.next).performClick();
        assertNull(next(revelation));
        revelation.findViewById(R.id.home).performClick();
        assertEquals(MinistryCongregation.class.getName(), next(revelation).getComponent().getClassName());
    }

    @Test
    public void theTogglesHideAndShowNumbersCommentsAndNotes() {
        ResurrectionSaid screen = chapter("Genesis", 1, 1, 50);
        // Numbers and comments are switched off by their buttons and notes by the menu, each
        // stored as false.
        screen.findViewById(R.id.numbers).performClick();
        screen.findViewById(R.id.comments).performClick();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.note));
        assertFalse(appUtils.getPreferences(context).getBoolean("showNumbers", true));
        assertFalse(appUtils.getPreferences(context).getBoolean("showComments", true));
        assertFalse(appUtils.getPreferences(context).getBoolean("showNotes", true));

        ResurrectionSaid hidden = chapter("Genesis", 1, 1, 50);
        // Reopened, numbers become INVISIBLE and keep their space, while comments and notes are
        // GONE.
        assertEquals(View.INVISIBLE, row(hidden, 1).findViewById(R.id.ver_numero).getVisibility());
        assertEquals(View.GONE, row(hidden, 1).findViewById(R.id.ver_com).getVisibility());
        assertEquals(View.GONE, row(hidden, 20).findViewById(R.id.ver_nota).getVisibility());

        // The numbers menu item turns numbers back on in the stored preference.
        assertTrue(shadowOf(hidden).clickMenuItem(R.id.numbers));
        assertTrue(appUtils.getPreferences(context).getBoolean("showNumbers", false));
    }

    @Test
    public void theTextSizeIsStoredAndTheChapterReopens() {
        ResurrectionSaid screen = chapter("Genesis", 1, 2, 50);
        screen.findViewById(R.id.text).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView sizes = dialog.getListView();
        // Item 3 of the size dialog stores 20; the screen then relaunches the same chapter and
        // finishes itself.
        sizes.performItemClick(sizes.getAdapter().getView(3, null, sizes), 3, 3);
        assertEquals(20, appUtils.getPreferences(context).getInt("fontSize", 0));
        Intent reopened = next(screen);
        assertEquals(2, reopened.getIntExtra("Chap", 0));
        assertEquals("Genesis", reopened.getStringExtra("BookName"));
        assertTrue(screen.isFinishing());

        ResurrectionSaid bigger = chapter("Genesis", 1, 2, 50);
        // Pixel size divided by the display's scaled density gives sp, expected as 20 within 0.1.
        float sp = ((TextView) row(bigger, 1).findViewById(R.id.ver_texto)).getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(20f, sp, 0.1f);
    }

    @Test
    public void theChapterListOpensAChapter() {
        ResurrectionSaid screen = chapter("John", 43, 3, 21);
        assertTrue(shadowOf(screen).clickMenuItem(R.id.chapters));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView chapters = dialog.getListView();
        assertEquals(21, chapters.getAdapter().getCount());
        // The list offers 21 chapters; item 20 opens chapter 21.
        chapters.performItemClick(chapters.getAdapter().getView(20, null, chapters), 20, 20);
        Intent last = next(screen);
        assertEquals(43, last.getIntExtra("Book", 0));
        assertEquals(21, last.getIntExtra("Chap", 0));
    }

    @Test
    public void searchShowsTheMatchingVersesAndCollapsingBringsTheChapterBack() {
        ResurrectionSaid screen = chapter("John", 43, 3, 21);
        ListView list = screen.findViewById(android.R.id.list);
        MenuBuilder menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        MenuItem search = menu.findItem(R.id.search);
        search.expandActionView();
        // "born" leaves 7 rows; the single letter "b" leaves the full 37; "Nicodemus" leaves 4;
        // collapsing the search brings back all 37.
        screen.onQueryTextSubmit("born");
        Screens.waitFor(() -> list.getAdapter().getCount() == 7);
        screen.onQueryTextSubmit("b");
        Screens.waitFor(() -> list.getAdapter().getCount() == 37);
        screen.onQueryTextSubmit("Nicodemus");
        Screens.waitFor(() -> list.getAdapter().getCount() == 4);
        search.collapseActionView();
        Screens.waitFor(() -> list.getAdapter().getCount() == 37);
    }

    @Test
    public void readingAloudSpeaksTheChapterAndOneVerseAndAsksForVolume() {
        // No language is stored: the default one is given to the engine.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("pref_audio_voices", "en-us-x-sfg;en_US;400;200;false;[]").apply();
        ResurrectionSaid screen = chapter("Psalms", 19, 23, 150);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The test fires the init listener itself so the screen applies its language and voice to
        // the engine.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(new Locale("en"), tts.getCurrentLanguage());
        assertEquals("en-us-x-sfg", tts.getCurrentVoice().getName());

        screen.findViewById(R.id.sound).performClick();
        // The title is spoken first, then the six verses of Psalm 23, giving 7 utterances ending
        // with the last verse.
        assertEquals("Psalms 23", tts.getSpokenTextList().get(0));
        assertEquals(7, tts.getSpokenTextList().size());
        assertTrue(tts.getLastSpokenText().startsWith("Surely goodness and mercy"));

        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With music volume at 0 the verse is still spoken, and after an idle the screen shows a
        // snackbar asking to raise the volume.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        tts.clearLastSpokenText();
        screen.speakVerse("The LORD is my shepherd; I shall not want.", "1");
        assertEquals("The LORD is my shepherd; I shall not want.", tts.getLastSpokenText());
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(message);
        assertEquals(context.getString(R.string.volume_up), message.getText().toString());
    }
}
