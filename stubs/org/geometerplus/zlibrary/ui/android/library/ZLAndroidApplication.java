// Stand-in for the FBReader engine's application class: a plain Application.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;

public class ZLAndroidApplication extends Application {
}
