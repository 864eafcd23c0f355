package tmpshell;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PicassoProbeTest {
    static Target keep;
    @Test
    public void probe() throws Exception {
        File cover = File.createTempFile("cover", ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PROBE size " + cover.length() + " " + cover.toURI());
        final String[] res = {null};
        keep = new Target() {
            public void onBitmapLoaded(Bitmap b, Picasso.LoadedFrom f) { res[0] = "loaded " + f; }
            public void onBitmapFailed(Exception e, Drawable d) { res[0] = "failed " + e; }
            public void onPrepareLoad(Drawable d) { System.out.println("PROBE prepare"); }
        };
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Picasso.get().setLoggingEnabled(true);
        Picasso.get().load(cover.toURI().toString()).into(keep);
        for (int i = 0; i < 100 && res[0] == null; i++) {
            Thread.sleep(50);
            for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
                shadowOf(l).idleFor(java.time.Duration.ofMillis(100));
            }
        }
        System.out.println("PROBE result " + res[0]);
        for (Looper l : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            System.out.println("PROBE looper " + l.getThread().getName() + " idle=" + shadowOf(l).isIdle() + " next=" + shadowOf(l).getNextScheduledTaskTime() + " now=" + android.os.SystemClock.uptimeMillis());
        }
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (false) {
                System.out.println("PROBE thread " + e.getKey().getName());
                for (StackTraceElement el : e.getValue()) System.out.println("PROBE   " + el);
            }
        }
    }
}
