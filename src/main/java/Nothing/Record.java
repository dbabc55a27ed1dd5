/*
 * Plain data holder: an index, text fields and a Vector of entries.
 */
package Nothing;

import java.util.Vector;

public final class Record {

	public int index;

	public String name;

	public String title;

	public String author;

	public String link;

	public String summary;

	public Vector entries;
}
