package com.apptimize;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventsScratchTest {
    @Test
    public void probe() {
        android.content.Context c = RuntimeEnvironment.getApplication();
        System.out.println("PATH=" + c.getDatabasePath(""));
        try { SQLiteDatabase db = c.openOrCreateDatabase("", 0, null); System.out.println("opened " + db.getPath());
          try { db.execSQL(""); System.out.println("exec ok"); } catch (Throwable t) { System.out.println("exec: " + t); }
          try { Cursor cu = db.rawQuery("", new String[]{}); System.out.println("raw ok " + cu.getCount()); } catch (Throwable t) { System.out.println("raw: " + t); }
          ContentValues v = new ContentValues(); v.put("", "x");
          try { System.out.println("ins " + db.insert("", null, v)); } catch (Throwable t) { System.out.println("ins: " + t); }
        } catch (Throwable t) { System.out.println("open: " + t); }
    }
}
