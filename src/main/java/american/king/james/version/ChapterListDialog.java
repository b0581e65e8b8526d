/*
 * Shows a dialog that lists chapters 1 to chapterCount of one book. A tap saves that chapter as
 * the book's last-read chapter in the app preferences and opens it through AppUtils.openChapter,
 * using the same key and call as the chapter grid screen.
 */
package american.king.james.version;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * The chapter numbers of a book; a tap opens that chapter.
 */
public class ChapterListDialog {

    private final Activity activity;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    public ChapterListDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int book, final int chapterCount, final String bookName) {
        String[] chapters = new String[chapterCount];
        // The labels are 1-based, so index i shows i + 1. A chapterCount of 0 gives an empty list.
        for (int i = 0; i < chapterCount; i++) chapters[i] = String.valueOf(i + 1);
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.chapters_title) + " " + bookName)
                .setItems(chapters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int chapter = which + 1;
                        // The row index "which" starts at 0, so row 0 is chapter 1. The chapter is
                        // saved before the chapter opens, so the chapter grid marks it when it
                        // resumes.
                        appUtils.getPreferences(activity).edit().putString("last" + bookName, String.valueOf(chapter)).apply();
                        appUtils.openChapter(activity, bookName, chapter, book, 0, chapterCount, 0);
                    }
                })
                .show();
    }
}
