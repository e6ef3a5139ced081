/*
 * Acts as the app's home screen. It shows a grid of tiles built from two parallel lists and sends
 * each tap to another activity. Each activity gets the unit code from preferences, the year and
 * society code from the launching intent, and the grower's village code, grower code and account
 * number held in static fields. Those three keys come from a dialog, and while any of them is
 * null, tapping any tile except sync reopens the dialog. Done validates and stores the keys, then
 * an AsyncTask calls the ValidateGrower SOAP service, and XmlParser reads the returned XML,
 * closing the app when the status is not true. A network check comes before each navigation and
 * before the service call.
 */
package com.user.grower_enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainPage extends AppCompatActivity {
	/* GridView */
	private GridView gridView;
	/**
	 * Built over listMenu and listIcon; getItem(position) returns the tile's label string, which
	 * checkForNetwork matches against.
	 */
	private GridviewAdapter mAdapter;
	/**
	 * Tile labels, paired by index with listIcon; navigation compares these exact strings, so
	 * renaming a label also means changing its branch in checkForNetwork.
	 */
	private ArrayList<String> listMenu;
	private ArrayList<Integer> listIcon;
	/**
	 * Read once in onCreate; empty string when never saved, and forwarded unchanged to every
	 * screen and to the web service.
	 */
	private String UnitCode;
	private AlertDialog.Builder builder;
	/**
	 * Label of the last tapped tile; stays null until the first tap, which the retry button in
	 * showDialog relies on.
	 */
	private String selectedItem;
	/**
	 * Sent as the SOAPAction; method2 names the operation and, with "Result" appended, the
	 * response property read in doInBackground.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/ValidateGrower";
	private static final String method2 = "ValidateGrower";
	
	/**
	 * Static, so the keys outlive any one MainPage instance within the process; all start null and
	 * are set only by the grower dialog's Done button.
	 */
	public static String vc;
	public static String gc;
	public static String acc;

	/**
	 * Set by validation() to the message for the first empty field and shown in a toast when
	 * validation fails.
	 */
	String errer_mess = "";
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute; holds result XML,
	 * fault text or an exception message, which may be null.
	 */
	private String message1;
	/**
	 * Rebound to the dialog's fields each time openDialog runs; validation() reads them, so it
	 * only works once a dialog has been opened.
	 */
	TextView tvVill;
	TextView tvGrower;
	TextView edgAccnocode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_page);

		SharedPreferences sp = getSharedPreferences("mysettings",
				Activity.MODE_PRIVATE);
		UnitCode = sp.getString("unitcode", "");
		// Fills both lists before the adapter below is built from them.
		prepareList();

		Button btncGrower = (Button) findViewById(R.id.btnCGrower);
		btncGrower.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDialog();
			}
		});

		mAdapter = new GridviewAdapter(this, listMenu, listIcon);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// The label, not the position, decides the target screen, so the grid order can
				// change without touching the routing.
				selectedItem = mAdapter.getItem(position);

				Log.d("selectedItem====","onItemClick: "+selectedItem+">>>>>"+position);
				checkForNetwork();
			}
		});
	}

	/**
	 * Shows the grower-key dialog prefilled with the current static values, which are blank on
	 * first use because they are still null.
	 */
	private void openDialog() {
		final Dialog dialog = new Dialog(new ContextThemeWrapper(MainPage.this, android.R.style.Theme_DeviceDefault_Dialog));
		dialog.setContentView(R.layout.change_grower);
		dialog.setTitle(getResources().getString(R.string.app_name));
		tvVill = (TextView) dialog.findViewById(R.id.edvillagecode);
		tvGrower = (TextView) dialog.findViewById(R.id.edgrowercode);
		edgAccnocode = (TextView) dialog.findViewById(R.id.edgAccnocode);
		tvVill.setText(vc);
		tvGrower.setText(gc);
		edgAccnocode.setText(acc);

		getIntent().getExtras().getString("Value");
		BootstrapButton btnDone = (BootstrapButton) dialog.findViewById(R.id.btnDone);
		BootstrapButton btnCancel = (BootstrapButton) dialog.findViewById(R.id.btnCancel);
		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Connectivity is checked before validation, so with no network the entered values
				// are neither checked nor stored.
				boolean isConnected = isConnected(getApplicationContext());
				if (isConnected) {
					if (validation()) {
						// The keys are stored before the service answers, so tiles can use them at
						// once; a rejecting status later ends the app instead of clearing them.
						gc = tvGrower.getText().toString();
						vc = tvVill.getText().toString();
						acc = edgAccnocode.getText().toString();

						Log.d(">>>>><<<","onClick: "+acc);
						wsTaskCurrenVer = new WSTaskCurrentVer();
						wsTaskCurrenVer.execute();

						dialog.dismiss();
					} else {
						Toast toast = Toast.makeText(MainPage.this, errer_mess,
								Toast.LENGTH_SHORT);
						toast.show();
						// The dialog is already showing; it stays open so the user can fix the
						// field named in the toast.
						dialog.show();
					}
				} else {
					showDialog("You cannot be connect to Server at this Time. " +
							"Please check your mobile network settings and try again.");
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Checks grower, then village, then account, and reports only the first empty one; with grower
	 * and village both blank the message is the grower one. Returns true only when all three have
	 * text.
	 */
	private boolean validation() {
		boolean status = true;
		errer_mess = "";
		
		if (TextUtils.isEmpty(tvGrower.getText().toString())) {
			status = false;
			errer_mess = getString(R.string.enter_gram_code);
		} else if (TextUtils.isEmpty(tvVill.getText().toString())) {
			status = false;
			errer_mess = getString(R.string.enter_gram_form);
		
		}else if (TextUtils.isEmpty(edgAccnocode.getText().toString())) {
			status = false;
			errer_mess = getString(R.string.enter_gram_account);
		}
		return status;
	}

	/**
	 * Takes the first four characters of the "getData" extra, e.g. "ABCDEFG" gives "ABCD"; a
	 * missing extra or one shorter than four characters throws.
	 */
	public String getYear() {
		return getIntent().getStringExtra("getData").substring(0, 4);
	}
	
	/**
	 * Society code from the launching intent, forwarded as-is even when null.
	 */
	public String getMySocCode() {
		String socCode = getIntent().getStringExtra("socCode");
		Log.d(">>>>","getSocCode: "+socCode);
		return socCode;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back asks for logout confirmation instead of closing the screen directly.
		openQuitDialog();
	}

	/**
	 * A fresh task is created on each Done, since an AsyncTask instance can be executed only once.
	 */
	private WSTaskCurrentVer wsTaskCurrenVer;

	/**
	 * The sync tile opens without grower keys; every other tile needs vc, gc and acc all non-null,
	 * otherwise the grower dialog opens and nothing is launched, the logout tile included.
	 */
	private void checkForNetwork() {
		boolean isConnected = isConnected(getApplicationContext());
		if (isConnected) {


			if (selectedItem.equals("Synchronize Mill Data")) {
				Intent in = new Intent(getBaseContext(),
						SynchronizeActivity.class);
				startActivity(in);
			} else {

				// Keys... vc, gc, acc
				if (vc != null && gc != null && acc != null) {
					if (selectedItem.equals("पूछताछ")) {

						Intent in = new Intent(getBaseContext(),
								GrowerEnquiryActivity.class);
						// Values travel inside a nested Bundle under the extra "bundle"; only this
						// screen and the bank detail screen also receive "accno".
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("accno", acc);
						bundle.putString("soccode",getMySocCode());

						in.putExtra("bundle", bundle);
						Log.d("ACCCCCCC","checkForNetwork: "+acc);

						startActivity(in);


					} else if (selectedItem.equals("ऋण जानकारी")) {

						Intent in = new Intent(getBaseContext(),
								LoanMenuActivityN.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());

						in.putExtra("bundle", bundle);
						startActivity(in);
					} else if (selectedItem.equals("बैंक विवरण")) {
					
						Intent in = new Intent(getBaseContext(),
								GrowerAccountDetail.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("accno", acc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);
						
						
					} else if (selectedItem.equals("सर्वे")) {
						Intent in = new Intent(getBaseContext(),
								SurveyNew.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);

					} else if (selectedItem.equals("कैलेंडर")) {
						Intent in = new Intent(getBaseContext(), Calendar.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);
					} else if (selectedItem.equals("दैनिक मांग")) {
						Intent in = new Intent(getBaseContext(),
								PurchyActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);
					} else if (selectedItem.equals("केन पेमेंट")) {
						Intent in = new Intent(getBaseContext(),
								PaymentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);

					} else if (selectedItem.equals("तौल")) {

						Intent in = new Intent(getBaseContext(),
								WeighmentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("soccode",getMySocCode());
						bundle.putString("year", getYear());
						in.putExtra("bundle", bundle);
						startActivity(in);

					} else if (selectedItem.equals("पर्ची")) {
						Intent in = new Intent(getBaseContext(),
								IndentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);
					}
					else if (selectedItem.equals("इंडेंट्स")) {
						Intent in = new Intent(getBaseContext(),
								MyIntentActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("unit", UnitCode);
						bundle.putString("vill", vc);
						bundle.putString("grower", gc);
						bundle.putString("year", getYear());
						bundle.putString("soccode",getMySocCode());
						in.putExtra("bundle", bundle);
						startActivity(in);

						Log.d("selectedItem====","checkForNetwork: Intends callng"+selectedItem);
					}
					else if (selectedItem.equals("लॉगआउट")) {
						openQuitDialog();
					}


				} else {
					openDialog();
				}

			}
		} else {
			showDialog("You cannot be connect to Server at this Time. " +
					"Please check your mobile network settings and try again.");
		}
	}

	/**
	 * Returns true if Wi-Fi, mobile data or the active network reports connected or connecting;
	 * each check can only set the flag, never clear it. Connecting counts, so true does not
	 * promise the request will get through.
	 */
	public boolean isConnected(Context context) {
		boolean isConnected = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (nInfo != null && nInfo.isConnectedOrConnecting()) {
			isConnected = true;
		}
		// Data Check
		nInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (nInfo != null && nInfo.isConnectedOrConnecting()) {
			isConnected = true;
		}
		nInfo = cm.getActiveNetworkInfo();
		if (nInfo != null && nInfo.isConnectedOrConnecting()) {
			isConnected = true;
		}
		return isConnected;
	}

	public void showDialog(String msg) {
		// Network Settings opens the wireless settings screen and finishes this activity, so it is
		// no longer on the back stack when the user leaves settings.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainPage.this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(msg)
				.setCancelable(true)
				.setPositiveButton("Network Settings",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(
										Settings.ACTION_WIRELESS_SETTINGS);
								startActivity(intent);
								finish();
								dialog.cancel();
							}
						})
				.setNegativeButton("Try Again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// From the grower dialog's Done no tile was chosen; that dialog stays open.
								if (selectedItem != null) {
									checkForNetwork();
								}
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}

	private void openQuitDialog() {
		// Not cancelable, so only Yes or No closes it; Yes finishes this activity, No just
		// dismisses the dialog.
		builder = new AlertDialog.Builder(new ContextThemeWrapper(MainPage.this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage("Are you sure you want to logout?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								System.gc();
								finish();
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.setIcon(R.drawable.icon);
		alert.show();
	}

	/**
	 * Builds eleven labels and eleven icons in matching order; a new tile needs an entry in both
	 * lists at the same index to keep each label with its icon.
	 */
	public void prepareList() {
		listMenu = new ArrayList<String>();

		listMenu.add("पूछताछ");
		listMenu.add("ऋण जानकारी");
		listMenu.add("बैंक विवरण");
		listMenu.add("सर्वे");
		listMenu.add("कैलेंडर");
		listMenu.add("इंडेंट्स");
		listMenu.add("केन पेमेंट");
		listMenu.add("तौल");
		listMenu.add("पर्ची");
		listMenu.add("Synchronize Mill Data");
		listMenu.add("लॉगआउट");


		listIcon = new ArrayList<Integer>();
		listIcon.add(R.drawable.man);
		listIcon.add(R.drawable.ln);
		listIcon.add(R.drawable.account);
		listIcon.add(R.drawable.cane_sarve);
		listIcon.add(R.drawable.calander);
		listIcon.add(R.drawable.icon);
		listIcon.add(R.drawable.cane_payment);
		listIcon.add(R.drawable.balance);
		listIcon.add(R.drawable.policy_status);
		listIcon.add(R.drawable.sync);
		listIcon.add(R.drawable.logout);

	}

	/**
	 * Returns the element's text and moves to its end tag; for an empty element next() already
	 * lands on the end tag and "" is returned. Either way the parser ends on that end tag, which
	 * the loops in XmlParser depend on.
	 */
	private String readText(XmlPullParser parser) throws IOException,
			XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	/**
	 * Calls ValidateGrower off the UI thread and leaves the outcome in message1; onPostExecute
	 * parses it on the UI thread, where the status check may end the app.
	 */
	private class WSTaskCurrentVer extends AsyncTask<Void, Void, Void> {
		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try {

				// The six property names below must match the service's parameter names.
				SoapObject request1 = new SoapObject("http://tempuri.org/",
						method2);
				request1.addProperty("soccode",getMySocCode());
				request1.addProperty("g_vill", vc);
				request1.addProperty("g_code", gc);
				request1.addProperty("acno", acc);
				request1.addProperty("unit", UnitCode);
				request1.addProperty("year", getYear());

				SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope1.dotNet = true;// **** Used Script Type .Net ******
				envelope1.setOutputSoapObject(request1);
				envelope1.implicitTypes = true;
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://api.grower-service.example/sugaruser.asmx?op=", 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope1);

				// A fault's message is plain text, not XML, so parsing it in onPostExecute throws
				// and shows the network problem dialog.
				if (envelope1.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope1.bodyIn;
					message1 = sf.getMessage();
					Log.d("message>>>>>>>", "doInBackground: " + message1);

				} else {
					SoapObject response11 = (SoapObject) envelope1.bodyIn;
					// Reads the property "ValidateGrowerResult", whose string is the XML that
					// onPostExecute parses.
					message1 = response11.getPropertyAsString(
							method2 +"Result").toString();
					
					
				}

			} catch (Exception e) {
				Log.e("Exception", String.valueOf(e.getMessage()));
				// The exception message can be null, which onPostExecute treats as a network
				// problem.
				message1 = e.getMessage();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			Log.d ("result>>>>>Splash--->", "onPostExecute: "+result);
			if (message1 != null) {
				InputStream stream;
				try {
					// XmlParser reads from an InputStream, so the string is wrapped as UTF-8
					// bytes.
					stream = new ByteArrayInputStream(
							message1.getBytes("UTF-8"));
					XmlParser parser = new XmlParser();
					parser.parse(stream);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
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
	 * Expects a NewDataSet root holding Table rows; it returns nothing and acts only through the
	 * status check in readEntry.
	 */
	public  class XmlParser {

		// We don't use namespaces
		private final String ns = null;

		public void parse(InputStream in) throws XmlPullParserException,
				IOException {
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
						false);
				// A null encoding lets the parser detect it from the stream.
				parser.setInput(in, null);
				// Moves to the root start tag past any declaration or whitespace so readFeed's
				// require sees NewDataSet; content that is not a tag throws here.
				parser.nextTag();
				readFeed(parser);
			} finally {
				// The stream is closed even when parsing throws.
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {

			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			// Runs until the root's end tag; only Table start tags are handled.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the entry tag
				if (name.equals("Table")) {
					readEntry(parser);
				}
			}
		}

		// Reads the fields of a Table entry; a "status" other than "true" closes the app.
		private void readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				Log.d(">>>>>>>>>", "readEntry: " + name);

				// Any value other than true, case ignored, including an empty element, finishes
				// this activity and exits the process from the UI thread.
				if (name.equals("status")) {
					parser.require(XmlPullParser.START_TAG, ns, "status");
					String status = readText(parser);
					if (status.equalsIgnoreCase("true")) {
						Log.d(">>Status>>>>>", ">>Status>>>>>:" + status);
					} else {
						Log.d(">>Status>>>>>", ">>Status>>>OUT-->:" + status);
						finish();
						System.exit(0);
					}

					// readText has already consumed this element, so the generic read below is
					// skipped; require on the end tag would throw.
					continue;

				}

				// Other fields must be simple elements; their text is read and discarded only to
				// advance the parser.
				parser.require(XmlPullParser.START_TAG, ns, name);
				readText(parser);
			}
		}

	}

	/**
	 * Not cancelable; Ok dismisses it and finishes this activity, so a failed validation call
	 * leaves this screen.
	 */
	public void showDialog2(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(MainPage.this, android.R.style.Theme_DeviceDefault_Dialog));
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								finish();
							}
						});
		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}
}
