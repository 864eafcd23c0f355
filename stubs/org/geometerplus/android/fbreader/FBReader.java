// Stand-in for the FBReader engine's reader screen with the app's additions: opens the EPUB named
// by the intent's data, shows its text a page at a time, offers the app's reader actions from its
// menu and navigation panel, and on close posts the read progress for the file_type and
// book_db_id extras it was opened with.
package org.geometerplus.android.fbreader;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.actions.BookInfoAction;
import app.actions.BookmarksAction;
import app.actions.BrightnessPanelSeekListener;
import app.actions.CloseReaderAction;
import app.actions.DismissClickListener;
import app.actions.FontSizeLongClickListener;
import app.actions.IntegerRangeClickListener;
import app.actions.NavigationPanel;
import app.actions.PreferencesAction;
import app.actions.SelectionPanelAction;

import com.google.android.gms.ads.InterstitialAd;

import org.geometerplus.android.fbreader.events.ReadProgressEvent;
import org.geometerplus.android.fbreader.torrirel_dialogs.FontSizeDialogFragment;
import org.geometerplus.android.fbreader.torrirel_dialogs.OrientationDialogFragment;
import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.BookReadingException;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.formats.FormatPlugin;
import org.geometerplus.fbreader.formats.PluginCollection;
import org.geometerplus.zlibrary.core.filesystem.ZLFile;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.ui.android.R;
import org.greenrobot.eventbus.EventBus;

import java.util.function.Function;

/**
 * Pages appear as plain text in a scrolling TextView, unlike FBReader, which draws them on its own
 * widget with page-turn animations.
 */
public class FBReader extends AppCompatActivity implements FBReaderApp.Window {
    /** Menu entries: action id and label; the item id is the index. */
    private static final String[][] MENU = {
            {"navigate", "Navigation"},
            {"fontSize", "Font size"},
            {"fontSizePicker", "Choose font size"},
            {"screenOrientation", "Screen orientation"},
            {"setScreenBrightness", "Brightness"},
            {"bookmarks", "Bookmarks"},
            {"bookInfo", "Book info"},
            {"preferences", "Settings"},
            {"closeReader", "Close"},
    };
    private static final int SELECTION_ITEM = 1;

    public InterstitialAd interstitial;
    public com.facebook.ads.InterstitialAd fbInterstitialAd;

    private FBReaderApp fbReaderApp;
    private NavigationPanel navigationPanel;
    private Toolbar toolbar;
    private ScrollView scrollView;
    private TextView textView;
    private PopupWindow popup;
    private String bookPath;
    private float tapX = -1;

    /** An action of this window's own. */
    private final class WindowAction extends FBAction {
        private final Runnable body;

        WindowAction(Runnable body) {
            super(fbReaderApp);
            this.body = body;
        }

        @Override
        protected void run(Object... params) {
            body.run();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fbReaderApp = FBReaderApp.Instance() != null ? FBReaderApp.Instance() : new FBReaderApp();
        fbReaderApp.setWindow(this);
        fbReaderApp.addAction("closeReader", new CloseReaderAction(this, fbReaderApp));
        fbReaderApp.addAction("bookmarks", new BookmarksAction(this, fbReaderApp));
        fbReaderApp.addAction("bookInfo", new BookInfoAction(this, fbReaderApp));
        fbReaderApp.addAction("preferences", new PreferencesAction(this, fbReaderApp));
        fbReaderApp.addAction("selectionPanel", new SelectionPanelAction(this, fbReaderApp));
        fbReaderApp.addAction("setScreenBrightness", new SetScreenBrightnessAction(this, fbReaderApp));
        fbReaderApp.addAction("navigate", new WindowAction(this::toggleNavigation));
        fbReaderApp.addAction("fontSize", new WindowAction(
                () -> new FontSizeDialogFragment().show(getFragmentManager(), "fontSize")));
        fbReaderApp.addAction("fontSizePicker", new WindowAction(this::showFontSizePicker));
        fbReaderApp.addAction("screenOrientation", new WindowAction(
                () -> new OrientationDialogFragment().show(getFragmentManager(), "orientation")));
        navigationPanel = new NavigationPanel(this, fbReaderApp);

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        toolbar = new Toolbar(this);
        root.addView(toolbar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollView = new ScrollView(this);
        textView = new TextView(this);
        final int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextIsSelectable(true);
        textView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                tapX = event.getX();
            }
            return false;
        });
        textView.setOnClickListener(v -> onTap(v.getWidth()));
        textView.setCustomSelectionActionModeCallback(new SelectionCallback());
        scrollView.addView(textView);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        popup = new PopupWindow(this);
        getLayoutInflater().inflate(R.layout.reader_navigation_panel, popup, true);
        popup.setVisibility(View.GONE);
        root.addView(popup, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        setSupportActionBar(toolbar);
        buildNavigationPanel();

        openBook();
        applyOrientation(ZLibrary.Instance().getOrientationOption().getValue());
    }

