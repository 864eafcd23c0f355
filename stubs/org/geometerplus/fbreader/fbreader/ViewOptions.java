// Stand-in for the FBReader engine's view options: colour profile and font size.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.options.ZLStringOption;

public class ViewOptions {
    public final ZLStringOption ColorProfileName = new ZLStringOption("defaultLight");
    public final ZLIntegerRangeOption FontSize = new ZLIntegerRangeOption(8, 48, 18);
}
