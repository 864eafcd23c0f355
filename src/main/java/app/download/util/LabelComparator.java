package app.download.util;

import com.ebooks.reader.data.db.SavedBook;

import java.util.Comparator;

// Sorts by title; null titles come first.
public class LabelComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        String s1 = ((SavedBook) o1).title;
        String s2 = ((SavedBook) o2).title;
        if (s1 != null && s2 != null) {
            // String.compareTo is case-sensitive, so "Zebra" sorts before "apple". Two null titles
            // compare equal.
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
