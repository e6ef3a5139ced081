/*
 * Round-trips OnlineData's four lists through OnlineDataWriter and OnlineDataReader on
 * Robolectric's external storage. It then checks that writeLicense writes the data to the license
 * file, which is read back with Java serialization. A second test expects readData to return null
 * when the file is missing and when the file holds an object of another type.
 */
package com.user.grower_enquiry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The offline village and loan lists saved to and read from external storage. */
@RunWith(RobolectricTestRunner.class)
public class OnlineDataTest {
    /**
     * Folder under the external storage root where both the reader and the license file are
     * expected.
     */
    private static final String FOLDER = "Android/data/data/vibrant";

    private static ArrayList<String> list(String... values) {
        return new ArrayList<String>(Arrays.asList(values));
    }

    @Test
    public void savedListsAreReadBackAndWrittenToTheLicenseFile() throws Exception {
        OnlineData data = new OnlineData();
        data.setVillName(list("रामपुर", "सकौती"));
        data.setVillCode(list("1001", "1002"));
        data.setLoanName(list("खाद"));
        data.setLoanCode(list("7"));
        // writeData reports success as the string "TRUE".
        assertEquals("TRUE", new OnlineDataWriter(data).writeData());

        OnlineDataReader reader = new OnlineDataReader();
        OnlineData read = reader.readData();
        assertEquals(data.getVillName(), read.getVillName());
        assertEquals(data.getVillCode(), read.getVillCode());
        assertEquals(data.getLoanName(), read.getLoanName());
        assertEquals(data.getLoanCode(), read.getLoanCode());

        assertEquals("TRUE", reader.writeLicense());
        // The license file is read as one serialized OnlineData. Matching villCode shows it came
        // from the same data.
        File license = new File(Environment.getExternalStorageDirectory(), FOLDER + "/InfoCareTab_License.ictp");
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(license));
        assertEquals(data.getVillCode(), ((OnlineData) in.readObject()).getVillCode());
        in.close();
    }

    @Test
    public void missingFileOrAnotherRootReadsAsNull() throws Exception {
        // Nothing has been written to this test's storage yet, so the file is absent.
        assertNull(new OnlineDataReader().readData());

        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER);
        folder.mkdirs();
        // Writes a plain ArrayList instead of an OnlineData under the file name Vill_Parle.dll.
        // The reader returns null rather than throwing.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(folder, "Vill_Parle.dll")));
        out.writeObject(list("1001"));
        out.close();
        assertNull(new OnlineDataReader().readData());
    }
}
