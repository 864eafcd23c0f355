/*
 * Sort keys for saved books, each carrying the greenDAO property it sorts on: download date, last
 * read, title or author. VALUES caches values() once, because values() returns a fresh copy on
 * each call.
 */
package app.sort;

import com.torrirel.download.free.ebooks.SavedBookDao;

import org.greenrobot.greendao.Property;

public enum SavedBookSortField 
{
	DOWNLOAD_DATE(SavedBookDao.Properties.DownloadDate),
	LAST_READ(SavedBookDao.Properties.LastReadDate),
	TITLE(SavedBookDao.Properties.Title),
	AUTHOR(SavedBookDao.Properties.Author);

	public static final SavedBookSortField[] VALUES = SavedBookSortField.values();

	public Property property;

	SavedBookSortField(Property property)
	{
		this.property = property;
	}

}
