package app.download.util;

import com.ebooks.reader.data.db.SavedBook;

import java.util.Comparator;

// Sorts by author; null authors come first.
public class SavedBookAuthorComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // String.compareTo is case-sensitive, so "Zebra" sorts before "apple". Two null authors
        // compare equal.
        String s1 = ((SavedBook) o1).author;
        String s2 = ((SavedBook) o2).author;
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
