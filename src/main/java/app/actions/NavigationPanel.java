/*
 * Holds the state behind the reader's navigation popup and the handlers it uses: page-slider sync,
 * light/dark theme toggling and a screen-orientation picker. The popup, cursor and both buttons
 * are public fields set from outside the constructor; updateNavigation and switchColorProfile need
 * them assigned before they are called. The activity is held weakly, so every use goes through
 * readerRef.
 */
package app.actions;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.download.util.SortPreferences;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.PopupWindow;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.ui.android.R;

public final class NavigationPanel {
    public final FBReaderApp readerApp;
    /**
     * A weak reference does not keep the activity alive; get() returns null once the activity has
     * been collected.
     */
    public final WeakReference<FBReader> readerRef;
    public PopupWindow popup;
    /**
     * Position compared with the view's start cursor in updateNavigation; while null or equal to
     * it, the back button stays disabled.
     */
    public ZLTextWordCursor cursor;
    public Button backButton;
    public ImageButton themeButton;

    public NavigationPanel(final FBReader reader, final FBReaderApp fbReaderApp) {
        readerApp = fbReaderApp;
        this.readerRef = new WeakReference<>(reader);
    }

    /**
     * Builds the slider label as "current/total", followed by two spaces and the current
     * table-of-contents entry text when one exists; page 12 of 240 inside a chapter titled "Intro"
     * gives "12/240  Intro".
     */
    public final String formatPageText(int current, int total) {

        final StringBuilder builder = new StringBuilder();
        builder.append(String.valueOf(current));
        builder.append("/");
        builder.append(String.valueOf(total));
        final TOCTree tocElement = readerApp.getCurrentTOCElement();
        if (tocElement != null) {
            builder
                    .append("  ")
                    .append(tocElement.getText());
        }
        return builder.toString();
    }

    /**
     * The slider is zero-based while pages are one-based: page 5 of 100 gives max 99 and progress
     * 4. The slider and label are rewritten only when either value differs from what is shown.
     */
    public final void updateNavigation() {
        final SeekBar seekBar = (SeekBar) popup.findViewById(R.id.navigation_slider);
        final TextView textView = (TextView) popup.findViewById(R.id.navigation_text);
        final ZLTextView.PagePosition pagePosition = readerApp.getTextView().pagePosition();
        if (seekBar.getMax() != pagePosition.Total - 1 || seekBar.getProgress() != pagePosition.Current - 1) {
            seekBar.setMax(pagePosition.Total - 1);
            seekBar.setProgress(pagePosition.Current - 1);
            textView.setText(formatPageText(pagePosition.Current, pagePosition.Total));
        }

        // Enabled only when a cursor was saved and the view has since moved away from it.
        backButton.setEnabled(cursor != null && !cursor.equals(readerApp.getTextView().getStartCursor()));
    }

    /**
     * Only the name "defaultLight" switches to dark; any other name, including an unknown one,
     * switches to light, and the button icon follows. The widget is reset before the repaint so
     * the page is redrawn under the new profile.
     */
    public final void switchColorProfile(final String colorProfileName) {
        if (colorProfileName.equals("defaultLight")) {
            readerApp.ViewOptions.ColorProfileName.setValue("defaultDark");
            themeButton.setImageResource(R.drawable.ic_menu_night);
        } else {
            readerApp.ViewOptions.ColorProfileName.setValue("defaultLight");
            themeButton.setImageResource(R.drawable.ic_menu_day);
        }
        readerApp.getViewWidget().reset();
        readerApp.getViewWidget().repaint();
    }

    /**
     * Shows six orientation labels when all orientations are supported, otherwise four. The picked
     * list position is used as an index into the codes from allOrientations(), so the label order
     * must match that list position for position.
     */
    public final void showOrientationDialog() {
        final ZLResource resource = ZLResource.resource("menu");
        final String title = resource.getResource("screenOrientation").getValue();
        final ArrayList<String> orientationCodes = new ArrayList<String>(Arrays.asList(ZLibrary.Instance().allOrientations()));
        final ArrayList<String> orientations;

        if (ZLibrary.Instance().supportsAllOrientations()) {
            orientations = new ArrayList<>(Arrays.asList(new String[]{
                    resource.getResource("screenOrientationSystem").getValue(),
                    resource.getResource("screenOrientationSensor").getValue(),
                    resource.getResource("screenOrientationPortrait").getValue(),
                    resource.getResource("screenOrientationLandscape").getValue(),
                    resource.getResource("screenOrientationReversePortrait").getValue(),
                    resource.getResource("screenOrientationReverseLandscape").getValue()
            }));
        } else {
            orientations = new ArrayList<>(Arrays.asList(new String[]{
                    resource.getResource("screenOrientationSystem").getValue(),
                    resource.getResource("screenOrientationSensor").getValue(),
                    resource.getResource("screenOrientationPortrait").getValue(),
                    resource.getResource("screenOrientationLandscape").getValue()
            }));
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(readerRef.get(), R.style.Theme_AppCompat_Dialog_Alert);
        builder.setTitle(title);
        // single-choice list of orientations, current one checked
        // indexOf gives -1 when the stored orientation code is not among allOrientations().
        builder.setSingleChoiceItems(orientations.toArray(new String[orientations.size()]),
                orientationCodes.indexOf(ZLibrary.Instance().getOrientationOption().getValue()),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        // The choice is stored twice, in the sort preferences and in the library's
                        // orientation option, before the reader is notified through
                        // onRepaintFinished.
                        SortPreferences.saveOrientation(readerRef.get(), orientationCodes.get(position));
                        ZLibrary.Instance().getOrientationOption().setValue(orientationCodes.get(position));
                        readerApp.onRepaintFinished();
                        dialog.dismiss();
                    }
                });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

}