    private void buildNavigationPanel() {
        navigationPanel.popup = popup;
        navigationPanel.backButton = (Button) popup.findViewById(R.id.navigation_back);
        navigationPanel.themeButton = (ImageButton) popup.findViewById(R.id.navigation_theme);
        if ("defaultDark".equals(fbReaderApp.ViewOptions.ColorProfileName.getValue())) {
            navigationPanel.themeButton.setImageResource(R.drawable.ic_menu_night);
        }
        ((SeekBar) popup.findViewById(R.id.navigation_slider)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    fbReaderApp.getTextView().gotoPage(progress);
                    repaint();
                    ((TextView) popup.findViewById(R.id.navigation_text)).setText(
                            navigationPanel.formatPageText(progress + 1, seekBar.getMax() + 1));
                    navigationPanel.updateNavigation();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        navigationPanel.backButton.setOnClickListener(v -> {
            fbReaderApp.getTextView().gotoPage(navigationPanel.cursor.Page);
            repaint();
            navigationPanel.updateNavigation();
        });
        navigationPanel.themeButton.setOnClickListener(
                v -> navigationPanel.switchColorProfile(fbReaderApp.ViewOptions.ColorProfileName.getValue()));
        final View fontButton = popup.findViewById(R.id.navigation_font);
        fontButton.setOnClickListener(v -> fbReaderApp.runAction("fontSize"));
        fontButton.setOnLongClickListener(new FontSizeLongClickListener(navigationPanel));
        popup.findViewById(R.id.navigation_brightness).setOnClickListener(v -> showBrightnessDialog(dialog -> new BrightnessPanelSeekListener(navigationPanel, dialog)));
        popup.findViewById(R.id.navigation_orientation).setOnClickListener(v -> navigationPanel.showOrientationDialog());
    }

    /** Reads the book named by the intent's data: a file path or a file:// URI. */
    private void openBook() {
        final Uri data = getIntent().getData();
        bookPath = data == null ? null : data.getPath();
        final ZLFile file = ZLFile.createFileByPath(bookPath);
        try {
            final FormatPlugin plugin = PluginCollection.Instance().getPlugin(file);
            final Book book = Book.createBook(file, plugin);
            fbReaderApp.openBook(new BookModel(book, plugin.readText(file)));
            // The last page comes from SharedPreferences keyed by file path, unlike FBReader,
            // which keeps text positions in its book database.
            fbReaderApp.getTextView().gotoPage(positions().getInt(bookPath, 0));
            getSupportActionBar().setTitle(book.getTitle());
            final StringBuilder authors = new StringBuilder();
            for (Author author : book.authors()) {
                authors.append(authors.length() > 0 ? ", " : "").append(author.DisplayName);
            }
            getSupportActionBar().setSubtitle(authors);
        } catch (BookReadingException e) {
            fbReaderApp.openBook(null);
            getSupportActionBar().setTitle(data == null ? null : data.getLastPathSegment());
        }
        repaint();
    }

    private SharedPreferences positions() {
        return getSharedPreferences("reader_positions", MODE_PRIVATE);
    }

    private void savePosition() {
        if (bookPath != null && fbReaderApp.Model != null) {
            positions().edit().putInt(bookPath, fbReaderApp.getTextView().pagePosition().Current - 1).apply();
        }
    }

    /** The left third turns back a page, the right third forward, the middle shows or hides the bars. */
    private void onTap(int width) {
        // The tap zones here are fixed thirds, unlike FBReader, whose tap zone maps can be
        // configured.
        final ZLTextView view = fbReaderApp.getTextView();
        if (tapX >= 0 && tapX < width / 3f) {
            view.gotoPage(view.pagePosition().Current - 2);
        } else if (tapX < 0 || tapX > width * 2 / 3f) {
            view.gotoPage(view.pagePosition().Current);
        } else if (barsAreShown()) {
            hideBars();
            return;
        } else {
            toolbar.setVisibility(View.VISIBLE);
            return;
        }
        repaint();
    }

    private void toggleNavigation() {
        if (popup.getVisibility() == View.VISIBLE) {
            popup.setVisibility(View.GONE);
            return;
        }
        popup.setVisibility(View.VISIBLE);
        navigationPanel.cursor = fbReaderApp.getTextView().getStartCursor();
        navigationPanel.updateNavigation();
    }

    private void showFontSizePicker() {
        final ZLIntegerRangeOption option = fbReaderApp.ViewOptions.FontSize;
        final NumberPicker picker = new NumberPicker(this);
        picker.setMinValue(option.MinValue);
        picker.setMaxValue(option.MaxValue);
        picker.setValue(option.getValue());
        new AlertDialog.Builder(this)
                .setTitle(ZLResource.resource("menu").getResource("font_size").getValue())
                .setView(picker)
                .setPositiveButton(android.R.string.ok, new IntegerRangeClickListener(navigationPanel, option, picker))
                .setNegativeButton(android.R.string.cancel, new DismissClickListener(navigationPanel))
                .show();
    }

    /** The brightness slider; its listener, made for the dialog, is the app's. */
    void showBrightnessDialog(Function<AlertDialog, SeekBar.OnSeekBarChangeListener> listener) {
        final SeekBar seekBar = new SeekBar(this);
        seekBar.setMax(100);
        seekBar.setProgress(getScreenBrightness());
        final AlertDialog dialog = new AlertDialog.Builder(this).setTitle("Brightness").setView(seekBar).create();
        seekBar.setOnSeekBarChangeListener(listener.apply(dialog));
        dialog.show();
    }

    private final class SelectionCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            menu.add(Menu.NONE, SELECTION_ITEM, Menu.NONE, "Selection");
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() != SELECTION_ITEM) {
                return false;
            }
            final int start = Math.min(textView.getSelectionStart(), textView.getSelectionEnd());
            final int end = Math.max(textView.getSelectionStart(), textView.getSelectionEnd());
            fbReaderApp.getTextView().setSelection(start < 0 ? null : textView.getText().subSequence(start, end).toString());
            fbReaderApp.runAction("selectionPanel");
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            menu.add(Menu.NONE, i, i, MENU[i][1]);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        for (int i = 0; i < MENU.length; i++) {
            final FBAction action = fbReaderApp.getAction(MENU[i][0]);
            menu.findItem(i).setVisible(action != null && action.isVisible());
            menu.findItem(i).setEnabled(action != null && action.isEnabled());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() >= 0 && item.getItemId() < MENU.length) {
            fbReaderApp.runAction(MENU[item.getItemId()][0]);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        fbReaderApp.runAction("closeReader");
    }

