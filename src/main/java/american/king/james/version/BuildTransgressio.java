/*
 * Shows a list of verse rows under a "Notes" title header. The rows come from the content URI held
 * by ChristFornication, loaded through a CursorLoader with id 112. onCreate sets up the toolbar, a
 * spinner overlay, the header and a VerseCursorAdapter whose getView turns raw column values into
 * display text, colors and font sizes. onLoadFinished then gives the cursor to the adapter and
 * hides the overlay. The context menu can toggle a favorite, mark or unmark a row, share or copy a
 * quoted text, or open the note dialog. Favorite and mark changes are followed by a restart of
 * loader 112, so the list reads the data again. Marking takes two steps: showColorSheet saves the
 * target id and position in preferences, and xvesselsProve reads them back when it is called with
 * a color view. verseStore is opened in onCreate and closed in onDestroy, so every call to it must
 * fall between those two.
 */
package american.king.james.version;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class BuildTransgressio extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set to this activity in onCreate. It is the Context passed to every appUtils helper.
     */
    public Context context;
    private ListView listView;
    /**
     * getView overwrites these fields on every row it binds, so after a bind they refer to the
     * views of the last row bound, not to any chosen row.
     */
    private TextView bookIdView, chapterText, numberText, verseText, bookText, markView, bisView;
    private TextView idText;
    private RelativeLayout loadingLayout;
    private SharedPreferences prefs;
    private VerseCursorAdapter adapter;
    private VerseStore verseStore;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final Analytics tracker = Analytics.INSTANCE;
    /**
     * Built during instance initialization, before onCreate runs. The note action reuses this same
     * dialog for every row.
     */
    private NoteDialog noteDialog = new NoteDialog(this);
    private AppCompatActivity activity;
    private BottomSheetDialog colorSheet;
    private TextView toolbarTitle;

    /**
     * Read from the "fontSize" preference, which defaults to 0. Zero keeps the sizes set in the
     * row layout; any positive value overrides them in getView.
     */
    int fontSize;
    /**
     * Sizes in scaled pixels, recomputed in getView from each bound row's current pixel size.
     */
    float verseTextSize, bookTextSize;
    /**
     * normalColor is the background of an unmarked row. The mark code compares a row's background
     * against it to decide whether the row is marked.
     */
    int normalColor, markColor;
    private String translation;
    /**
     * Column names and view ids line up by index and are passed together to the adapter. For
     * example, the second column "texto" goes with the second id, R.id.ver_texto. Reordering one
     * array without the other breaks binding.
     */
    String[] projection = new String[]{"_id", "texto", "numero", "capitulo", "libro", "mark", "bis", "notas", "date"};
    int[] viewIds = new int[]{R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark, R.id.ver_bis, R.id.ver_nota, R.id.note_date};

    @Override
    public void onBackPressed() {
        // Asks for the slide-out animation that plays as the activity goes back.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // The position counts the header view added in onCreate, so the first data row is at
        // position 1. This index is handed on to showColorSheet.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int index = info.position;

        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView verId = relativeLayout.findViewById(R.id.ver_id);
        TextView verNum = relativeLayout.findViewById(R.id.ver_num);
        TextView verText = relativeLayout.findViewById(R.id.ver_texto);
        TextView verChap = relativeLayout.findViewById(R.id.ver_chap);
        TextView verBook = relativeLayout.findViewById(R.id.ver_book);
        TextView verMark = relativeLayout.findViewById(R.id.ver_mark);

        // The values are read from the row's bound views, not from the cursor. They therefore hold
        // the text getView already formatted, such as the book name and a chapter ending in ":".
        String finalVerId = String.valueOf(verId.getText());
        String finalVerNum = String.valueOf(verNum.getText());
        String finalVerChap = String.valueOf(verChap.getText());
        String finalVerText = String.valueOf(verText.getText());
        String finalVerBook = String.valueOf(verBook.getText());
        String finalVerMark = String.valueOf(verMark.getText());

        // Builds the shared and copied text. The chapter view already ends with ":", so book
        // "Genesis", chapter "1:" and number "3" give "✝ Genesis 1:3". The quoted verse, the app
        // title and a store URL built from the package name follow.
        final String texto = "\u271d " + finalVerBook + " " + finalVerChap + finalVerNum + "\n\n" + "\"" + finalVerText + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (item.getItemId()) {
            case R.id.fav:

                // The true branch shows fav_ok and the false branch shows fav_del_ok… shows
                // fav_ok_del, so the boolean that toggleFavorite returns picks which message
                // appears.
                if (verseStore.toggleFavorite(finalVerId)) {
                    appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");

                } else {
                    appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                // Restarting the loader queries the data again, so rows pick up the changed
                // favorite state.
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.mark:

                // getView colors rows with setBackgroundColor, so the background is a
                // ColorDrawable. Its current color is the start point of the fade back to normal.
                ColorDrawable cd = (ColorDrawable) relativeLayout.getBackground();
                int colorBackground = cd.getColor();

                // A mark of "0" means the row is unmarked, so the color sheet opens. Any other
                // value clears the mark to 0 and fades the row back to white.
                if (finalVerMark.equals("0")) {
                    showColorSheet(finalVerId, index);
                } else {
                    verseStore.setMark(finalVerId, 0);
                    appUtils.animateBackground(context, relativeLayout, colorBackground, normalColor, 300, 0);
                    appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }

                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;

            case R.id.share:
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                shareIntent.putExtra(Intent.EXTRA_TEXT, texto);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
                return true;

            case R.id.whats:
                Intent shareWhats = new Intent();
                shareWhats.setAction(Intent.ACTION_SEND);
                // Limiting the intent to one package sends the text straight to that app without a
                // chooser. onCreateContextMenu shows this item only when appUtils reports that app
                // as installed.
                shareWhats.setPackage("com.whatsapp");
                shareWhats.putExtra(Intent.EXTRA_TEXT, texto);
                shareWhats.setType("text/plain");
                startActivity(shareWhats);
                return true;

            case R.id.note:

                // The id text must parse as an int, or this line throws NumberFormatException.
                this.noteDialog.show(Integer.parseInt(finalVerId));
                return true;

            case R.id.copy:
                // This uses the older android.text clipboard API, which stores plain text only.
                // The null check skips the copy and its message if the service is missing.
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);

                if (clipboard != null) {
                    clipboard.setText(texto);
                    appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;

        }
        // Items not handled above, including listen, which is hidden here, fall through to the
        // default handling.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.children_iscariot);
        context = this;
        activity = this;

        // Window setup is done by appUtils before the toolbar is set up.
        appUtils.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            LayoutInflater mInflater = LayoutInflater.from(this);
            // A custom view replaces the toolbar title. toolbarTitle is assigned only inside this
            // branch, where an action bar exists.
            View mCustomView = mInflater.inflate(R.layout.fall_havilah, null);
            toolbarTitle = mCustomView.findViewById(R.id.toolbar_title);

            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);

        }

        if (tracker != null) {
            tracker.trackScreen(this, "Notes");
        }

        // The title is set after the custom view is inflated, because toolbarTitle is only bound
        // there.
        toolbarTitle.setText(getResources().getString(R.string.notes));

        prefs = appUtils.getPreferences(context);
        translation = appUtils.getBibleVersion(context);

        fontSize = prefs.getInt("fontSize", 0);

        // preparar carregamento da base de dados
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(112, null, this);

        normalColor = getResources().getColor(R.color.colorWhite);
        markColor = getResources().getColor(R.color.colorMark);

        verseStore = new VerseStore(this);
        verseStore.open();

        listView = findViewById(R.id.versiculosList);
        // A full-screen white overlay is added on top of the content view. It hides everything
        // until onLoadFinished makes it invisible.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // While the adapter has no rows, the list shows the progress bar. After a load that has no
        // notes, the list stays empty and onLoadFinished shows a message.
        listView.setEmptyView(progressBar);

        // The layout params are a fixed 100 by 100 pixels, centered, so the spinner stays small
        // inside the overlay.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The same ProgressBar is also the list's empty view, set just above.
        loadingLayout.addView(progressBar, layoutParams);
        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingLayout);

        TextView spaceTextView = new TextView(this);
        spaceTextView.setText(getResources().getString(R.string.notes));
        spaceTextView.setTextSize(34);
        spaceTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        spaceTextView.setPadding(appUtils.dpToPx(context, 15), appUtils.dpToPx(context, 15), 0, appUtils.dpToPx(context, 15));
        spaceTextView.setGravity(Gravity.START);
        // A new TextView normally has no layout params, so the else branch usually runs. The
        // params must be the AbsListView kind because the view goes into a ListView.
        AbsListView.LayoutParams avParams = (AbsListView.LayoutParams) spaceTextView.getLayoutParams();

        if (avParams != null) {
            avParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            avParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            avParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        spaceTextView.setLayoutParams(avParams);

        // Passing false makes the header unselectable. Adding it also shifts every data row's list
        // position up by one.
        listView.addHeaderView(spaceTextView, null, false);

        // The adapter starts with no cursor. Rows appear only after onLoadFinished swaps one in.
        adapter = new VerseCursorAdapter(this, R.layout.jerusalem_effect, null, projection, viewIds, 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The super call binds the raw column values into the text views. The code below
                // reads those values back and replaces them with display forms.
                convertView = super.getView(position, convertView, parent);

                idText = convertView.findViewById(R.id.ver_id);
                verseText = convertView.findViewById(R.id.ver_texto);
                numberText = convertView.findViewById(R.id.ver_num);
                markView = convertView.findViewById(R.id.ver_mark);
                chapterText = convertView.findViewById(R.id.ver_chap);
                bookText = convertView.findViewById(R.id.ver_book);
                bookIdView = convertView.findViewById(R.id.book_id);
                ImageView menu = convertView.findViewById(R.id.ver_menu);
                bisView = convertView.findViewById(R.id.ver_bis);

                // The "libro" column holds a book number. It is turned into a name through
                // verseStore and then formatted for the current translation.
                int bookNum = Integer.parseInt(bookText.getText().toString());
                String bookName = verseStore.getBookName(bookNum);
                String capitulo = chapterText.getText().toString();
                String livro = appUtils.formatBookName(bookName, translation);
                String versiculo = appUtils.formatBookName(verseText.getText().toString(), translation);
                String verBis = String.valueOf(bisView.getText());
                String verMark = String.valueOf(markView.getText());

                // The raw book number is copied to book_id before bookText is overwritten with the
                // name. The row click handler reads the number back from book_id, so this order
                // matters.
                bookIdView.setText(bookText.getText().toString());

                verseText.setText(Html.fromHtml(versiculo));

                bookText.setText(livro);

                // The ":" appended here is what the share text relies on. The row click handler
                // removes it again with extractNumber.
                chapterText.setText(capitulo + ":");

                // "0" means unmarked and "1" maps to markColor. Any other value is used directly
                // as a color int, which is what xvesselsProve stores through setMark. For example,
                // a stored gray color value becomes the row background unchanged.
                int markInt = Integer.parseInt(verMark);
                if (markInt == 1) {
                    markInt = markColor;
                }

                convertView.setBackgroundColor(verMark.equals("0") ? normalColor : markInt);
                // A marked row is activated, so its texts stay dark on the mark's light tint.
                convertView.setActivated(!verMark.equals("0"));

                if (verBis.equals("1")) {
                    // The typeface is set in both branches, because recycled rows would otherwise
                    // keep the italic of an earlier row.
                    verseText.setTypeface(null, Typeface.ITALIC);
                } else {
                    verseText.setTypeface(null, Typeface.NORMAL);
                }

                // Dividing pixels by scaledDensity gives scaled pixels. For example, 48 px at a
                // scaledDensity of 3 gives 16.
                verseTextSize = (verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);
                bookTextSize = (bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity);

                // With fontSize 18, the book, chapter and number views get 20 and the verse gets
                // 18. With 0, the layout's sizes stay.
                if (fontSize > 0) {
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    numberText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView verNum = v.findViewById(R.id.ver_num);
                        TextView verBook = v.findViewById(R.id.ver_book);
                        TextView verChap = v.findViewById(R.id.ver_chap);
                        TextView idBook = v.findViewById(R.id.book_id);

                        String book = verBook.getText().toString();
                        // The chapter text looks like "5:", so extractNumber is needed before
                        // parsing.
                        int chapter = Integer.parseInt(appUtils.extractNumber(verChap.getText().toString()));
                        int bookNumber = Integer.parseInt(idBook.getText().toString());
                        int verse = Integer.parseInt(verNum.getText().toString());

                        // The book's chapter count is looked up and passed along to openChapter
                        // together with the target verse.
                        int chapterCount = verseStore.getChapterCount(bookNumber);

                        appUtils.openChapter(context, book, chapter, bookNumber, verse, chapterCount, 0);
                    }
                });

                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's menu icon opens the same context menu as a long press, so
                        // onCreateContextMenu and onContextItemSelected handle it.
                        openContextMenu(v);
                    }
                });

                return convertView;
            }
        };

        // Registering the list is what gives the context menu callbacks an AdapterContextMenuInfo
        // with the row's position and view.
        registerForContextMenu(listView);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                RelativeLayout verHolder = view.findViewById(R.id.ver_holder);

                TextView verId = verHolder.findViewById(R.id.ver_id);

                view.setSelected(true);
                // Refreshes the list through loader 112 after marking the clicked row as selected.
                androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, BuildTransgressio.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Inflates the full shared verse menu, then hides or retitles items for this screen.
        inflater.inflate(R.menu.enemy_ashamed, menu);

        MenuItem favMenu = menu.findItem(R.id.fav);
        MenuItem markMenu = menu.findItem(R.id.mark);
        MenuItem whatsMenu = menu.findItem(R.id.whats);
        MenuItem listenMenu = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        RelativeLayout relativeLayout = (RelativeLayout) info.targetView;

        TextView verId = relativeLayout.findViewById(R.id.ver_id);
        String finalVerId = String.valueOf(verId.getText());

        // This screen never offers the listen, Facebook or image actions.
        listenMenu.setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        // The direct-send item appears only when appUtils finds the target app installed.
        if (appUtils.isWhatsAppInstalled(context)) {
            whatsMenu.setVisible(true);
        } else {
            whatsMenu.setVisible(false);
        }

        boolean isFavorite = verseStore.isFavorite(finalVerId);

        // A favorite row gets the remove title. Otherwise the title from the menu resource stays.
        if (isFavorite) {
            favMenu.setTitle(getResources().getText(R.string.fav_del));
        }

        ColorDrawable cd = (ColorDrawable) relativeLayout.getBackground();
        int colorBackground = cd.getColor();

        // Any background other than normalColor counts as marked, so any mark color makes the item
        // offer removal.
        markMenu.setTitle(colorBackground == normalColor ? getResources().getText(R.string.mark) : getResources().getText(R.string.mark_del));

    }

    @Override
    public void onDestroy() {
        // Closes the store opened in onCreate. Nothing may call verseStore after this point.
        verseStore.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow finishes the activity. The call still falls through to the
                // default handling.
                this.finish();

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume resets the "ExtraData" preference to an empty string.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
        // Hides the overlay once the first result arrives, whether or not it has any rows.
        loadingLayout.setVisibility(View.INVISIBLE);

        // swapCursor hands the new cursor to the adapter. The loader keeps ownership and closes
        // the old one.
        adapter.swapCursor(cursor);

        if (cursor.getCount() == 0) {
            // The message uses the long duration.
            appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.notes_empty)), "LONG");
        }
    }

    public void showColorSheet(String id, int position) {
        // The chosen verse id and list position are saved in preferences, because xvesselsProve
        // receives only the clicked color view and reads its target from these keys.
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString("ver_id_color", id);
        prefEditor.putInt("ver_position_color", position);
        prefEditor.apply();

        View view = getLayoutInflater().inflate(R.layout.people_fetched, null);
        // Hides the sheet_buttons section, so only the color choices show.
        view.findViewById(R.id.sheet_buttons).setVisibility(View.GONE);

        // A new dialog is built on each call. Keeping it in colorSheet lets xvesselsProve dismiss
        // it after a choice.
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // carregar os dados da listagem
        Uri uri = ChristFornication.CONTENT_URI;
        // With null projection, selection and sort, the loader asks the provider for all columns
        // and rows in the provider's default order.
        return new androidx.loader.content.CursorLoader(this, uri, null, null, null, null);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader resets, so the list stops reading a cursor
        // that is about to close.
        adapter.swapCursor(null);
    }

    public void xvesselsProve(View view) {
        // The defaults "1" and 0 apply only if no sheet has stored a target yet.
        String verId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);

        // The stored position includes the header offset, since it came from the context menu's
        // list position.
        View selectedView = appUtils.getViewByPosition(position, listView);


        int gray = getResources().getColor(R.color.ajeduthunManoah);
        int blue = getResources().getColor(R.color.wworshipBrought);
        int green = getResources().getColor(R.color.ijeroboamOther);
        int skyblue = getResources().getColor(R.color.tstraightwayBalaam);
        int marineblue = getResources().getColor(R.color.vsingersIsrael);
        int pink = getResources().getColor(R.color.zglorifiedManassehs);
        int yellow = getResources().getColor(R.color.ninhabitantsAltar);
        int orange = getResources().getColor(R.color.zbetrayedCovenant);
        int violet = getResources().getColor(R.color.mzeredaOther);
        int brown = getResources().getColor(R.color.xofferPharaoh);

        boolean isMark;

        // Each branch stores the chosen color int as the mark. If setMark returns true, the row
        // fades from white to that color and a message is shown. If it returns false, the row
        // fades from that color back to white and no message appears.
        int id = view.getId();
        if (id == R.id.gray) {
            isMark = verseStore.setMark(verId, gray);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, gray, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
            } else {
                appUtils.animateBackground(context, selectedView, gray, normalColor, 300, 0);
            }
        } else if (id == R.id.green) {
            isMark = verseStore.setMark(verId, green);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, green, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, green, normalColor, 300, 0);
            }
        } else if (id == R.id.skyblue) {
            isMark = verseStore.setMark(verId, skyblue);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, skyblue, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, skyblue, normalColor, 300, 0);
            }
        } else if (id == R.id.marineblue) {
            isMark = verseStore.setMark(verId, marineblue);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, marineblue, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, marineblue, normalColor, 300, 0);
            }
        } else if (id == R.id.pink) {
            isMark = verseStore.setMark(verId, pink);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, pink, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, pink, normalColor, 300, 0);
            }
        } else if (id == R.id.blue) {
            isMark = verseStore.setMark(verId, blue);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, blue, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, blue, normalColor, 300, 0);
            }
        } else if (id == R.id.yellow) {
            isMark = verseStore.setMark(verId, yellow);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, yellow, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, yellow, normalColor, 300, 0);
            }
        } else if (id == R.id.orange) {
            isMark = verseStore.setMark(verId, orange);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, orange, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, orange, normalColor, 300, 0);
            }
        } else if (id == R.id.violet) {
            isMark = verseStore.setMark(verId, violet);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, violet, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, violet, normalColor, 300, 0);
            }
        } else if (id == R.id.brown) {
            isMark = verseStore.setMark(verId, brown);
            if (isMark) {
                appUtils.animateBackground(context, selectedView, normalColor, brown, 300, 0);
                appUtils.showSnackbar(context, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");

            } else {
                appUtils.animateBackground(context, selectedView, brown, normalColor, 300, 0);
            }
        }

        // After any branch, or if no id matched, the view is set as selected and the loader
        // restarts, so getView redraws rows from the stored marks.
        view.setSelected(true);
        androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(112, null, this);

        // The null check covers calls made before any sheet was shown.
        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }
}
