package org.geometerplus.android.fbreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.*;

import androidx.appcompat.app.AlertDialog;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.ui.android.R;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TmpReaderSmokeTest {
    @Rule public final TemporaryFolder dir = new TemporaryFolder();

    void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    @Test
    public void all() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FBReader.class)
                .setData(Uri.fromFile(TestEpub.write(dir.getRoot(), "a.epub", "T", "A", 60, null)));
        FBReader r = Robolectric.buildActivity(FBReader.class, intent).setup().get();
        FBReaderApp app = FBReaderApp.Instance();
        shadowOf(r).clickMenuItem(0); idle();
        PopupWindow popup = (PopupWindow) ((android.view.ViewGroup) r.findViewById(R.id.navigation_slider).getParent());
        System.out.println("SMOKE nav text=" + ((TextView) r.findViewById(R.id.navigation_text)).getText()
                + " max=" + ((SeekBar) r.findViewById(R.id.navigation_slider)).getMax());
        SeekBar slider = r.findViewById(R.id.navigation_slider);
        // simulate drag
        shadowOf(slider).getOnSeekBarChangeListener().onProgressChanged(slider, 2, true);
        System.out.println("SMOKE after drag text=" + ((TextView) r.findViewById(R.id.navigation_text)).getText()
                + " page=" + app.getTextView().pagePosition().Current + " back=" + r.findViewById(R.id.navigation_back).isEnabled());
        r.findViewById(R.id.navigation_back).performClick();
        System.out.println("SMOKE after back page=" + app.getTextView().pagePosition().Current);
        r.findViewById(R.id.navigation_theme).performClick();
        System.out.println("SMOKE profile=" + app.ViewOptions.ColorProfileName.getValue());
        r.findViewById(R.id.navigation_font).performLongClick();
        System.out.println("SMOKE toast=" + ShadowToast.getTextOfLatestToast());
        r.findViewById(R.id.navigation_orientation).performClick(); idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = d.getListView();
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5); idle();
        System.out.println("SMOKE orient=" + ZLibrary.Instance().getOrientationOption().getValue() + " req=" + r.getRequestedOrientation());
        r.findViewById(R.id.navigation_brightness).performClick(); idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar bs = (SeekBar) d.findViewById(android.R.id.custom) == null ? null : null;
        System.out.println("SMOKE brightness dialog shown=" + d.isShowing());
        shadowOf(r).clickMenuItem(4); idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("SMOKE brightness2 shown=" + d.isShowing());
        shadowOf(r).clickMenuItem(2); idle();
        d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); idle();
        System.out.println("SMOKE picker font=" + app.ViewOptions.FontSize.getValue());
        shadowOf(r).clickMenuItem(5);
        System.out.println("SMOKE bookmarks=" + shadowOf(r).getNextStartedActivity());
        shadowOf(r).clickMenuItem(6);
        System.out.println("SMOKE info=" + shadowOf(r).getNextStartedActivity());
        shadowOf(r).clickMenuItem(7);
        System.out.println("SMOKE prefs=" + shadowOf(r).getNextStartedForResult().intent);
        app.getTextView().setSelection("hello");
        app.runAction("selectionPanel"); idle();
        System.out.println("SMOKE selection shown=" + ShadowDialog.getLatestDialog().isShowing());
        Intent info = new Intent(RuntimeEnvironment.getApplication(), org.geometerplus.android.fbreader.library.BookInfoActivity.class);
        org.geometerplus.android.fbreader.api.FBReaderIntents.putBookExtra(info, app.getCurrentBook());
        org.geometerplus.android.fbreader.library.BookInfoActivity bi = Robolectric.buildActivity(org.geometerplus.android.fbreader.library.BookInfoActivity.class, info).setup().get();
        Robolectric.buildActivity(BookmarksActivity.class, new Intent()).setup();
        Robolectric.buildActivity(org.geometerplus.android.fbreader.preferences.PreferenceActivity.class).setup();
        System.out.println("SMOKE done");
    }
}
