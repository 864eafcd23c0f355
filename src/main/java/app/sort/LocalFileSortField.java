/*
 * Sort keys for local files, each holding the greenDAO property of the column it orders by. VALUES
 * caches values() so callers avoid a new array on each call.
 */
package app.sort;

import com.torrirel.download.free.ebooks.LocalFileDao;

import org.greenrobot.greendao.Property;

public enum LocalFileSortField 
{
	LAST_READ(LocalFileDao.Properties.LastReadDate),
	TITLE(LocalFileDao.Properties.Title),
	AUTHOR(LocalFileDao.Properties.Author);

	public static final LocalFileSortField[] VALUES = LocalFileSortField.values();

	public Property property;

	LocalFileSortField(Property property)
	{
		this.property = property;
	}

}
