/*
 * Builds a note-editing dialog over a VerseStore that it opens itself. The save button writes
 * through saveVerseNote, whose change notification refreshes any open notes list. The dismiss
 * listener closes that store after a save, a cancel or a back press.
 */
package american.king.james.version;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * The note of a verse in an editable field. Saving stores the text and the date; saving an empty
 * text removes the note.
 */
public class NoteDialog {

    private final Activity activity;

    public NoteDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(final int verseId) {
        // Each call to show opens its own store, which this dialog owns until it is dismissed.
        final VerseStore store = new VerseStore(activity);
        store.open();
        final EditText noteText = new EditText(activity);
        noteText.setHint(R.string.note_hint);
        // A verse without a note gives null here, which leaves the field empty with the hint
        // showing.
        noteText.setText(store.getVerseNote(verseId));
        int padding = AppUtils.INSTANCE.dpToPx(activity, 20);
        noteText.setPadding(padding, padding, padding, padding);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.note_title)
                .setView(noteText)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String note = noteText.getText().toString();
                        // This runs before the dialog dismisses, so the store is still open. Text
                        // that is blank after trimming clears both the note and its date, which
                        // matches the toast chosen on the next line.
                        store.saveVerseNote(verseId, note);
                        Toast.makeText(activity, note.trim().isEmpty() ? R.string.note_deleted : R.string.note_saved, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // This is the only place the store is closed.
                        store.close();
                    }
                })
                .show();
    }
}
