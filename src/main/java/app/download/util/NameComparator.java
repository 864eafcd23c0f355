package app.download.util;

import com.ebooks.reader.data.db.LocalFile;

import java.util.Comparator;

// Sorts by title; null titles come first.
public class NameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both elements must be LocalFile instances or the casts throw. The final return is reached
        // only for a non-null s1 and a null s2.
        String s1 = ((LocalFile) o1).title;
        String s2 = ((LocalFile) o2).title;
        if (s1 != null) {
            String str = s2;
            if (str != null) {
                return s1.compareTo(str);
            }
        }
        if (s1 == null) {
            if (s2 != null) {
                return -1;
            }
        }
        if (s1 == null) {
            if (s2 == null) {
                return 0;
            }
        }
        return 1;
    }
}
