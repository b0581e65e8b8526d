/*
 * Shows a grid of chapter numbers for the book named in the intent extras. onCreate reads the
 * chapter count once from a short-lived VerseStore, builds the labels 1 to n, and wires each tap
 * to save the chapter under "last" plus the book name and open it. onResume reads that key back to
 * check and scroll to the last chapter, so returning from the verse screen shows the latest one.
 */
package american.king.james.version;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import java.util.ArrayList;

/**
 * The chapters of a book (extras "Book" and "BookName"), the last one read marked.
 */
public class ServantsStrengthen extends BaseActivity {

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    private GridView chaptersGrid;
    /**
     * These fields are set in onCreate and read by the click listener and by onResume.
     */
    private int book;
    private int chapterCount;
    private String bookName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chapters);
        appUtils.setupWindow(this, getWindow());

        // A missing "Book" extra falls back to book 1.
        book = getIntent().getIntExtra("Book", 1);
        bookName = getIntent().getStringExtra("BookName");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // The custom title view replaces the default title, which is hidden on the line
            // before. It is inflated with no parent because the action bar attaches it.
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.fall_havilah, null);
            ((TextView) actionBarView.findViewById(R.id.toolbar_title)).setText(bookName);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        analytics.trackScreen(this, "Chapters");

        VerseStore store = new VerseStore(this);
        store.open();
        // The store stays open only for this one read. A book id with no row gives 0, and so an
        // empty grid.
        chapterCount = store.getChapterCount(book);
        store.close();

        ArrayList<String> chapters = new ArrayList<>();
        for (int i = 1; i <= chapterCount; i++) chapters.add(String.valueOf(i));
        chaptersGrid = findViewById(R.id.chaptersGrid);
        chaptersGrid.setAdapter(new ArrayAdapter<>(this, R.layout.chapter_item, chapters));
        chaptersGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions start at 0, so position 0 is chapter 1.
                int chapter = position + 1;
                // Saved before the chapter opens, so onResume marks it when the user returns.
                appUtils.getPreferences(ServantsStrengthen.this).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                appUtils.openChapter(ServantsStrengthen.this, bookName, chapter, book, 0, chapterCount, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The verse screen stores the chapter it shows as "last" + the book name.
        int last = Integer.parseInt(appUtils.getPreferences(this).getString("last" + bookName, "0"));
        // The range check skips 0, meaning nothing has been read yet, and any stored chapter
        // beyond this book's count. For example, "5" in a 50-chapter book checks and scrolls to
        // position 4.
        if (last > 0 && last <= chapterCount) {
            chaptersGrid.setItemChecked(last - 1, true);
            chaptersGrid.setSelection(last - 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate only closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
