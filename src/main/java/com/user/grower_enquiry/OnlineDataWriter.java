package com.user.grower_enquiry;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class OnlineDataWriter {

	private OnlineData onlineData;

	public OnlineDataWriter(OnlineData onlineData) {

		this.onlineData = onlineData;

	}

	// We want to serialize out an instance of our class.  We do that with on ObjectOutputStream.
	// We will be writing to a file stored on the external storage.
	// Returns "TRUE" on success, otherwise the exception message.

	public String writeData() {

		ObjectOutputStream oos = null;
		FileOutputStream fout = null;
		String result = "FALSE";
		try {

			File path = Environment.getExternalStorageDirectory();
			File file = new File(path, "Android/data/data/vibrant/Vill_Parle.dll");
			File dir = new File(path, "Android/data/data/vibrant");
			if (!(dir.exists())) {
				dir.mkdirs();
			}
			file.createNewFile();
			file.setWritable(true);
			fout = new FileOutputStream(file);
			oos = new ObjectOutputStream(fout);
			oos.writeObject(onlineData);
			file.setReadOnly();
			result = "TRUE";
		} catch (Exception ex) {
			Log.e("Exception", String.valueOf(ex.getMessage()));
			result = ex.getMessage();
		} finally {
			if (fout != null) {
				try {
					if (oos != null) {
						oos.close();
					}
					fout.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}

		return result;
	}
}
