/*
 * Shows a list of the verses that a content-provider query on listUri returns, and lets the user
 * open, share, copy, favourite, annotate or colour-mark each one. A CursorLoader with id 112 feeds
 * VerseCursorAdapter. onLoadFinished hides the white loading overlay and swaps the new cursor in.
 * The favourite, mark and colour actions, and a plain item click, restart that same loader so the
 * list reflects the store. Marking with a colour takes two calls: showColorSheet saves the verse
 * id and row position to SharedPreferences, and xvesselsProve reads them back when a colour is
 * tapped.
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Lists highlighted verses loaded from ChristFornication.HIGHLIGHTED_URI. Each row's hidden TextViews
 * carry the verse id, number, chapter, book and mark, and the menu and click handlers read those
 * values back from the row views instead of from the cursor.
 */
public class HighlightedActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Same object as this, stored as a Context so the AppUtils helpers and the anonymous listeners
     * below can take it where this would refer to the listener.
     */
    public Context activity;
    ListView versesList;
    RelativeLayout loadingContainer;
    /**
     * Paired by index with columnIds, so _id fills ver_id, texto fills ver_texto and so on through
     * mark into ver_mark; both arrays must keep the same order and length.
     */
    String[] columnNames = new String[]{ "_id", "texto", "numero", "capitulo", "libro", "mark" };
    int[] columnIds = new int[]{ R.id.ver_id, R.id.ver_texto, R.id.ver_num, R.id.ver_chap, R.id.ver_book, R.id.ver_mark };
    /**
     * getView sets these again for each row it binds, so they only ever point at the most recently
     * bound row; the click and menu handlers look views up on the clicked row instead.
     */
    TextView toolbarTitle, verseText, bookText, chapterText, verseNumText, markText, bookIdText, verseIdText;
    /**
     * fontSize is the saved size in sp, where 0 keeps the layout's sizes. darkGrayColor is the
     * unmarked row background that the menu title and the animations compare against. markColor
     * replaces a stored mark of 1.
     */
    int fontSize, darkGrayColor, markColor;
    VerseCursorAdapter versesAdapter;
    SharedPreferences prefs;
    VerseStore verseStore;
    String bibleVersion;
    float bookTextScale, verseTextScale;

    private final NoteDialog noteController = new NoteDialog(this);
    private final Analytics screenTracker = Analytics.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    /**
     * Set to this in onCreate and used as the LoaderManager owner by every restart of loader 112,
     * including those made from inside anonymous listeners.
     */
    private AppCompatActivity loaderHost;
    /**
     * Kept so xvesselsProve can dismiss the sheet opened by the latest showColorSheet call.
     */
    private BottomSheetDialog colorSheet;
    /**
     * What this screen lists; AwakeScrabbled lists the favourites the same way.
     */
    Uri listUri = ChristFornication.HIGHLIGHTED_URI;
    /**
     * String resources for the toolbar title, the list header and the snackbar shown when the
     * query returns no rows.
     */
    int listTitle = R.string.highlighted, emptyMessage = R.string.highlighted_empty;
    String screenName = "Highlighted";

    @Override
    public void onBackPressed() {
        // Sets the reverse slide animation before super finishes the activity.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Every value comes from the long-pressed row's views, which getView has already
        // rewritten: the chapter text ends in a colon and a marked book name starts with the block
        // character.
        String verseId, verseNum, chapterNum, verseTxt, bookName, mark;
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        // This adapter position counts the header row, so the first verse is at position 1;
        // showColorSheet stores it as is.
        int pos = adapterContextMenuInfo.position;
        RelativeLayout holder = (RelativeLayout) adapterContextMenuInfo.targetView;
        TextView verseIdView = holder.findViewById(R.id.ver_id);
        TextView ver_numText = holder.findViewById(R.id.ver_num);
        TextView verTextoText = holder.findViewById(R.id.ver_texto);
        TextView ver_chapText = holder.findViewById(R.id.ver_chap);
        TextView ver_bookText = holder.findViewById(R.id.ver_book);
        TextView ver_markText = holder.findViewById(R.id.ver_mark);
        verseId = String.valueOf(verseIdView.getText());
        verseNum = String.valueOf(ver_numText.getText());
        chapterNum = String.valueOf(ver_chapText.getText());
        verseTxt = String.valueOf(verTextoText.getText());
        bookName = String.valueOf(ver_bookText.getText());
        mark = String.valueOf(ver_markText.getText());

        // The block character becomes a cross in shared text. With book "Genesis", chapter view
        // "3:" and number "16", the first line reads "Genesis 3:16", followed by the quoted verse,
        // the app title and the store link.
        String bookText = bookName.replace("\u2588", "✝");
        String textToSend = bookText + " " + chapterNum + verseNum + "\n\n" + "\"" + verseTxt + "\"" + "\n\n" + getResources().getString(R.string.title) + "\n\n" + "https://play.google.com/store/apps/details?id=" + getPackageName();

        switch (menuItem.getItemId()) {
            case R.id.share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_text));
                share.putExtra(Intent.EXTRA_TEXT, textToSend);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources().getString(R.string.share)));
                return true;
            case R.id.whats:
                Intent whats = new Intent();
                whats.setAction(Intent.ACTION_SEND);
                // Limits the intent to the WhatsApp package; onCreateContextMenu hides this item
                // when AppUtils reports the app as not installed.
                whats.setPackage("com.whatsapp");
                whats.putExtra(Intent.EXTRA_TEXT, textToSend);
                whats.setType("text/plain");
                startActivity(whats);
                return true;
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

                // If getSystemService returns null, nothing is copied and no snackbar appears.
                if (clipboard != null) {
                    clipboard.setText(textToSend);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.copy_ok)), "SHORT");
                }
                return true;
            case R.id.fav:
                // The boolean from toggleFavorite picks the message: true shows fav_ok, false
                // shows fav_ok_del.
                if (verseStore.toggleFavorite(verseId)) {
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok)), "SHORT");
                } else {
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.fav_ok_del)), "SHORT");
                }

                LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);
                return true;
            case R.id.mark:
                // The row background must be a ColorDrawable for this cast to succeed.
                int backgroundColor = ((ColorDrawable) holder.getBackground()).getColor();

                // The hidden mark text is the raw column value. "0" opens the colour sheet, and
                // xvesselsProve finishes the mark. Any other value clears the mark to 0 and fades
                // the row back to dark gray.
                if (mark.equals("0")) {
                    showColorSheet(verseId, pos);
                } else {
                    verseStore.setMark(verseId, 0);
                    appUtils.animateBackground(activity, holder, backgroundColor, darkGrayColor, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok_del)), "SHORT");
                }
                // This runs in both branches, so when the sheet opens, the list reloads before a
                // colour is picked.
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // parseInt throws NumberFormatException if the hidden id text is not a whole
                // number.
                noteController.show(Integer.parseInt(verseId));
                return true;
            default:
                return super.onContextItemSelected(menuItem);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.murderers_balaam);
        activity = this;
        loaderHost = this;

        appUtils.setupWindow(this, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);

            // A custom title view replaces the default title, and toolbarTitle comes from it.
            View actionBarView = LayoutInflater.from(this).inflate(R.layout.fall_havilah, null);
            toolbarTitle = actionBarView.findViewById(R.id.toolbar_title);
            actionBar.setCustomView(actionBarView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        if (screenTracker != null)
            screenTracker.trackScreen(this, screenName);

        toolbarTitle.setText(getResources().getString(listTitle));

        prefs = getSharedPreferences("BiblePreferences", MODE_PRIVATE);
        bibleVersion = appUtils.getBibleVersion(activity);
        // The value is 0 when no size was saved, which leaves the row layout's own text sizes in
        // place.
        fontSize = prefs.getInt("fontSize", 0);

        // onCreateLoader builds loader 112. The restarts elsewhere reuse this id, so each one
        // replaces this query's results rather than adding a second loader.
        LoaderManager.getInstance(this).initLoader(112, null, this);

        darkGrayColor = getResources().getColor(R.color.colorDarkGray);
        markColor = getResources().getColor(R.color.colorMark);

        // The store is opened before the adapter exists because getView, the row click and both
        // menu handlers query it.
        verseStore = new VerseStore(this);
        verseStore.open();

        versesList = findViewById(R.id.versiculosList);

        // A white overlay holding a centred 100-pixel spinner covers the content until
        // onLoadFinished hides it.
        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        versesList.setEmptyView(spinner);

        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100);
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(spinner, spinnerParams);

        ((ViewGroup) findViewById(android.R.id.content)).addView(loadingContainer);

        // HEADER
        TextView header = new TextView(this);
        header.setText(getResources().getString(listTitle));
        header.setTextSize(34);
        header.setTextColor(getResources().getColor(R.color.colorPrimary));
        header.setPadding(appUtils.dpToPx(activity,15), appUtils.dpToPx(activity,15), 0, appUtils.dpToPx(activity,15));
        header.setGravity(Gravity.START);
        // ListView needs AbsListView.LayoutParams on a header view. If the view has none yet, new
        // ones are made with full width and wrapped height.
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();

        if (lp != null) {
            lp.width = AbsListView.LayoutParams.MATCH_PARENT;
            lp.height = AbsListView.LayoutParams.WRAP_CONTENT;
        } else {
            lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        }

        header.setLayoutParams(lp);
        // The header is added as not selectable, so it takes no clicks, but it still shifts every
        // adapter position by one.
        versesList.addHeaderView(header, null, false);

        // The adapter starts with no cursor; onLoadFinished swaps one in and onLoaderReset takes
        // it out.
        versesAdapter = new VerseCursorAdapter(this, R.layout.knowing_thanks, null, columnNames, columnIds, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super binds the cursor columns by columnIds, so at this point ver_book holds the
                // numeric book id, ver_chap the bare chapter number and ver_mark the raw mark.
                View v = super.getView(position, convertView, parent);
                verseIdText = v.findViewById(R.id.ver_id);
                verseText = v.findViewById(R.id.ver_texto);
                verseNumText = v.findViewById(R.id.ver_num);
                markText = v.findViewById(R.id.ver_mark);
                chapterText = v.findViewById(R.id.ver_chap);
                bookText = v.findViewById(R.id.ver_book);
                bookIdText = v.findViewById(R.id.book_id);

                ImageView opcao = v.findViewById(R.id.ver_menu);
                // This parse only works because ver_book still holds the bound id. It must run
                // before ver_book is overwritten with the name.
                int bookId = Integer.parseInt(bookText.getText().toString());
                String bookName = verseStore.getBookName(bookId);
                String chapterName = chapterText.getText().toString();
                bookName = appUtils.formatBookName(bookName, bibleVersion);
                // The verse text passes through the same formatter as the book name and is then
                // rendered as HTML.
                String verseString = appUtils.formatBookName(verseText.getText().toString(), bibleVersion);
                String mark = String.valueOf(markText.getText());

                // The id is copied into the hidden book_id view before ver_book receives the name,
                // because the row click needs the id afterwards.
                bookIdText.setText(bookText.getText().toString());
                verseText.setText(Html.fromHtml(verseString));
                // A mark of 1 means the default colour markColor; any other non-zero value is used
                // directly as a colour int, which is how xvesselsProve stores it.
                int markInt = Integer.parseInt(mark);

                if(markInt == 1) {
                    markInt = markColor;
                }

                bookText.setTypeface(Typeface.DEFAULT);

                // A marked verse shows the block character before the book name, tinted with
                // markInt by highlightText. For example, a mark of "1" tints it with markColor. An
                // unmarked verse shows the name alone.
                if (!mark.equals("0")) {
                    bookText.setText(appUtils.highlightText("\u2588" + " " + bookName, "\u2588", markInt));
                } else {
                    bookText.setText(bookName);
                }

                // This colon is why the share text reads chapter:verse and why the row click runs
                // extractNumber on the chapter text.
                chapterText.setText(chapterName + ":");

                // Converts the current text size from pixels to sp before any override. For
                // example, 48 px at a scaledDensity of 3 gives 16.
                verseTextScale = verseText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
                bookTextScale = bookText.getTextSize() / getResources().getDisplayMetrics().scaledDensity;

                // With fontSize 18, the book, chapter and verse-number views get 20 sp and the
                // verse text gets 18 sp.
                if (fontSize > 0) {
                    bookText.setTextSize(fontSize + 2);
                    chapterText.setTextSize(fontSize + 2);
                    verseNumText.setTextSize(fontSize + 2);
                    verseText.setTextSize(fontSize);
                }

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These views are looked up on the clicked row rather than taken from the
                        // fields, which may by now belong to another row.
                        TextView verseNumText = v.findViewById(R.id.ver_num);
                        TextView bookText = v.findViewById(R.id.ver_book);
                        TextView chapterText = v.findViewById(R.id.ver_chap);
                        TextView bookIdText = v.findViewById(R.id.book_id);
                        String bookParsed, chapterString;
                        int bookId, chapterNumber, verseNumber;

                        bookParsed = bookText.getText().toString();
                        // The chapter text ends with ":" from getView, so it goes through
                        // extractNumber before parseInt.
                        chapterString = appUtils.extractNumber(chapterText.getText().toString());
                        chapterNumber = Integer.parseInt(chapterString);
                        bookId = Integer.parseInt(bookIdText.getText().toString());
                        verseNumber = Integer.parseInt(verseNumText.getText().toString());
                        // Removing the block character and trimming the leading space recovers the
                        // plain book name. The chapter count for bookId is also passed to
                        // openChapter.
                        appUtils.openChapter(activity, bookParsed.replace("\u2588","").trim(), chapterNumber, bookId, verseNumber, verseStore.getChapterCount(bookId),0);
                    }
                });

                opcao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the same menu that a long press on the row shows.
                        HighlightedActivity.this.openContextMenu(view);
                    }
                });

                return v;
            }
        };

        versesList.setAdapter(versesAdapter);
        registerForContextMenu(versesList);

        versesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RelativeLayout holder = view.findViewById(R.id.ver_holder);
                TextView verseIdText = holder.findViewById(R.id.ver_id);
                view.setSelected(true);
                LoaderManager.getInstance(loaderHost).restartLoader(112, null, HighlightedActivity.this);
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.enemy_ashamed, menu);

        MenuItem fav = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem listen = menu.findItem(R.id.listen);

        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        RelativeLayout holder = (RelativeLayout) adapterContextMenuInfo.targetView;
        TextView verseIdView = holder.findViewById(R.id.ver_id);
        String verseId = String.valueOf(verseIdView.getText());

        // The listen, face and share_as_img items are always hidden on this screen. The WhatsApp
        // item shows only when the app is installed.
        listen.setVisible(false);
        menu.findItem(R.id.face).setVisible(false);
        menu.findItem(R.id.share_as_img).setVisible(false);

        if (appUtils.isWhatsAppInstalled(activity)) {
            whats.setVisible(true);
        } else {
            whats.setVisible(false);
        }

        // The favourite item switches to the removal title only when the verse is already a
        // favourite; otherwise it keeps the menu resource's title.
        if (verseStore.isFavorite(verseId)) {
            fav.setTitle(getResources().getText(R.string.fav_del));
        }

        // The row background decides the mark title. Exactly darkGrayColor counts as unmarked and
        // offers marking; any other colour offers removal.
        int backgroundColor = ((ColorDrawable) holder.getBackground()).getColor();

        if (backgroundColor == darkGrayColor) {
            mark.setTitle(getResources().getText(R.string.mark));
        } else {
            mark.setTitle(getResources().getText(R.string.mark_del));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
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
        // Clears the ExtraData preference each time the screen comes to the front.
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // INVISIBLE keeps the overlay in the layout but stops drawing it, so the list beneath
        // becomes visible.
        loadingContainer.setVisibility(View.INVISIBLE);
        versesAdapter.swapCursor(cursor);

        // An empty result still replaces the cursor, so the list shows no rows, and a long
        // snackbar shows emptyMessage.
        if (cursor.getCount() == 0) {
            appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(emptyMessage)), "LONG");
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Null projection, selection and sort order ask the provider for all columns and rows in
        // its default order. The result must contain every name in columnNames for the adapter to
        // bind.
        return new CursorLoader(this, listUri, null, null, null, null);
    }

    /**
     * The verse id and row position go to prefs because xvesselsProve, the sheet's click handler,
     * receives only the clicked view; the position counts the header row.
     */
    public void showColorSheet(String verseId, int position) {
        // apply writes asynchronously, but later reads through the same SharedPreferences object
        // see the new values at once.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver_id_color", verseId);
        editor.putInt("ver_position_color", position);
        editor.apply();

        View view = getLayoutInflater().inflate(R.layout.people_fetched, null);
        view.findViewById(R.id.sheet_buttons).setVisibility(View.GONE);
        colorSheet = new BottomSheetDialog(this);
        colorSheet.setContentView(view);
        colorSheet.show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference to the cursor when the loader resets it.
        versesAdapter.swapCursor(null);
    }

    // Click handler of the color sheet: marks the verse saved by showColorSheet with the clicked color
    public void xvesselsProve(View v) {
        // The defaults of "1" and 0 apply only if showColorSheet has never saved values.
        String verseId = prefs.getString("ver_id_color", "1");
        int position = prefs.getInt("ver_position_color", 0);
        // Finds the on-screen row by the saved position, which counts the header just as the
        // context menu did.
        View view = appUtils.getViewByPosition(position, versesList);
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

        // Each colour button follows one pattern. When setMark returns true, the row animates from
        // dark gray to that colour with a duration argument of 300 and mark_ok is shown. When it
        // returns false, the row animates from that colour back to dark gray with no message.
        switch (v.getId()) {
            case R.id.gray:
                if (verseStore.setMark(verseId, gray)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, gray, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, gray, darkGrayColor, 300, 0);
                }
                break;
            case R.id.blue:
                if (verseStore.setMark(verseId, blue)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, blue, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, blue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.green:
                if (verseStore.setMark(verseId, green)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, green, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, green, darkGrayColor, 300, 0);
                }
                break;
            case R.id.skyblue:
                if (verseStore.setMark(verseId, skyblue)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, skyblue, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, skyblue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.marineblue:
                if (verseStore.setMark(verseId, marineblue)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, marineblue, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, marineblue, darkGrayColor, 300, 0);
                }
                break;
            case R.id.pink:
                if (verseStore.setMark(verseId, pink)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, pink, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, pink, darkGrayColor, 300, 0);
                }
                break;
            case R.id.yellow:
                if (verseStore.setMark(verseId, yellow)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, yellow, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, yellow, darkGrayColor, 300, 0);
                }
                break;
            case R.id.orange:
                if (verseStore.setMark(verseId, orange)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, orange, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, orange, darkGrayColor, 300, 0);
                }
                break;
            case R.id.violet:
                if (verseStore.setMark(verseId, violet)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, violet, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, violet, darkGrayColor, 300, 0);
                }
                break;
            case R.id.brown:
                if (verseStore.setMark(verseId, brown)) {
                    appUtils.animateBackground(activity, view, darkGrayColor, brown, 300, 0);
                    appUtils.showSnackbar(activity, findViewById(android.R.id.content), String.valueOf(getResources().getText(R.string.mark_ok)), "SHORT");
                } else {
                    appUtils.animateBackground(activity, view, brown, darkGrayColor, 300, 0);
                }
                break;
        }
        // After any tap, even on a view that matches no case, the tapped view is selected, the
        // list reloads and the sheet closes.
        v.setSelected(true);
        LoaderManager.getInstance(loaderHost).restartLoader(112, null, this);

        if (colorSheet != null) {
            colorSheet.dismiss();
        }
    }
}
