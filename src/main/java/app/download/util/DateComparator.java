/*
 * Orders audio books newest download first, because the right-hand date is compared against the
 * left-hand one.
 */
package app.download.util;

import com.ebooks.reader.data.db.AudioBook;

import java.util.Comparator;

public class DateComparator implements Comparator<AudioBook>
{
	@Override
	public int compare(AudioBook lhs, AudioBook rhs) 
	{
		if(lhs.downloadDate != null && rhs.downloadDate != null)
			return rhs.downloadDate.compareTo(lhs.downloadDate);

		// Unlike the title and author comparators, null dates go last: null against a date gives
		// 1, and two nulls give 0.
		return lhs.downloadDate == null && rhs.downloadDate != null ? 1:lhs.downloadDate != null && rhs.downloadDate == null ? -1 : 0;
	}
}
