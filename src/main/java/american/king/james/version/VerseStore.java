package american.king.james.version;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The Bible database: books, verses with the user's marks, favourites and notes, and the passage
 * headers, related-passage comments and footnotes. It is created from the script assets/bible.sql,
 * one statement a line. Every write notifies ChristFornication.CONTENT_URI, so open lists reload.
 */
public class VerseStore extends SQLiteOpenHelper {

    private static final String DATABASE = "bible.db";
    private static final int VERSION = 1;
    private static final String SCRIPT = "bible.sql";

    /**
     * The columns of every verse cursor, the ones the verse lists bind.
     */
    private static final String VERSE_COLUMNS =
            "versiculos._id, texto, numero, capitulo, libro, mark, bis, notas, date";

    private final Context context;
    private SQLiteDatabase db;

    public VerseStore(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(SCRIPT), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("--")) database.execSQL(line);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SCRIPT, e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Opens the database and stores the number of books as "bookTotal" in the app preferences,
     * where the verse screen reads it to cross into the next book.
     */
    public void open() {
        db = getWritableDatabase();
        AppUtils.INSTANCE.getPreferences(context).edit()
                .putInt("bookTotal", (int) android.database.DatabaseUtils.queryNumEntries(db, "libros")).apply();
    }

    @Override
    public synchronized void close() {
        super.close();
        db = null;
    }

    private String text(String sql, Object... args) {
        try (Cursor cursor = db.rawQuery(sql, strings(args))) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private static String[] strings(Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) values[i] = String.valueOf(args[i]);
        return values;
    }

    private void notifyChange() {
        context.getContentResolver().notifyChange(ChristFornication.CONTENT_URI, null);
    }

    public String getBookName(int book) {
        return text("SELECT nombre FROM libros WHERE _id = ?", book);
    }

    public int getChapterCount(int book) {
        String count = text("SELECT capitulos FROM libros WHERE _id = ?", book);
        return count == null ? 0 : Integer.parseInt(count);
    }

    /**
     * The index under which the headers, comments and footnotes of a book are kept.
     */
    public Integer getBookIndex(int book) {
        String index = text("SELECT indice FROM libros WHERE _id = ?", book);
        return index == null ? null : Integer.valueOf(index);
    }

    public String getHeader(int bookIndex, int chapter, int verse) {
        return text("SELECT texto FROM encabezados WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public String getComment(int bookIndex, int chapter, int verse) {
        return text("SELECT texto FROM comentarios WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    /**
     * The footnote of a verse, as "text|source".
     */
    public String getFootnote(int bookIndex, int chapter, int verse) {
        return text("SELECT texto FROM pies WHERE libro = ? AND capitulo = ? AND numero = ?", bookIndex, chapter, verse);
    }

    public Cursor getVerses(int book, int chapter) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? ORDER BY numero",
                strings(book, chapter));
    }

    /**
     * The verses of the chapter whose text contains the given text, ignoring case.
     */
    public Cursor search(int book, int chapter, String query) {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE libro = ? AND capitulo = ? AND texto LIKE ? ORDER BY numero",
                strings(book, chapter, "%" + query + "%"));
    }

    public Cursor getMarked() {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE mark <> '0' ORDER BY libro, capitulo, numero", null);
    }

    public Cursor getFavorites() {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE fav = 1 ORDER BY libro, capitulo, numero", null);
    }

    /**
     * The verses that have a note, the latest note first.
     */
    public Cursor getNotes() {
        return db.rawQuery("SELECT " + VERSE_COLUMNS + " FROM versiculos WHERE notas IS NOT NULL ORDER BY date DESC", null);
    }

    public Cursor getBooks(int first, int last) {
        return db.rawQuery("SELECT _id, nombre FROM libros WHERE _id BETWEEN ? AND ? ORDER BY _id", strings(first, last));
    }

    public boolean isFavorite(String id) {
        return "1".equals(text("SELECT fav FROM versiculos WHERE _id = ?", id));
    }

    /**
     * Returns true when the verse is a favourite afterwards.
     */
    public boolean toggleFavorite(String id) {
        db.execSQL("UPDATE versiculos SET fav = 1 - fav WHERE _id = ?", new Object[]{id});
        notifyChange();
        return isFavorite(id);
    }

    /**
     * Marks the verse with a colour. 0 clears the mark, and so does the colour it already has:
     * then the answer is false; a new colour answers true.
     */
    public boolean setMark(String id, int color) {
        String mark = String.valueOf(color);
        boolean marked = color != 0 && !mark.equals(text("SELECT mark FROM versiculos WHERE _id = ?", id));
        ContentValues values = new ContentValues();
        values.put("mark", marked ? mark : "0");
        db.update("versiculos", values, "_id = ?", new String[]{id});
        notifyChange();
        return marked;
    }

    public String getVerseNote(int id) {
        return text("SELECT notas FROM versiculos WHERE _id = ?", id);
    }

    /**
     * Stores the note with the current date; an empty note removes it.
     */
    public void saveVerseNote(int id, String note) {
        ContentValues values = new ContentValues();
        if (note.trim().isEmpty()) {
            values.putNull("notas");
            values.putNull("date");
        } else {
            values.put("notas", note);
            values.put("date", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        }
        db.update("versiculos", values, "_id = ?", new String[]{String.valueOf(id)});
        notifyChange();
    }

    /**
     * A random verse: its number, book id, chapter, book name and text, in that order; empty when
     * there is none.
     */
    public ArrayList<String> getVerse() {
        ArrayList<String> verse = new ArrayList<>();
        try (Cursor cursor = db.rawQuery("SELECT numero, libro, capitulo, nombre, texto FROM versiculos"
                + " JOIN libros ON libros._id = versiculos.libro ORDER BY RANDOM() LIMIT 1", null)) {
            if (cursor.moveToFirst()) {
                for (int i = 0; i < 5; i++) verse.add(cursor.getString(i));
            }
        }
        return verse;
    }
}
