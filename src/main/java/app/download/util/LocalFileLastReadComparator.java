/*
 * Orders LocalFile records by lastReadDate for sorting; comparing any other element type throws
 * ClassCastException at the casts.
 */
package app.download.util;

import com.ebooks.reader.data.db.LocalFile;

import java.util.Comparator;
import java.util.Date;

// Sorts most recently read first; null dates come last.
public class LocalFileLastReadComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Date d1 = ((LocalFile) o1).lastReadDate;
        Date d2 = ((LocalFile) o2).lastReadDate;
        if (d1 != null && d2 != null) {
            // The arguments are swapped so the later Date sorts first, reversing Date's ascending
            // order.
            return d2.compareTo(d1);
        }
        if (d1 == null && d2 != null) {
            return 1;
        }
        if (d1 == null || d2 != null) {
            return 0;
        }
        return -1;
    }
}
