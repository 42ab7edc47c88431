/*
 * Robolectric tests of DbUtil, the object-to-SQLite mapper, run against a fresh in-memory database
 * in each test. Note and Tag are the mapped models: Note has a table name from @Table, an Integer
 * key that DbUtil fills in, and fields that must not be stored. Tag has a String key set by the
 * caller. The tests save rows, read them back by key, by where-clause, through raw SQL and as
 * whole lists, and check that updates, deletes and repeated saves touch only the rows they should.
 */
package com.sytevio.utils.datastorage.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.sytevio.BaseInit;
import com.sytevio.utils.annotation.sqlite.Id;
import com.sytevio.utils.annotation.sqlite.Table;
import com.sytevio.utils.annotation.sqlite.Transient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DbUtilTest {

	@Table(name = "note_data")
	public static class Note {
		@Id
		private Integer gId;
		private String title;
		private Integer readed;
		@Transient
		private String draft;
		private List<String> tags; // not a column type, never stored
	}

	/** No @Table: the table name comes from the class name. */
	public static class Tag {
		/**
		 * The key is a String that the test sets itself, so saving twice with the same key targets
		 * the same row.
		 */
		@Id
		private String key;
		private String name;
	}

	private DbUtil dbUtil;

	@Before
	public void setUp() {
		BaseInit.getInstance().init(RuntimeEnvironment.getApplication(), "test", true);
		// SQLiteDatabase.create(null) opens a new in-memory database for each test, so no rows or
		// key counters carry over from another test.
		dbUtil = new DbUtil(SQLiteDatabase.create(null));
	}

	/**
	 * Builds an unsaved Note with a null gId and a non-null draft, so a test can show that draft
	 * never reaches the table.
	 */
	private static Note note(String title, int readed) {
		Note n = new Note();
		n.title = title;
		n.readed = readed;
		n.draft = "not saved";
		return n;
	}

	@Test
	public void saveWritesBackKeyAndSkipsTransient() {
		Note a = note("a", 1);
		Note b = note("b", 0);
		// saveAll is expected to write each generated key back into its object in list order: a
		// gets 1 and b gets 2.
		dbUtil.saveAll(Arrays.asList(a, b));
		assertEquals(Integer.valueOf(1), a.gId);
		assertEquals(Integer.valueOf(2), b.gId);

		Note found = dbUtil.findById(2, Note.class);
		assertEquals("b", found.title);
		// The draft of b was "not saved" before the save, so a null here shows the @Transient
		// field had no column.
		assertNull(found.draft);
		// findDbModelBySQL reads a raw query row by column name, so this checks the stored column
		// without going through the mapping to Note.
		assertEquals("b", dbUtil.findDbModelBySQL("SELECT title FROM note_data WHERE gId = 2").getString("title"));
	}

	@Test
	public void findUpdateAndDeleteByWhere() {
		dbUtil.save(note("a", 1));
		dbUtil.save(note("b", 1));
		dbUtil.save(note("c", 0));
		// Where-clauses are bare SQL conditions with no WHERE keyword. Here rows a and b match and
		// c does not.
		assertEquals(2, dbUtil.findAllByWhere(Note.class, "readed = 1").size());

		Note b = dbUtil.findByWhere(Note.class, "title = 'b'");
		b.title = "b2";
		b.readed = null; // null fields are left as they are
		dbUtil.update(b);
		Note b2 = dbUtil.findById(b.gId, Note.class);
		assertEquals("b2", b2.title);
		assertEquals(Integer.valueOf(1), b2.readed);

		// The set clause comes before the where-clause. Setting a to 0 leaves only b2 at 1, since
		// c was already 0.
		dbUtil.updateWhere(Note.class, "readed = 0", "title = 'a'");
		assertEquals(1, dbUtil.findAllByWhere(Note.class, "readed = 1").size());

		// This removes a and c, leaving b2, and deleteById then empties the table.
		dbUtil.deleteByWhere(Note.class, "readed = 0");
		List<Note> left = dbUtil.findAll(Note.class);
		assertEquals(1, left.size());
		dbUtil.deleteById(Note.class, left.get(0).gId);
		assertEquals(0, dbUtil.findAll(Note.class).size());
	}

	@Test
	public void saveReplacesRowWithSameStringKey() {
		Tag t = new Tag();
		t.key = "k1";
		t.name = "old";
		// The second save uses the same key "k1", so it is expected to replace the row rather than
		// add one, leaving a single row that holds "new".
		dbUtil.save(t);
		t.name = "new";
		dbUtil.save(t);

		List<Tag> all = dbUtil.findAll(Tag.class);
		assertEquals(1, all.size());
		assertEquals("new", all.get(0).name);
	}
}
