/*
 * Checks that DebugFileDump writes only from a cloned instance. Output on a new object leaves
 * external storage without a dump file, while output on its clone creates exactly one file holding
 * the text unchanged.
 */
package net.telveno.debug;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DebugFileDumpTest {

    private static File[] dumps() {
        // Matches names made of ICABZ-, a dotted two-two-four digit date, a dotted three-part time
        // and .dbg.info.txt. listFiles yields null for a missing directory, so an empty array is
        // returned instead.
        File[] files = Environment.getExternalStorageDirectory().listFiles(
                (dir, name) -> name.matches("ICABZ-\\d\\d\\.\\d\\d\\.\\d{4}-\\d+\\.\\d+\\.\\d+\\.dbg\\.info\\.txt"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void aCloneWritesTheDumpToExternalStorageAndTheOriginalWritesNothing() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        new DebugFileDump().output("not written");
        assertEquals(0, dumps().length);

        new DebugFileDump().clone().output("crash at 10:02");
        File[] dumps = dumps();
        assertEquals(1, dumps.length);
        assertEquals("crash at 10:02", new String(Files.readAllBytes(dumps[0].toPath())));
    }
}
