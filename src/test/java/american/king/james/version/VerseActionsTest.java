/*
 * Robolectric tests that drive the app's verse screens and check what they do: a chapter screen
 * for John 3, the notes, highlighted and favourites lists, and the verse image screen. Each test
 * opens a screen through the Screens helpers and waits for its list rows. It then picks an entry
 * from a verse's menu or taps a view. Finally it checks the clipboard, the next started intent,
 * the text-to-speech shadow, the latest dialog, or what VerseStore and its content provider now
 * hold. The store opened before each test sees the same data the screens write, so verseId and
 * mark can read results back. A menu opened only to inspect it is dismissed before the next pick.
 */
package american.king.james.version;

import static american.king.james.version.Screens.item;
import static american.king.james.version.Screens.menu;
import static american.king.james.version.Screens.showsMessage;
import static american.king.james.version.Screens.pick;
import static american.king.james.version.Screens.start;
import static american.king.james.version.Screens.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VerseActionsTest {

    private Application context;
    private VerseStore store;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    @After
    public void settle() {
        Screens.settle();
    }

    /**
     * Robolectric gives each test a new application, so the store is opened again on it before
     * every test.
     */
    @Before
    public void openDatabase() {
        context = RuntimeEnvironment.getApplication();
        store = new VerseStore(context);
        store.open();
    }

    /**
     * Finds a verse's row id by position: getVerses gives one row per verse of the chapter in
     * order, so verse 16 of John 3 is position 15, and column 0 holds the id.
     */
    private int verseId(int book, int chapter, int verse) {
        try (android.database.Cursor cursor = store.getVerses(book, chapter)) {
            cursor.moveToPosition(verse - 1);
            return cursor.getInt(0);
        }
    }

    /**
     * Scans every highlighted row for the one whose first column equals the id and returns its
     * mark column, the colour as a decimal string. With no such row it returns "0", the value
     * setMark takes to clear a mark.
     */
    private String mark(String id) {
        try (android.database.Cursor cursor = context.getContentResolver().query(ChristFornication.HIGHLIGHTED_URI, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (cursor.getString(0).equals(id)) return cursor.getString(cursor.getColumnIndex("mark"));
            }
        }
        return "0";
    }

    /**
     * Opens the chapter screen for John 3, book 43 with 21 chapters as the notes test reads back,
     * and waits for 37 list rows. Row position n is then verse n, as the image intents below show
     * for 16 and 3.
     */
    private ResurrectionSaid john3() {
        ResurrectionSaid screen = start(ResurrectionSaid.class, appUtils.chapterIntent(context, "John", 3, 43, 0, 21, 0));
        waitForRows(screen.findViewById(android.R.id.list), 37);
        return screen;
    }

    /**
     * Robolectric removes the intent it returns, so each call sees the next new start in order.
     */
    private static Intent next(Activity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Registers a package with the shadow package manager; the WhatsApp menu entry only appears
     * once "com.whatsapp" is installed this way.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Share actions wrap their text in a chooser; this checks the chooser action and returns the
     * text of the intent inside it.
     */
    private static String shared(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void theVerseMenuCopiesSharesAndSharesAsImage() {
        ResurrectionSaid screen = john3();
        ListView list = screen.findViewById(android.R.id.list);
        // Before WhatsApp is installed the menu has no WhatsApp entry; the menu dialog opened for
        // the check is dismissed before pick opens it again.
        assertNull(item(menu(list, 16), R.id.whats));
        ShadowDialog.getLatestDialog().dismiss();

        pick(list, 16, R.id.copy);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the reference, a blank line and the quoted verse on the clipboard and ends
        // with a details?id= query carrying the app's package name.
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.startsWith("John 3:16\n\n\"For God so loved"));
        assertTrue(copied.endsWith("details?id=" + context.getPackageName()));
        showsMessage(screen, context.getString(R.string.copy_ok));

        pick(list, 16, R.id.share);
        assertTrue(shared(next(screen)).startsWith("John 3:16"));

        install("com.whatsapp");
        pick(list, 16, R.id.whats);
        // The WhatsApp action goes straight to that package without a chooser, with the reference
        // wrapped in asterisks.
        Intent whatsapp = next(screen);
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra(Intent.EXTRA_TEXT).startsWith("*John 3:16*"));

        // Share as image opens the image screen with chapter 3 and verse 16 as extras, the verse
        // taken from list position 16.
        pick(list, 16, R.id.share_as_img);
        Intent image = next(screen);
        assertEquals(FruitsLebanon.class.getName(), image.getComponent().getClassName());
        assertEquals(16, image.getIntExtra("v_number", 0));
        assertEquals(3, image.getIntExtra("c_number", 0));
    }

    @Test
    public void theVerseMenuSharesToFacebookThroughItsShareDialog() {
        // The SDK's init provider is set up by hand and the internet permission granted before the
        // screen starts; with both in place, picking the Facebook entry starts the SDK's own
        // activity.
        Robolectric.setupContentProvider(FacebookInitProvider.class, context.getPackageName() + ".FacebookInitProvider");
        shadowOf(context).grantPermissions(Manifest.permission.INTERNET);
        ResurrectionSaid screen = john3();
        pick(screen.findViewById(android.R.id.list), 16, R.id.face);
        assertEquals(FacebookActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    @Test
    public void theVerseMenuTogglesAFavoriteAndListensToTheVerse() {
        ResurrectionSaid screen = john3();
        ListView list = screen.findViewById(android.R.id.list);
        // The id is read first so the favourite can be checked in the store after each pick.
        int id = verseId(43, 3, 16);
        pick(list, 16, R.id.fav);
        assertTrue(store.isFavorite(String.valueOf(id)));
        showsMessage(screen, context.getString(R.string.fav_ok));
        // Once favourited, the same entry is titled for removal, and picking it again takes the
        // favourite off.
        assertEquals(context.getString(R.string.fav_del), item(menu(list, 16), R.id.fav).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();
        pick(list, 16, R.id.fav);
        assertFalse(store.isFavorite(String.valueOf(id)));

        // The last TextToSpeech created is the screen's engine; its init callback is fired by hand
        // with SUCCESS before the listen pick.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        pick(list, 16, R.id.listen);
        // Listening speaks the reference first, written without a colon, and the verse text last.
        assertEquals("John 3 16", tts.getSpokenTextList().get(0));
        assertTrue(tts.getLastSpokenText().startsWith("For God so loved"));
    }

    @Test
    public void markingOpensTheColourSheetAndMarkAgainClears() {
        ResurrectionSaid screen = john3();
        ListView list = screen.findViewById(android.R.id.list);
        String id = String.valueOf(verseId(43, 3, 16));
        // On an unmarked verse, mark opens the colour sheet; a colour button stores that colour's
        // int as a decimal string, shows mark_ok and closes the sheet.
        pick(list, 16, R.id.mark);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.blue).performClick();
        int blue = context.getResources().getColor(R.color.wworshipBrought);
        assertEquals(String.valueOf(blue), mark(id));
        showsMessage(screen, context.getString(R.string.mark_ok));
        assertFalse(sheet.isShowing());
        // The row background changes later, so the test waits for it rather than checking at once.
        Screens.waitFor(() -> ((ColorDrawable) Screens.row(list, 16).getBackground()).getColor() == blue);
        // A marked verse's menu entry is titled for removal.
        assertEquals(context.getString(R.string.mark_del), item(menu(list, 16), R.id.mark).getTitle().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Picking mark on a marked verse clears it without a sheet, and the row turns back to
        // white.
        pick(list, 16, R.id.mark);
        showsMessage(screen, context.getString(R.string.mark_ok_del));
        int white = context.getResources().getColor(R.color.colorWhite);
        Screens.waitFor(() -> ((ColorDrawable) Screens.row(list, 16).getBackground()).getColor() == white);

        // A tap on an unmarked verse opens the sheet too; its buttons act on that verse.
        list.performItemClick(Screens.row(list, 3), 3, 3);
        BottomSheetDialog again = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_favorites).performClick();
        assertTrue(store.isFavorite(String.valueOf(verseId(43, 3, 3))));
        // The sheet's image button likewise acts on the tapped row: it starts the image screen for
        // verse 3.
        list.performItemClick(Screens.row(list, 3), 3, 3);
        ((BottomSheetDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_img).performClick();
        assertEquals(3, next(screen).getIntExtra("v_number", 0));
    }

    @Test
    public void theNoteDialogSavesAndRemovesANoteAndTheNotesListReloads() {
        // The notes screen starts first and stays open, so the test can see its list reload when a
        // note is saved from the chapter screen; with no notes it has one row and shows
        // notes_empty.
        BuildTransgressio notes = start(BuildTransgressio.class, new Intent(context, BuildTransgressio.class));
        ListView noteList = notes.findViewById(R.id.versiculosList);
        waitForRows(noteList, 1);
        showsMessage(notes, context.getString(R.string.notes_empty));

        ResurrectionSaid screen = john3();
        pick(screen.findViewById(android.R.id.list), 16, R.id.note);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's input is found by walking its view tree.
        EditText text = findEditText(dialog.getWindow().getDecorView());
        text.setText("God's love");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets queued main-thread work finish before the store and the list
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        int id = verseId(43, 3, 16);
        assertEquals("God's love", store.getVerseNote(id));

        // The notes list gains a second row by itself; the note sits at position 1, showing the
        // book, the chapter with its colon, the verse number and the text.
        waitForRows(noteList, 2);
        View row = Screens.row(noteList, 1);
        assertEquals("John", ((TextView) row.findViewById(R.id.ver_book)).getText().toString());
        assertEquals("3:", ((TextView) row.findViewById(R.id.ver_chap)).getText().toString());
        assertEquals("16", ((TextView) row.findViewById(R.id.ver_num)).getText().toString());
        assertEquals("God's love", ((TextView) row.findViewById(R.id.ver_nota)).getText().toString());
        // Tapping the note opens the chapter screen at John 3:16, with 21 as the chapter count.
        row.performClick();
        Intent open = next(notes);
        assertEquals(ResurrectionSaid.class.getName(), open.getComponent().getClassName());
        assertEquals(43, open.getIntExtra("Book", 0));
        assertEquals(3, open.getIntExtra("Chap", 0));
        assertEquals(16, open.getIntExtra("Ver", 0));
        assertEquals(21, open.getIntExtra("ChapQuant", 0));

        // A new dialog for the same verse loads the saved text; saving only a space removes the
        // note, and the list drops back to its single row.
        new NoteDialog(screen).show(id);
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(edit.getWindow().getDecorView());
        assertEquals("God's love", field.getText().toString());
        field.setText(" ");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(store.getVerseNote(id));
        waitForRows(noteList, 1);
    }

    /**
     * Depth-first search of a view tree that returns the first EditText it meets, or null if there
     * is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void theNotesListHasTheVerseMenuWithoutListenFacebookOrImage() {
        int id = verseId(1, 1, 1);
        // The note is saved before the notes screen starts, so the first load already shows it at
        // position 1.
        store.saveVerseNote(id, "Creation");
        BuildTransgressio notes = start(BuildTransgressio.class, new Intent(context, BuildTransgressio.class));
        ListView list = notes.findViewById(R.id.versiculosList);
        waitForRows(list, 2);
        // The notes list's menu lacks the listen, Facebook and image entries; favourite and mark
        // still act on the store.
        ListView menu = menu(list, 1);
        assertNull(item(menu, R.id.listen));
        assertNull(item(menu, R.id.face));
        assertNull(item(menu, R.id.share_as_img));
        ShadowDialog.getLatestDialog().dismiss();
        pick(list, 1, R.id.fav);
        assertTrue(store.isFavorite(String.valueOf(id)));
        pick(list, 1, R.id.mark);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // The colour sheet opened from this list hides its extra buttons, so only colours are
        // offered.
        assertEquals(View.GONE, sheet.findViewById(R.id.sheet_buttons).getVisibility());
        sheet.findViewById(R.id.green).performClick();
        showsMessage(notes, context.getString(R.string.mark_ok));
        assertEquals(String.valueOf(context.getResources().getColor(R.color.ijeroboamOther)), mark(String.valueOf(id)));
    }

    @Test
    public void theHighlightedListShowsMarkedVersesWithTheirColour() {
        int pink = context.getResources().getColor(R.color.zglorifiedManassehs);
        // Psalms 23:1, book 19, is marked in the store before the screen opens.
        store.setMark(String.valueOf(verseId(19, 23, 1)), pink);
        HighlightedActivity screen = start(HighlightedActivity.class, new Intent(context, HighlightedActivity.class));
        ListView list = screen.findViewById(R.id.versiculosList);
        waitForRows(list, 2);
        View row = Screens.row(list, 1);
        CharSequence book = ((TextView) row.findViewById(R.id.ver_book)).getText();
        // The book name is prefixed with a block character and a space; a span over that first
        // character paints it in the verse's mark colour.
        assertEquals("\u2588 Psalms", book.toString());
        ForegroundColorSpan[] spans = ((Spanned) book).getSpans(0, 1, ForegroundColorSpan.class);
        assertEquals(pink, spans[0].getForegroundColor());
        // Tapping the row opens the chapter by book name, with Psalms' 150 chapters as the count.
        row.performClick();
        Intent open = next(screen);
        assertEquals("Psalms", open.getStringExtra("BookName"));
        assertEquals(23, open.getIntExtra("Chap", 0));
        assertEquals(1, open.getIntExtra("Ver", 0));
        assertEquals(150, open.getIntExtra("ChapQuant", 0));

        // Picking mark on this already marked verse clears it, leaving only the list's empty row
        // and the highlighted_empty message.
        pick(list, 1, R.id.mark);
        waitForRows(list, 1);
        showsMessage(screen, context.getString(R.string.highlighted_empty));
    }

    @Test
    public void theFavoritesListShowsFavoriteVersesAndCanMarkThem() {
        String id = String.valueOf(verseId(66, 22, 21));
        // Revelation 22:21 is made a favourite directly in the store.
        store.toggleFavorite(id);
        AwakeScrabbled screen = start(AwakeScrabbled.class, new Intent(context, AwakeScrabbled.class));
        ListView list = screen.findViewById(R.id.versiculosList);
        waitForRows(list, 2);
        assertEquals("Revelation", ((TextView) Screens.row(list, 1).findViewById(R.id.ver_book)).getText().toString());
        ListView menu = menu(list, 1);
        assertNull(item(menu, R.id.face));
        assertNull(item(menu, R.id.share_as_img));
        ShadowDialog.getLatestDialog().dismiss();

        pick(list, 1, R.id.mark);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        // As in the notes list, the colour sheet here hides its extra buttons.
        assertEquals(View.GONE, sheet.findViewById(R.id.sheet_buttons).getVisibility());
        sheet.findViewById(R.id.violet).performClick();
        assertEquals(String.valueOf(context.getResources().getColor(R.color.mzeredaOther)), mark(id));

        // Taking the favourite off removes the verse from this list, which then shows
        // favorites_empty.
        pick(list, 1, R.id.fav);
        assertFalse(store.isFavorite(id));
        waitForRows(list, 1);
        showsMessage(screen, context.getString(R.string.favorites_empty));
    }

    /**
     * Runs with Robolectric's native graphics, so views are measured and bitmaps drawn by real
     * graphics code for the saved image and the layout checks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theImageScreenShowsAVerseSharesItAndOpensItsChapter() {
        Intent intent = new Intent(context, FruitsLebanon.class).putExtra("v_text", "Jesus wept.").putExtra("b_name", "John")
                .putExtra("v_number", 35).putExtra("c_number", 11).putExtra("b_id", 43).putExtra("ChapQuant", 21)
                .putExtra("imgBg", 2).putExtra("ref", "Verses");
        FruitsLebanon screen = start(FruitsLebanon.class, intent);
        TextView verse = screen.findViewById(R.id.verseTitle);
        // The verse text is shown in quotes, and the reference is built from b_name, c_number and
        // v_number; the text size, converted back from pixels, must be 30 sp.
        assertEquals("\"Jesus wept.\"", verse.getText().toString());
        assertEquals("John 11:35", ((TextView) screen.findViewById(R.id.verseNumber)).getText().toString());
        assertEquals(30f, verse.getTextSize() / context.getResources().getDisplayMetrics().scaledDensity, 0.1f);

        // Tapping the verse opens its chapter, with book id 43 and verse 35 taken from b_id and
        // v_number.
        verse.performClick();
        Intent chapter = next(screen);
        assertEquals(43, chapter.getIntExtra("Book", 0));
        assertEquals(35, chapter.getIntExtra("Ver", 0));

        // Reload starts the screen again with the same verse text.
        screen.findViewById(R.id.btn_reload).performClick();
        assertEquals("Jesus wept.", next(screen).getStringExtra("v_text"));
        screen.findViewById(R.id.bibleName).performClick();
        assertEquals(MinistryCongregation.class.getName(), next(screen).getComponent().getClassName());

        // Without the storage permission, the request comes first; a denial still shares.
        install("com.whatsapp");
        screen.findViewById(R.id.btn_whats).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // The permission answer is delivered by calling onRequestPermissionsResult directly with a
        // denial; the share then goes ahead anyway.
        screen.onRequestPermissionsResult(14, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The share is a chooser around a JPEG intent for WhatsApp, whose stream URI comes from
        // the app's file provider.
        Intent share = next(screen).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", image.getAuthority());
        // The image file is named from the package, book id, chapter and verse: 43, 11 and 35 give
        // _431135.jpg, and it must not be empty.
        assertTrue(new File(context.getFilesDir(), context.getPackageName() + "_431135.jpg").length() > 0);

        // With the permission granted, the plain share button goes straight to a chooser whose
        // inner intent names no package.
        shadowOf(context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_share).performClick();
        assertNull(next(screen).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());

        // The longest verse of the sample: its text, reference and package line do not overlap.
        String text;
        // Genesis 1:26, at cursor position 25, supplies the long text.
        try (android.database.Cursor cursor = store.getVerses(1, 1)) {
            cursor.moveToPosition(25);
            text = cursor.getString(cursor.getColumnIndex("texto"));
        }
        FruitsLebanon longest = start(FruitsLebanon.class, new Intent(intent).putExtra("v_text", text).putExtra("b_name", "Genesis")
                .putExtra("v_number", 26).putExtra("c_number", 1).putExtra("b_id", 1));
        // Idling lets layout run, so the bounds below are real.
        shadowOf(Looper.getMainLooper()).idle();
        View title = longest.findViewById(R.id.verseTitle);
        View reference = longest.findViewById(R.id.verseNumber);
        View packageLine = longest.findViewById(R.id.pkgName);
        // Each view must have height and end above the next one's top, and the package line must
        // end within the image view.
        assertTrue(title.getHeight() > 0 && title.getBottom() <= reference.getTop());
        assertTrue(reference.getHeight() > 0 && reference.getBottom() <= packageLine.getTop());
        assertTrue(packageLine.getBottom() <= longest.findViewById(R.id.verseImg).getHeight());
    }

    @Test
    public void withoutAVerseTheImageScreenShowsARandomOneAndReloadsAnother() {
        FruitsLebanon screen = start(FruitsLebanon.class, new Intent(context, FruitsLebanon.class));
        // With no extras the screen chooses a verse itself: the reference must name one of six
        // books, and the image view gets a background.
        String reference = ((TextView) screen.findViewById(R.id.verseNumber)).getText().toString();
        assertTrue(reference.matches("(Genesis|Psalms|Malachi|Matthew|John|Revelation) \\d+:\\d+"));
        assertNotNull(screen.findViewById(R.id.verseImg).getBackground());
        screen.findViewById(R.id.btn_reload).performClick();
        // Reload starts the screen again without v_text, leaving the choice of verse to the new
        // screen.
        Intent reload = next(screen);
        assertEquals(FruitsLebanon.class.getName(), reload.getComponent().getClassName());
        assertFalse(reload.hasExtra("v_text"));
    }
}
