/*
 * Reads and writes OnlineData with Java serialization under the external storage folder
 * Android/data/data/vibrant. readData loads Vill_Parle.dll, accepting only OnlineData, ArrayList
 * and String classes from the stream, and keeps the result in onlineData. writeLicense serializes
 * that same field to InfoCareTab_License.ictp. The field is the only state the two share, so
 * writeLicense writes whatever readData last loaded, or null before any load.
 */
package com.user.grower_enquiry;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

@SuppressWarnings("ALL")
public class OnlineDataReader {

    private OnlineData onlineData;

    /**
     * Returns the loaded OnlineData, the earlier value of onlineData when the file does not exist,
     * and null on any exception. The folder is created if missing before the file is checked.
     */
    @SuppressWarnings({"ResultOfMethodCallIgnored", "UnusedAssignment"})
    public OnlineData readData() {
        boolean stateEXT = false;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        boolean stateEXT1 = false;
        try {
            stateEXT = false;
            stateEXT1 = false;
            File file = null;
            File file1 = null;
            File rootFolder = null;
            File rootFolder1 = null;

            file = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/data/vibrant/Vill_Parle.dll");
            rootFolder = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/data/vibrant");
            if (!rootFolder.exists())
                rootFolder.mkdirs();
            stateEXT = file.exists();
            if (stateEXT) {
                file1 = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/data/vibrant/Vill_Parle.dll");
                rootFolder1 = new File(Environment.getExternalStorageDirectory(),
                        "Android/data/data/vibrant");
                if (!rootFolder1.exists())
                    rootFolder1.mkdirs();
                stateEXT1 = file1.exists();
                if (stateEXT1) {
                    fileInputStream = new FileInputStream(file1);
                    // resolveClass runs for each class description in the stream before that class
                    // is loaded, so any class name outside these three raises
                    // InvalidClassException and readData returns null.
                    objectInputStream = new ObjectInputStream(fileInputStream) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc)
                                throws IOException, ClassNotFoundException {
                            String name = desc.getName();
                            if (!name.equals(OnlineData.class.getName())
                                    && !name.equals(ArrayList.class.getName())
                                    && !name.equals(String.class.getName())) {
                                throw new InvalidClassException(name, "Unexpected serialized class");
                            }
                            return super.resolveClass(desc);
                        }
                    };
                    // The cast throws ClassCastException when the top-level object is an ArrayList
                    // or String, which also ends in null.
                    onlineData = (OnlineData) objectInputStream.readObject();
                }
            }

        } catch (Exception e) {
            Log.e("Exception", String.valueOf(e.getMessage()));
            return null;
        } finally {
            // Both streams are closed, the file's also when the ObjectInputStream failed to open.
            if (fileInputStream != null) {
                try {
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return onlineData;
    }

    /**
     * Returns "TRUE" after writing onlineData, or the exception's message on failure. The folder
     * is created first, and the file is created and marked read-only before the stream opens it
     * for writing.
     */
    public String writeLicense() {
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        String returnStatus = "";
        try {
            File file = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/data/vibrant/InfoCareTab_License.ictp");

            File rootFolder = new File(Environment.getExternalStorageDirectory(),
                    "Android/data/data/vibrant");
            if (!rootFolder.exists())
                rootFolder.mkdirs();
            file.createNewFile();
            file.setReadOnly();
            fileOutputStream = new FileOutputStream(file);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(onlineData);
            returnStatus = "TRUE";
        } catch (Exception e) {
            Log.e("Exception", e.getMessage());
            returnStatus = e.getMessage();
        } finally {
            // Both streams are closed once the object stream was opened; closing it also flushes
            // what writeObject buffered.
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                    fileOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return returnStatus;
    }
}
