/*
 * Shows one grower's enquiry details by asking a SOAP web service for them and filling a summary
 * screen with the answer. onCreate reads the query keys from the launching intent, shows a
 * progress dialog and starts two background tasks. Both tasks send the same request and store the
 * reply text in the shared message field. Each task's onPostExecute then runs XmlParser, which
 * copies values from each Table element into this activity's fields, and calls showSummary or,
 * when nothing usable came back, a dialog that closes the screen.
 */
package com.user.grower_enquiry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class GrowerEnquiryActivity extends AppCompatActivity {
	private ProgressDialog myPd_ring;
	private WSTask wsTask;
	private ArrayList<String> villCode;
	private String vcode;
	private String gCode;
	private String year;
	/**
	 * Set only when a V_Name element is parsed, so after parsing a null here is treated as "no
	 * data found".
	 */
	public String vName;
	private String g_Code;
	private String gFName;
	private String center;
	private String society;
	private String bank;
	private String supplyMode;
	private String crushYear;
	private String account;
	private String quota;
	private String area;
	public String gName;
	private String gtBond;
	private String UnitCode;
	private String avgUpag;
	private String mobile;
	private LinearLayout layout;
	/**
	 * Used both as the SOAP method name and, with "Result" appended, as the name of the property
	 * holding the reply text.
	 */
	private static final String method="getGrowerDetailsEnquiry";

	private static final String SOAP_ACTION="http://tempuri.org/getGrowerDetailsEnquiry";
	/**
	 * Written by both tasks' doInBackground: the service reply, a fault message or an exception
	 * message, possibly null. Each onPostExecute parses whatever value it holds when it runs.
	 */
	private String message;
	private String mSoCode;
	private String mAccCode;
	private String unit;
	private WSTaskA wsTaska;
	private String yr_mem;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grower_enquiry);



		// The dialog is cancelable, but cancelling it does not stop the tasks. The first task to
		// finish dismisses it.
		ContextThemeWrapper cw = new ContextThemeWrapper(GrowerEnquiryActivity.this, android.R.style.Theme_DeviceDefault_Dialog);
		myPd_ring = new ProgressDialog(cw);
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.icon);
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

		// Each key is read from a Bundle extra named "bundle"; if the launching intent lacks that
		// extra, getBundleExtra returns null and onCreate throws.
		year =  getIntent().getBundleExtra("bundle").getString("year");
		vcode =  getIntent().getBundleExtra("bundle").getString("vill");
		gCode =  getIntent().getBundleExtra("bundle").getString("grower");
		mSoCode =  getIntent().getBundleExtra("bundle").getString("soccode");
		mAccCode =  getIntent().getBundleExtra("bundle").getString("accno");
		unit = getIntent().getBundleExtra("bundle").getString("unit");

		// Both tasks are started here because onDestroy cancels both fields and would throw if
		// either were still null.
		wsTask = new WSTask();
		wsTask.execute();

		wsTaska = new WSTaskA();
		wsTaska.execute();

		BootstrapButton btnOk = (BootstrapButton) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			   finish();
			}
		});
	}

	/**
	 * The dialog cannot be dismissed by back or an outside tap; its only button closes the whole
	 * activity, so every error path ends the screen.
	 */
	public void showDialog2(String message){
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

	/**
	 * Runs the SOAP enquiry off the main thread and then shows its result on the UI thread.
	 */
	private class WSTaskA extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(Void... params) {

			try {

				SoapObject request = new SoapObject("http://tempuri.org/", method);

				SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
				// This value is read but not added to the request; the unit sent comes from the
				// intent.
				String unitcode = settings.getString("UnitCode", "");

				request.addProperty("villcode", vcode);
				request.addProperty("growcode", gCode);
				request.addProperty("year", year);
				request.addProperty("soccode", mSoCode);
				request.addProperty("accno", mAccCode);
				request.addProperty("unit", unit);

				// SOAP 1.1 envelope in .NET mode with implicit types, so parameters are sent
				// without xsi type attributes. The transport's second argument is a timeout in
				// milliseconds, here 200 seconds.
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://api.enquiry-service.example/sugaruser.asmx", 200000);


				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);

				// A fault's text is stored like a normal reply, so it goes on to the XML parser.
				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				}

				else {
					// The reply is expected to carry an XML NewDataSet document as a string inside
					// the getGrowerDetailsEnquiryResult property.
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result.getPropertyAsString(
							method + "Result").toString();
				}
			}

			catch (Exception e) {

				Log.e("Exception", String.valueOf(e.getMessage()));
				message = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			// AsyncTask skips onPostExecute once the task has been cancelled, so this code does
			// not run after onDestroy has cancelled the task.
			myPd_ring.dismiss();

			if(message!=null){

                // Text that is not a NewDataSet document, such as a fault message, makes parse
                // throw XmlPullParserException and shows "Network Problem.". Encoding and I/O
                // errors are only printed, and the screen keeps its blank fields.
                try {

                    InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser xmlParser = new XmlParser();
					xmlParser.parse(is);

                    // A reply that parses but has no V_Name element leaves vName null and shows
                    // "No Data Found.".
                    if (vName != null) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found.");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                showDialog2("Network Problem.");
            }



		}
	}

	/**
	 * Sends the same request and handles the reply the same way as WSTaskA. It shares the same
	 * fields, so whichever task finishes later parses message again and repeats the display step.
	 */
	private class WSTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				SoapObject request = new SoapObject("http://tempuri.org/", method);

				SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
				// Read under a lower-case key and not used in the request.
				String unitcode = settings.getString("unitcode", "");

				request.addProperty("villcode", vcode);
				request.addProperty("growcode", gCode);
				request.addProperty("year", year);
				request.addProperty("soccode", mSoCode);
				request.addProperty("accno", mAccCode);
				request.addProperty("unit", unit);

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				envelope.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://api.enquiry-service.example/sugaruser.asmx", 200000);


				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope);

				if (envelope.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope.bodyIn;
					message = sf.getMessage();
				}

				else {
					SoapObject result = (SoapObject) envelope.bodyIn;
					message = result.getPropertyAsString(
							method + "Result").toString();
				}
			}

			catch (Exception e) {

				Log.e("Exception", String.valueOf(e.getMessage()));
				message = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);


			myPd_ring.dismiss();

			if(message!=null){

                try {

                    InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser xmlParser = new XmlParser();
					xmlParser.parse(is);

                    if (vName != null) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found.");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }else{
                showDialog2("Network Problem.");
            }



		}
	}

	/**
	 * Must run on the UI thread after parsing, since it reads the fields XmlParser filled. A field
	 * with no matching element in the reply shows as "null" in the plain text views.
	 */
	private void showSummary() {

		TextView gNametv = (TextView) findViewById(R.id.tv_gname);
		gNametv.setText(gName + "/" + g_Code);

		// With the "##.00" pattern, "12.5" shows as "12.50" and "0.5" shows as ".50", because the
		// integer part may have zero digits.
		DecimalFormat formatAmt = new DecimalFormat("##.00");
		DecimalFormat formatArea = new DecimalFormat("##.00");
		DecimalFormat formatQuota = new DecimalFormat("##.00");


		TextView vNametv = (TextView) findViewById(R.id.tv_vname);
		vNametv.setText(vName + "/" + vcode);

		TextView gfNametv = (TextView) findViewById(R.id.tv_gfname);
		gfNametv.setText(gFName);

		TextView centertv = (TextView) findViewById(R.id.tv_center);
		centertv.setText(center);

		TextView modetv = (TextView) findViewById(R.id.tv_mode);
		modetv.setText(supplyMode);

		TextView cyeartv = (TextView) findViewById(R.id.tv_cyear);
		cyeartv.setText(crushYear);

		TextView quotatv = (TextView) findViewById(R.id.tv_quota);
		// Empty or null values show as blank, but a value that is not a number makes parseDouble
		// throw NumberFormatException.
		quotatv.setText(TextUtils.isEmpty(quota) ? "" : formatQuota.format(Double.parseDouble(quota)));

		TextView areatv = (TextView) findViewById(R.id.tv_area);
		areatv.setText(TextUtils.isEmpty(area) ? "" : formatArea.format(Double.parseDouble(area)));

		TextView socitytv = (TextView) findViewById(R.id.tv_socity);
		socitytv.setText(society);

		TextView mobiletv = (TextView) findViewById(R.id.tv_mobile);
		mobiletv.setText(mobile);

		TextView avgUpaj = (TextView) findViewById(R.id.tv_avgUpaj);
		avgUpaj.setText(avgUpag);

		// Stores the grower and village names in shared preferences; commit writes them
		// synchronously on the UI thread.
		SharedPreferences settings = getSharedPreferences("mysettings",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("GName", gName);
		editor.putString("VName", vName);
		editor.commit();

		toString().equals(gName);

		toString().equals(vName);

	}
	/**
	 * An inner class so that it can write the parsed values directly into the enclosing activity's
	 * fields instead of returning them.
	 */
	public class XmlParser {

		/**
		 * A null namespace makes each require call match on event type and name only, ignoring the
		 * namespace.
		 */
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				// A null encoding lets the parser detect it from the document. The stream is
				// closed in the finally block even when parsing fails.
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			// The root must be NewDataSet, otherwise require throws XmlPullParserException.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");

			// Stops at the root's END_TAG. Non-Table children are skipped only when they have no
			// child elements of their own. With several Table elements, later ones overwrite
			// earlier values.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();

				if (name.equals("Table")) {
					readEntry(parser);
				}
			}
		}

		/**
		 * Maps each child element name to one activity field; names that are not matched are read
		 * and discarded, so extra columns in the reply are ignored.
		 */
		private void readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");

			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				String name = parser.getName();


				if (name.equals("G_Mobile_Number")) {
					parser.require(XmlPullParser.START_TAG, ns, "G_Mobile_Number");
					mobile = readText(parser);
				}
				else if (name.equals("g_Code")) {
					parser.require(XmlPullParser.START_TAG, ns, "g_Code");
					g_Code = readText(parser);
				}

				else if (name.equals("G_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "G_Name");
					gName = readText(parser);
				}

				else if (name.equals("F_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "F_Name");
					gFName = readText(parser);
				} else if (name.equals("V_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "V_Name");
					vName = readText(parser);
				}

				else if (name.equals("C_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "C_Name");
					center = readText(parser);
				}

				else if (name.equals("S_Name")) {
					parser.require(XmlPullParser.START_TAG, ns, "S_Name");
					society = readText(parser);
				}

				else if (name.equals("Bank")) {
					parser.require(XmlPullParser.START_TAG, ns, "Bank");
					bank = readText(parser);
				}

				else if (name.equals("MD_Mode")) {
					parser.require(XmlPullParser.START_TAG, ns, "MD_Mode");
					supplyMode = readText(parser);
				}

				else if (name.equals("crushyear")) {
					parser.require(XmlPullParser.START_TAG, ns, "crushyear");
					crushYear = readText(parser);
				}

				else if (name.equals("g_accnt")) {
					parser.require(XmlPullParser.START_TAG, ns, "g_accnt");
					account = readText(parser);
				}

				else if (name.equals("g_bquota")) {
					parser.require(XmlPullParser.START_TAG, ns, "g_bquota");
					quota = readText(parser);
				}

				else if (name.equals("g_TArea")) {
					parser.require(XmlPullParser.START_TAG, ns, "g_TArea");
					area = readText(parser);
				}

				else if (name.equals("AvgUpaj")) {
					parser.require(XmlPullParser.START_TAG, ns, "AvgUpaj");
					avgUpag = readText(parser);
				}

				else if (name.equals("g_T_Bond")) {
					parser.require(XmlPullParser.START_TAG, ns, "g_T_Bond");
					gtBond = readText(parser);
				}

				else{
					// This check cannot fail here, since name was taken from the current
					// START_TAG. It only keeps every branch in the same form.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}

			}
		}

		// Reads the text content of the current element.
		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// An empty element gives next() an END_TAG, so "" is returned and the parser is
			// already on that end tag, as the caller's loop requires.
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
		// cancel(true) may interrupt a running network call. It also keeps onPostExecute from
		// touching this activity's views after the activity is destroyed.
		wsTask.cancel(true);
		wsTaska.cancel(true);
		super.onDestroy();
	}
}