    @Override
    protected void onPause() {
        savePosition();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (fbReaderApp.getViewWidget() == this) {
            fbReaderApp.setWindow(null);
        }
        super.onDestroy();
    }

    public boolean barsAreShown() {
        return toolbar.getVisibility() == View.VISIBLE;
    }

    public void hideBars() {
        toolbar.setVisibility(View.GONE);
        popup.setVisibility(View.GONE);
    }

    public void showSelectionPanel() {
        // A dialog that only shows the selected text stands in for FBReader's selection popup with
        // its copy, share and bookmark buttons.
        final String text = fbReaderApp.getTextView().getSelectedText();
        new AlertDialog.Builder(this)
                .setTitle("Selection")
                .setMessage(text)
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(dialog -> fbReaderApp.getTextView().setSelection(null))
                .show();
    }

    /** Brightness in percent of the window's maximum. */
    public void setScreenBrightness(int percent) {
        final WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = Math.max(1, Math.min(100, percent)) / 100f;
        getWindow().setAttributes(attributes);
    }

    public int getScreenBrightness() {
        final float brightness = getWindow().getAttributes().screenBrightness;
        return brightness < 0 ? 50 : Math.round(brightness * 100);
    }

    /** The page reached, in percent of the book's pages; 0 when no book is open. */
    public int getReadProgress() {
        if (fbReaderApp.Model == null) {
            return 0;
        }
        final ZLTextView.PagePosition position = fbReaderApp.getTextView().pagePosition();
        return position.Current * 100 / position.Total;
    }

    /**
     * Posts ReadProgressEvent when a book is open and the reader was opened with both file_type
     * and book_db_id.
     */
    public void postReadProgress() {
        final Bundle extras = getIntent().getExtras();
        final Object bookId = extras == null ? null : extras.get("book_db_id");
        if (fbReaderApp.Model == null || extras == null || !extras.containsKey("file_type") || !(bookId instanceof Number)) {
            return;
        }
        EventBus.getDefault().post(new ReadProgressEvent(extras.getInt("file_type"), ((Number) bookId).longValue(), getReadProgress()));
    }

    @Override
    public void close() {
        savePosition();
        finish();
    }

    @Override
    public void applyOrientation(String orientation) {
        final int requested;
        switch (orientation) {
            case "sensor":
                requested = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
                break;
            case "portrait":
                requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case "landscape":
                requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case "reversePortrait":
                requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case "reverseLandscape":
                requested = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                requested = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
        if (getRequestedOrientation() != requested) {
            setRequestedOrientation(requested);
        }
    }

    @Override
    public void reset() {
    }

    /** Shows the current page with the font size and colour profile options. */
    @Override
    public void repaint() {
        final boolean dark = "defaultDark".equals(fbReaderApp.ViewOptions.ColorProfileName.getValue());
        scrollView.setBackgroundColor(dark ? Color.BLACK : Color.WHITE);
        textView.setTextColor(dark ? Color.LTGRAY : Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, fbReaderApp.ViewOptions.FontSize.getValue());
        // The page text is shown without the book's styles or images, which FBReader renders.
        textView.setText(fbReaderApp.Model == null ? "This file cannot be opened as a book." : fbReaderApp.getTextView().getPageText());
        scrollView.scrollTo(0, 0);
    }
}
