/*
 * Shows one grower's bank details. onCreate shows a progress dialog, reads six request values from
 * the "bundle" extra and starts WSTask. WSTask makes a SOAP call off the main thread and leaves
 * whatever text comes back in message: the result, a fault text or an exception message. On the UI
 * thread, XmlParser reads that text as an XML dataset into five fields of the activity, and
 * showSummary copies them into the text views. Whether V_Name was found decides between the
 * summary and a "No Data Found." dialog.
 */
package com.user.grower_enquiry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The grower's bank details (बैंक विवरण): name and code, village, bank and account number.
 */
public class GrowerAccountDetail extends AppCompatActivity {
	private ProgressDialog myPd_ring;
	/**
	 * Also names the reply property, method + "Result".
	 */
	private static final String method = "getGrowerDetailsEnquiry";
	private static final String SOAP_ACTION = "http://tempuri.org/getGrowerDetailsEnquiry";
	/**
	 * Copied from the intent bundle and sent as request properties. vcode is also shown after the
	 * village name.
	 */
	private String year, vcode, gCode, mSoCode, mAccCode, unit;
	private String message;
	private WSTask wsTask;
	/**
	 * Written by XmlParser. A tag absent from the reply leaves its field null.
	 */
	private String gName, g_Code, vName, bank, account;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grower_account_detail);

		myPd_ring = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.icon);
		// Cancelable, so the user can close it early. onPostExecute dismisses it in every case.
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

		// The caller must supply a "bundle" extra. Without it, the getString calls fail on a null
		// bundle.
		Bundle bundle = getIntent().getBundleExtra("bundle");
		year = bundle.getString("year");
		vcode = bundle.getString("vill");
		gCode = bundle.getString("grower");
		mSoCode = bundle.getString("soccode");
		mAccCode = bundle.getString("accno");
		unit = bundle.getString("unit");

		// Kept in a field so onDestroy can cancel it.
		wsTask = new WSTask();
		wsTask.execute();

		BootstrapButton btnOk = (BootstrapButton) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Pressing Ok also finishes the activity, so every error message ends this screen.
	 */
	public void showDialog2(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						finish();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	private class WSTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				SoapObject request = new SoapObject("http://tempuri.org/", method);
				request.addProperty("villcode", vcode);
				request.addProperty("growcode", gCode);
				request.addProperty("year", year);
				request.addProperty("soccode", mSoCode);
				request.addProperty("accno", mAccCode);
				request.addProperty("unit", unit);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://api.enquiry-service.example/sugaruser.asmx", 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);

				// When the service faults, its fault text replaces the result. That text is later
				// fed to the XML parser.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				} else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result.getPropertyAsString(method + "Result");
				}
			} catch (Exception e) {
				Log.e("Exception", String.valueOf(e.getMessage()));
				message = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myPd_ring.dismiss();
			if (message != null) {
				try {
					InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
					new XmlParser().parse(is);
					if (vName != null) {
						showSummary();
					} else {
						showDialog2("No Data Found.");
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
					showDialog2("Network Problem.");
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				showDialog2("Network Problem.");
			}
		}
	}

	/**
	 * Pairs are joined with a slash: a name "A" with code "12" shows as "A/12".
	 */
	private void showSummary() {
		((TextView) findViewById(R.id.tv_gname)).setText(gName + "/" + g_Code);
		((TextView) findViewById(R.id.tv_vname)).setText(vName + "/" + vcode);
		((TextView) findViewById(R.id.tv_bank)).setText(bank);
		((TextView) findViewById(R.id.tv_accno)).setText(account);
	}

	/**
	 * Expects a NewDataSet root element with Table children, and writes straight into the
	 * activity's fields. When several Table elements come back, each later one overwrites the
	 * fields it contains.
	 */
	public class XmlParser {
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException, IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing off, tags match by their literal names. The null ns
				// lets require accept any namespace.
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
				parser.setInput(in, null);
				// Skips the XML declaration and whitespace to reach the root start tag that
				// readFeed requires.
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			// Each Table is consumed up to its own end tag inside readEntry, so the next END_TAG
			// seen here closes NewDataSet.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("Table")) {
					readEntry(parser);
				}
			}
		}

		private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Every child is read through its end tag, including names not matched below. The
				// loop then resumes at the next sibling.
				String text = readText(parser);
				if (name.equals("G_Name")) {
					gName = text;
				} else if (name.equals("g_Code")) {
					g_Code = text;
				} else if (name.equals("V_Name")) {
					vName = text;
				} else if (name.equals("Bank")) {
					bank = text;
				} else if (name.equals("g_accnt")) {
					account = text;
				}
			}
		}

		private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
			// An empty element gives "". In that case next() has already reached the element's end
			// tag, so nextTag is not called.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	@Override
	protected void onDestroy() {
		// A cancelled AsyncTask does not run onPostExecute, so no dialog is shown on a destroyed
		// activity.
		wsTask.cancel(true);
		super.onDestroy();
	}
}
