package american.king.james.version;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Lets the user pick the text size of the verses. The size is stored as "fontSize" in the app
 * preferences and the chapter is opened again with the same extras, so the new size shows.
 */
public class FontSizeDialog {

    private static final int[] SIZES = {14, 16, 18, 20, 22, 24, 28};

    private final Activity activity;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    public FontSizeDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verse, final int book, final int chapter, final int chapterCount, final String bookName, final int daily) {
        int current = appUtils.getPreferences(activity).getInt("fontSize", 0);
        String[] labels = new String[SIZES.length];
        int checked = -1;
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = String.valueOf(SIZES[i]);
            if (SIZES[i] == current) checked = i;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.font_size_title)
                .setSingleChoiceItems(labels, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        appUtils.getPreferences(activity).edit().putInt("fontSize", SIZES[which]).apply();
                        appUtils.openChapter(activity, bookName, chapter, book, verse, chapterCount, daily);
                        activity.finish();
                    }
                })
                .show();
    }
}
