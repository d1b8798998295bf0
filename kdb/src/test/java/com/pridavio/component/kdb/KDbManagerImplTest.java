/*
 * Runs KDbManagerImpl against a real SQLite file under Robolectric. setUp saves Ann alone and Bob
 * and Cid through saveAll, and the assertions expect ids 1 to 3, that is, an empty test.db at the
 * start of each test. names() turns results into "name:age" strings so that order and contents are
 * checked together. Each test covers one group of methods, tracing row state step by step.
 */
package com.pridavio.component.kdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;

import com.pridavio.component.kdb.core.BaseEntity;
import com.pridavio.component.kdb.entity.Book;
import com.pridavio.component.kdb.entity.User;
import com.pridavio.component.kdb.entity.mapper.UserMapper;
import com.pridavio.component.kdb.entity.value.set.UserValueSet;
import com.pridavio.component.kdb.error.DBException;
import com.pridavio.component.kdb.interfaces.IDAO;
import com.pridavio.component.kdb.manager.KDbManager;
import com.pridavio.component.kdb.manager.KDbManagerImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KDbManagerImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private KDbManagerImpl<User> db;
    private User ann;
    private User bob;
    private User cid;

    @Before
    public void setUp() throws DBException {
        // Version 1 with no listener, so opening the file never runs an upgrade.
        db = new KDbManagerImpl<>(context, new KDbManager.DAOConfig("test.db", 1));
        ann = new User("Ann", 20);
        // Only Ann gets height and vip, so Bob and Cid read back a null height and a false vip.
        ann.height = 1.7;
        ann.vip = true;
        bob = new User("Bob", 30);
        cid = new User("Cid", 40);
        db.save(ann);
        db.saveAll(Arrays.asList(bob, cid));
    }

    private List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User user : users) {
            names.add(user.userName + ":" + user.age);
        }
        return names;
    }

    @Test
    public void saveSetsIdsAndReadsBackEveryColumn() throws DBException {
        // Ids follow insertion order, across save and saveAll.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(ann.getIncrementId(), bob.getIncrementId(), cid.getIncrementId()));
        List<User> all = db.findAll(User.class);
        assertEquals(Arrays.asList("Ann:20", "Bob:30", "Cid:40"), names(all));
        User first = all.get(0);
        assertEquals(Integer.valueOf(1), first.getIncrementId());
        assertEquals(1.7, first.height, 0);
        assertTrue(first.vip);
        // A NULL height leaves the Double null, while vip was written as 0 and reads back false.
        assertNull(all.get(1).height);
        assertFalse(all.get(1).vip);
        assertEquals(3, db.getCount(User.class));
    }

    @Test
    public void findsByWhereAndByMapper() throws DBException {
        assertEquals(Arrays.asList("Bob:30", "Cid:40"), names(db.find(User.class, "age > 20")));
        assertEquals("Bob", db.findFirst(User.class, "age > 20").userName);
        // greaterAge(10).orderByAgeDesc().limit(2) keeps the two oldest users, highest age first.
        assertEquals(Arrays.asList("Cid:40", "Bob:30"),
                names(db.find(User.class, UserMapper.create().greaterAge(10).orderByAgeDesc().limit(2))));
        // a mapper with no condition gives text that begins with ORDER BY
        assertEquals("Cid", db.findFirst(User.class, UserMapper.create().orderByAgeDesc()).userName);
        // equalPrimaryKey(1) writes "_id = 1", which matches Ann's rowid.
        assertEquals("Ann", db.findFirst(User.class, UserMapper.create().equalPrimaryKey(1)).userName);
        // The doubled apostrophe keeps the SQL valid; with no match findFirst returns null.
        assertNull(db.findFirst(User.class, UserMapper.create().equalUserName("O'Brien")));
    }

    @Test
    public void updatesEveryWay() throws DBException {
        ann.age = 21;
        db.update(ann);
        bob.age = 31;
        db.update(bob, "user_name = 'Bob'");
        cid.age = 41;
        db.update(cid, UserMapper.create().equalUserName("Cid"));
        assertEquals(Arrays.asList("Ann:21", "Bob:31", "Cid:41"), names(db.findAll(User.class)));

        // only the named column is set from the entity, on the rows where the other column equals the value
        User edit = new User("Zed", 50);
        // This sets age to edit's 50 where user_name = 'Ann'; the next call sets user_name to
        // "Zed" where age = 31, which is Bob.
        db.update(edit, "age", "user_name", "Ann");
        db.update(edit, "user_name", "age", 31);
        assertEquals(Arrays.asList("Ann:50", "Zed:31", "Cid:41"), names(db.findAll(User.class)));

        // The state is now Ann:50, Zed:31, Cid:41, so "age > 40" matches Ann and Cid; next Zed's
        // age becomes 2.
        assertEquals(2, db.update(User.class, "age > 40", UserValueSet.create().setAge(1).builder()));
        assertEquals(1, db.update(User.class, UserMapper.create().equalUserName("Zed"), UserValueSet.create().setAge(2).builder()));
        // A null clause matches all three rows; edit only picks the table.
        assertEquals(3, db.update(edit, (String) null, UserValueSet.create().setVip(true).builder()));
        // The ages are now 1, 2 and 1, so ORDER BY age DESC LIMIT 1 picks Zed, whose age becomes
        // 3.
        assertEquals(1, db.update(edit, UserMapper.create().orderByAgeDesc().limit(1), UserValueSet.create().setAge(3).builder()));
        assertEquals(Arrays.asList("Ann:1", "Zed:3", "Cid:1"), names(db.findAll(User.class)));
        assertEquals(3, db.find(User.class, UserMapper.create().equalVip(true)).size());
    }

    @Test
    public void updateOrSaveUpdatesMatchesElseSaves() throws DBException {
        // Bob's row matches and is updated to 33, so no new row is saved.
        db.updateOrSave(new User("Bob", 33), "user_name = 'Bob'");
        User dan = new User("Dan", 50);
        db.updateOrSave(dan, UserMapper.create().equalUserName("Dan"));
        // No row matches Dan, so Dan is saved and gets the next rowid, 4.
        assertEquals(Integer.valueOf(4), dan.getIncrementId());
        assertEquals(Arrays.asList("Ann:20", "Bob:33", "Cid:40", "Dan:50"), names(db.findAll(User.class)));
    }

    @Test
    public void deletesEveryWay() throws DBException {
        User dan = new User("Dan", 50);
        User eve = new User("Eve", 60);
        db.saveAll(Arrays.asList(dan, eve));
        db.delete(ann);
        db.delete(new User[]{bob, cid});
        assertEquals(Arrays.asList("Dan:50", "Eve:60"), names(db.findAll(User.class)));
        db.delete(User.class, "age = 50");
        assertEquals(Arrays.asList("Eve:60"), names(db.findAll(User.class)));
        db.save(new User("Fay", 70));
        // Fay, aged 70, is the oldest user, so only her row is deleted.
        db.delete(User.class, UserMapper.create().orderByAgeDesc().limit(1));
        assertEquals(Arrays.asList("Eve:60"), names(db.findAll(User.class)));
        db.deleteAll(User.class);
        assertEquals(0, db.getCount(User.class));
    }

    @Test
    public void mapsTableNameUniqueAndNotNull() throws DBException {
        // Uses the same test.db file, and saving the Book creates its own table.
        KDbManagerImpl<Book> books = new KDbManagerImpl<>(context, new KDbManager.DAOConfig("test.db", 1));
        Book book = new Book();
        book.title = "Dune";
        books.save(book);
        assertTrue(books.isTableExist("t_book"));
        assertFalse(books.isTableExist("Book"));
        // A second insert with the same title breaks UNIQUE; SQLiteConstraintException is
        // unchecked and is not wrapped in DBException.
        assertThrows(SQLiteConstraintException.class, () -> books.save(book));
        // user_name has no nullable setting, so it is NOT NULL and a null name is refused.
        assertThrows(SQLiteConstraintException.class, () -> db.save(new User(null, 1)));
    }

    @Test
    public void upgradeCallsListener() throws DBException {
        // Closing lets a new helper with version 2 reopen the file and run onUpgrade from version
        // 1.
        db.closeDb();
        List<Object> calls = new ArrayList<>();
        KDbManager.DAOConfig config = new KDbManager.DAOConfig("test.db", 2);
        config.setIdbListener((IDAO<User> dao, int oldVersion, int newVersion) -> {
            calls.addAll(Arrays.asList(dao, oldVersion, newVersion));
            try {
                dao.deleteAll(User.class);
            } catch (DBException e) {
                throw new AssertionError(e);
            }
        });
        KDbManagerImpl<User> upgraded = new KDbManagerImpl<>(context, config);
        // getCount opens the database, which runs the listener inside onUpgrade; its deleteAll
        // removes all three users before the count runs.
        assertEquals(0, upgraded.getCount(User.class));
        assertEquals(Arrays.asList(upgraded, 1, 2), calls);
        assertSame(config, upgraded.getDAOConfig());
    }

    @Test
    public void databaseFiles() throws DBException {
        String path = db.getDatabaseFullName("test.db");
        assertEquals(context.getDatabasePath("test.db").getAbsolutePath(), path);
        assertTrue(db.isDatabaseExists("test.db"));
        assertTrue(db.getDatabase().isOpen());
        // dropDb closes and then deletes the file.
        db.dropDb();
        assertFalse(new File(path).exists());
        assertFalse(db.isDatabaseExists("test.db"));

        KDbManagerImpl<User> other = new KDbManagerImpl<>(context, new KDbManager.DAOConfig("other.db", 1));
        // getDatabase creates other.db, and closeDb releases it before the delete.
        other.getDatabase();
        other.closeDb();
        assertTrue(other.deleteDatabase("other.db"));
        assertFalse(other.isDatabaseExists("other.db"));
    }

    @Test
    public void idBelowOneIsRefused() {
        BaseEntity user = new User();
        // The test expects setIncrementId to reject 0 with DBException.
        assertThrows(DBException.class, () -> user.setIncrementId(0));
    }
}
