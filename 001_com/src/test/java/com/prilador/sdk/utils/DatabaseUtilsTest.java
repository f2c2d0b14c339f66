package com.prilador.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.prilador.sdk.DeviceInfo;
import com.prilador.sdk.LocalAdServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        LocalAdServer.resetStatics();
    }

    private static Record record(String url, int rpt) {
        Record record = new Record();
        record.setUrl(url);
        record.setPkgName("com.x");
        // Success URLs are joined by "@@" with a trailing separator. string2List returns the two
        // URLs without an empty last entry.
        record.setDownsucc("http://d1@@http://d2@@");
        record.setRpt(rpt);
        return record;
    }

    @Test
    public void aDownloadIsRecordedOncePerUrlAndKeepsItsFile() {
        long id = DatabaseUtils.insertRecord(app, record("http://a/app.apk", 0));
        Record again = record("http://a/app.apk", 1);
        again.setAppname("App");
        // The same URL returns the existing id, and the repeat's appname and rpt are stored on
        // that row.
        assertEquals(id, DatabaseUtils.insertRecord(app, again));
        assertNotEquals(id, DatabaseUtils.insertRecord(app, record("http://b/app.apk", 0)));

        Record updated = new Record();
        updated.setFilePath("/sd/app.apk");
        // Only the file path is set; the other columns keep their values.
        DatabaseUtils.updateRecord(app, updated, id);

        Record stored = DatabaseUtils.getRecordById(app, id);
        assertEquals("http://a/app.apk", stored.getUrl());
        assertEquals("com.x", stored.getPkgName());
        assertEquals("/sd/app.apk", stored.getFilePath());
        assertEquals("App", stored.getAppname());
        assertEquals(1, stored.getRpt());
        assertEquals("[http://d1, http://d2]", Utils.string2List(stored.getDownsucc()).toString());
    }

    @Test
    public void reportsSkipRecordsRetriedTooOftenAndRecentOnesAreToday() {
        long first = DatabaseUtils.insertRecord(app, record("http://a/1.apk", 1));
        long second = DatabaseUtils.insertRecord(app, record("http://a/2.apk", 1));
        DatabaseUtils.insertRecord(app, record("http://a/3.apk", 0));
        Record old = record("http://a/4.apk", 1);
        // Dated yesterday, so it is not among today's records.
        old.setDayofyear(DeviceInfo.getToday() - 1);
        long fourth = DatabaseUtils.insertRecord(app, old);

        // Among rpt 1 records, taskid 2 is still reported and 3 is not, and the untouched fourth
        // is reported too. The record with rpt 0 is not reported.
        DatabaseUtils.updateTaskid(app, first, 2);
        DatabaseUtils.updateTaskid(app, second, 3);
        assertEquals("[" + first + ", " + fourth + "]", ids(DatabaseUtils.getRptRecord(app)));
        // Recent means dated today, which is three of the four.
        assertEquals(3, DatabaseUtils.getRecentRecords(app).size());

        ArrayList<Long> moved = new ArrayList<>();
        moved.add(fourth);
        // Moves the listed records to today.
        DatabaseUtils.updateDayOfYear(app, moved);
        assertEquals(4, DatabaseUtils.getRecentRecords(app).size());
    }

    private static String ids(ArrayList<Record> records) {
        ArrayList<Long> ids = new ArrayList<>();
        for (Record r : records)
            ids.add(r.getId());
        return ids.toString();
    }
}
