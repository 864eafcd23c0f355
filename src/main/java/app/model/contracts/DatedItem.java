/*
 * An item with a download date that can be compared with others.
 */
package app.model.contracts;

import java.util.Date;

public interface DatedItem extends Comparable<DatedItem> 
{
	Date getDownloadDate();
}
