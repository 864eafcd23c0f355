package app.download.util;

import com.ebooks.reader.data.db.Bookmark;

import java.util.Comparator;

// Sorts by title; null titles come first.
public class TitleComparator2 implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both elements must be Bookmark instances or the casts throw. Two null titles compare
        // equal.
        String s1 = ((Bookmark) o1).title;
        String s2 = ((Bookmark) o2).title;
        if (s1 != null && s2 != null) {
            return s1.compareTo(s2);
        }
        if (s1 == null && s2 != null) {
            return -1;
        }
        if (s1 == null || s2 != null) {
            return 0;
        }
        return 1;
    }
}
