package app.actions;

import android.view.View;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public class FontSizeLongClickListener implements View.OnLongClickListener {

    public final NavigationPanel p;

    public FontSizeLongClickListener(final NavigationPanel p) {
        this.p = p;
    }

    /**
     * Shows the localized font size label as a short toast; returning true consumes the long
     * click.
     */
    @Override
    public boolean onLongClick(View v) {
        Toast.makeText(p.readerRef.get(), ZLResource.resource("menu").getResource("font_size").getValue(), Toast.LENGTH_SHORT).show();
        return true;
    }
}
