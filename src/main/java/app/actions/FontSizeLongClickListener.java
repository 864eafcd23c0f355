/*
 * On long press, shows a short toast with the localized "font_size" menu label, using the panel's
 * activity as context; returning true consumes the long click.
 */
package app.actions;

import android.view.View;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public class FontSizeLongClickListener implements View.OnLongClickListener {

    public final NavigationPanel panel;

    public FontSizeLongClickListener(final NavigationPanel panel) {
        this.panel = panel;
    }

    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(panel.readerRef.get(), ZLResource.resource("menu").getResource("font_size").getValue(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
