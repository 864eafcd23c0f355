package app.download.util;

import app.model.Bookmark;

import java.util.Comparator;

// Sorts by name; null names come first.
public class NameComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both elements must be Bookmark instances or the casts throw. The final return is reached
        // only for a non-null s1 and a null s2.
        String s1 = ((Bookmark) o1).name;
        String s2 = ((Bookmark) o2).name;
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
