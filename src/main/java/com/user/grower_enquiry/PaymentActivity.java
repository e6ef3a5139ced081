/*
 * Shows a grower's payment records as a table. onCreate reads the year, village, grower, society
 * and unit codes from the launching intent, shows a progress dialog and starts WSTask, which calls
 * the getpayment SOAP operation on a background thread and keeps the reply text in message. On the
 * UI thread, onPostExecute parses that text with XmlParser, which appends each Table element's
 * values to eleven parallel column lists. showSummary then adds one row per entry through addRow
 * and closes the progress dialog. A null reply, a parse error or an empty result ends in
 * showDialog2, which finishes the activity once acknowledged.
 */
package com.user.grower_enquiry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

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

public class PaymentActivity extends AppCompatActivity {

	/**
	 * Sent as the SOAPAction header, while method names the operation; both must match the
	 * service's getpayment operation, whose result is read back as the getpaymentResult property.
	 */
	private static final String SOAP_ACTION = "http://tempuri.org/getpayment";
	private static final String method = "getpayment";
	private ProgressDialog myPd_ring = null;
	/**
	 * Column lists filled in parallel by XmlParser.readEntry; index i in each list belongs to
	 * table row i, and the size of srNo sets how many rows showSummary draws.
	 */
	private ArrayList<String> srNo;
	private ArrayList<String> payUpto;
	private ArrayList<String> noPur;
	private ArrayList<String> netWeight;
	private ArrayList<String> m_amount;
	private ArrayList<String> m_loan;
	private ArrayList<String> paid;
	/**
	 * Reply text of the SOAP call, written in doInBackground and read in onPostExecute; null means
	 * there is no usable response.
	 */
	private String message;
	private ArrayList<String> bank;
	private String gCode, gName, vcode, year, vName, mSocCode;
	private TableLayout table;
	private TableRow.LayoutParams lp;
	private TextView tvSname, tvScode;

	private WSTask wsTask;
	private ArrayList<String> mAccount;
	private ArrayList<String> paySheetRef;
	private ArrayList<String> grow;
	private ArrayList<String> vill;

	private String id, unit;
	private ArrayList<String> branch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		// Shown before the request starts and dismissed either by showSummary once the rows are
		// drawn or by showDialog2; being cancelable lets the back key hide it without stopping the
		// task.
		myPd_ring = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.icon);
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

		// The launching Intent must carry a Bundle extra named bundle; without it getBundleExtra
		// returns null and the next line throws.
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("bundle");
		year = bundle.getString("year");
		vcode = bundle.getString("vill");
		gCode = bundle.getString("grower");
		mSocCode = bundle.getString("soccode");
		unit = bundle.getString("unit");
		tvSname = (TextView) findViewById(R.id.tv_gcode);
		tvScode = (TextView) findViewById(R.id.tv_vcode);

		tvSname.setText(gCode);
		tvScode.setText(vcode);

		// Names come from the private mysettings preferences; with none stored, a header reads as
		// just /code, e.g. /123.
		SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		this.gName = settings.getString("GName", "");
		this.vName = settings.getString("VName", "");

		tvSname.setText(this.gName + "/" + gCode);
		tvScode.setText(this.vName + "/" + vcode);

		table = (TableLayout) findViewById(R.id.table);

		// The lists must exist before the task starts, because the parser appends to them when the
		// reply arrives.
		srNo = new ArrayList<>();
		payUpto = new ArrayList<>();
		noPur = new ArrayList<>();
		netWeight = new ArrayList<>();
		m_amount = new ArrayList<>();
		m_loan = new ArrayList<>();
		paid = new ArrayList<>();
		bank = new ArrayList<>();
		mAccount = new ArrayList<>();
		paySheetRef = new ArrayList<>();
		branch = new ArrayList<>();

		wsTask = new WSTask();
		wsTask.execute();

	}

	private void showSummary() {

		// new Handler() binds to the calling thread's looper, which is the UI thread when called
		// from onPostExecute, so the rows are built there one second later.
		new Handler().postDelayed(new Runnable() {

			public void run() {

				Bundle extras = getIntent().getBundleExtra("bundle");
				// addRow reads index j from all eleven lists, so each needs at least srNo.size()
				// entries, otherwise get throws IndexOutOfBoundsException.
				int size = srNo.size();
				if (srNo.size() > 0) {
					for (int j = 0; j < size; j++) {
						addRow(j);
						// True at j = 0, 50, 100 and so on, giving a collection hint every fifty
						// rows while a long table is built.
						if (j % 50 == 0) {
							System.gc();
						}
					}
				}

				// Drops seven of the lists after drawing; addRow must not run again afterwards,
				// because it would read from null.
				srNo = null;
				payUpto = null;
				noPur = null;
				netWeight = null;
				m_amount = null;
				m_loan = null;
				paid = null;

				myPd_ring.dismiss();

			}

		}, 1000);

	}

	private void addRow(int rowno) {
		int fontSize = 18;

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		// One layout object is shared by all eleven cells; its 1-pixel margins leave gaps through
		// which the row's black background shows as grid lines.
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(PaymentActivity.this);

		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		TextView tvNetWeight = new TextView(this);
		TextView tvAmount = new TextView(this);
		TextView tvSrNo = new TextView(this);
		TextView tvPayUpto = new TextView(this);
		TextView tvNoPur = new TextView(this);
		TextView tvLoan = new TextView(this);
		TextView tvPaid = new TextView(this);
		TextView tvBank = new TextView(this);
		TextView tvBranch = new TextView(this);
		TextView tvAccount = new TextView(this);
		TextView tvPaySheetRef = new TextView(this);

		tvNetWeight.setTextSize(fontSize);
		tvAmount.setTextSize(fontSize);
		tvSrNo.setTextSize(fontSize);
		tvPayUpto.setTextSize(fontSize);
		tvNoPur.setTextSize(fontSize);
		tvLoan.setTextSize(fontSize);
		tvPaid.setTextSize(fontSize);
		tvBank.setTextSize(fontSize);
		tvBranch.setTextSize(fontSize);
		tvAccount.setTextSize(fontSize);
		tvPaySheetRef.setTextSize(fontSize);

		tvNetWeight.setPadding(5, 1, 5, 1);
		tvAmount.setPadding(5, 1, 5, 1);
		tvSrNo.setPadding(5, 1, 5, 1);
		tvPayUpto.setPadding(5, 1, 5, 1);
		tvNoPur.setPadding(5, 1, 5, 1);
		tvLoan.setPadding(5, 1, 5, 1);
		tvPaid.setPadding(5, 1, 5, 1);
		tvBank.setPadding(5, 1, 5, 1);
		tvBranch.setPadding(5, 1, 5, 1);
		tvAccount.setPadding(5, 1, 5, 1);
		tvPaySheetRef.setPadding(5, 1, 5, 1);

		tvNetWeight.setGravity(Gravity.LEFT);
		tvAmount.setGravity(Gravity.LEFT);
		tvSrNo.setGravity(Gravity.LEFT);
		tvPayUpto.setGravity(Gravity.LEFT);
		tvNoPur.setGravity(Gravity.LEFT);
		tvLoan.setGravity(Gravity.LEFT);
		tvPaid.setGravity(Gravity.LEFT);
		tvBank.setGravity(Gravity.LEFT);
		tvBranch.setGravity(Gravity.LEFT);
		tvAccount.setGravity(Gravity.LEFT);
		tvPaySheetRef.setGravity(Gravity.LEFT);

		// Striping: even rows (0, 2, 4, ...) use the gradient drawable and odd rows plain white.
		if (rowno % 2 == 0) {

			tvNetWeight.setBackgroundResource(R.drawable.gradient);
			tvAmount.setBackgroundResource(R.drawable.gradient);
			tvSrNo.setBackgroundResource(R.drawable.gradient);
			tvPayUpto.setBackgroundResource(R.drawable.gradient);
			tvNoPur.setBackgroundResource(R.drawable.gradient);
			tvLoan.setBackgroundResource(R.drawable.gradient);
			tvPaid.setBackgroundResource(R.drawable.gradient);
			tvBank.setBackgroundResource(R.drawable.gradient);
			tvBranch.setBackgroundResource(R.drawable.gradient);
			tvAccount.setBackgroundResource(R.drawable.gradient);
			tvPaySheetRef.setBackgroundResource(R.drawable.gradient);

		} else {

			tvNetWeight.setBackgroundColor(Color.WHITE);
			tvAmount.setBackgroundColor(Color.WHITE);
			tvSrNo.setBackgroundColor(Color.WHITE);
			tvPayUpto.setBackgroundColor(Color.WHITE);
			tvNoPur.setBackgroundColor(Color.WHITE);
			tvLoan.setBackgroundColor(Color.WHITE);
			tvPaid.setBackgroundColor(Color.WHITE);
			tvBank.setBackgroundColor(Color.WHITE);
			tvBranch.setBackgroundColor(Color.WHITE);
			tvAccount.setBackgroundColor(Color.WHITE);
			tvPaySheetRef.setBackgroundColor(Color.WHITE);
		}

		tvSrNo.setText(srNo.get(rowno));
		tvPayUpto.setText(payUpto.get(rowno));
		tvNoPur.setText(noPur.get(rowno));
		tvNetWeight.setText(netWeight.get(rowno));
		tvAmount.setText(m_amount.get(rowno));
		tvLoan.setText(m_loan.get(rowno));
		tvPaid.setText(paid.get(rowno));
		tvBank.setText(bank.get(rowno));
		tvBranch.setText(branch.get(rowno));
		tvAccount.setText(mAccount.get(rowno));
		tvPaySheetRef.setText(paySheetRef.get(rowno));

		// Every cell gets the same pixel height, one text line plus 20, so the row stays level
		// when texts differ.
		int height = tvNetWeight.getLineHeight() + 20;
		tvNetWeight.setHeight(height);
		tvAmount.setHeight(height);
		tvSrNo.setHeight(height);
		tvPayUpto.setHeight(height);
		tvNoPur.setHeight(height);
		tvLoan.setHeight(height);
		tvPaid.setHeight(height);
		tvBank.setHeight(height);
		tvBranch.setHeight(height);
		tvAccount.setHeight(height);
		tvPaySheetRef.setHeight(height);

		// The order of these calls sets the left-to-right column order.
		tr.addView(tvSrNo,lp);
		tr.addView(tvPayUpto,lp);
		tr.addView(tvNoPur,lp);
		tr.addView(tvNetWeight,lp);
		tr.addView(tvAmount,lp);
		tr.addView(tvLoan,lp);
		tr.addView(tvPaid,lp);
		tr.addView(tvBank,lp);
		tr.addView(tvBranch,lp);
		tr.addView(tvAccount,lp);
		tr.addView(tvPaySheetRef,lp);

		tr.setBackgroundColor(Color.BLACK);

		table.addView(tr, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}

	/**
	 * A TableRow that can carry a grower id string; addRow never sets it, so getGrower_id returns
	 * null for the rows built here.
	 */
	class MyTableRow extends TableRow {
		@SuppressWarnings("unused")
		String grower_id;

		public MyTableRow(Context context) {
			super(context);
		}

		public void setGrower_id(String id) {
			this.grower_id = id;
		}

		public String getGrower_id() {
			return grower_id;
		}
	}

	public class XmlParser {
		// We don't use namespaces
		private final String ns = null;

		public void parse(InputStream in)
				throws XmlPullParserException, IOException {
			try {

				// With namespace processing off, tags match by their plain name and ns stays null
				// in every require call.
				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);

				// A null encoding lets the parser detect it; nextTag then moves from the document
				// start to the root start tag, throwing if non-whitespace text comes first.
				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				// Closing in finally releases the stream even when parsing throws.
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {

			// The root must be NewDataSet, otherwise require throws XmlPullParserException, which
			// onPostExecute reports as a network problem.
			parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for  the entry tag
				if (name.equals("Table")) {

					readEntry(parser);

				}
			}
		}

		// Parses the contents of a Table entry, adding each known column
		// to its list. Unknown tags are read and discarded.
		private void readEntry(XmlPullParser parser)
				throws XmlPullParserException, IOException {
			parser.require(XmlPullParser.START_TAG, ns, "Table");


			// Each branch leaves the parser on the child's end tag, so next() moves to the
			// following sibling and the loop ends at </Table>.
			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the tag
				if (name.equals("SrNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "SrNo");
					srNo.add(readText(parser));

				}


				else if (name.equals("PayUpto")) {
					parser.require(XmlPullParser.START_TAG, ns, "PayUpto");
					payUpto.add(readText(parser));
				}

				else if (name.equals("No_Pur")) {
					parser.require(XmlPullParser.START_TAG, ns, "No_Pur");
					noPur.add(readText(parser));
				}

				else if (name.equals("FINALWT")) {
					parser.require(XmlPullParser.START_TAG, ns, "FINALWT");
					netWeight.add(readText(parser));
				}


				else if (name.equals("DUEAMT")) {
					parser.require(XmlPullParser.START_TAG, ns, "DUEAMT");
					m_amount.add(readText(parser));
				}


				else if (name.equals("DEDAMT")) {
					parser.require(XmlPullParser.START_TAG, ns, "DEDAMT");
					m_loan.add(readText(parser));
				}


				else if (name.equals("PAID")) {
					parser.require(XmlPullParser.START_TAG, ns, "PAID");
					paid.add(readText(parser));
				}


				else if (name.equals("BANK")) {
					parser.require(XmlPullParser.START_TAG, ns, "BANK");
					bank.add(readText(parser));
				}

				else if (name.equals("BRANCH")) {
					parser.require(XmlPullParser.START_TAG, ns, "BRANCH");
					branch.add(readText(parser));
				}

				else if (name.equals("AccNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "AccNo");
					mAccount.add(readText(parser));
				}

				else if (name.equals("PSHEETREFNoCPPNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "PSHEETREFNoCPPNo");
					paySheetRef.add(readText(parser));
				}

				else {
					// Reading an unknown child moves past its end tag; left unread, that end tag
					// would end this loop before </Table>.
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
			}
			// Called once per Table entry, after all its children are read, with the eleven column
			// lists in the same order addRow reads them.
			TableColumns.padRow(srNo, payUpto, noPur, netWeight, m_amount, m_loan, paid, bank, branch,
					mAccount, paySheetRef);
		}

		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			// Returns an empty string when the element has no text: for <BANK/>, next() yields
			// END_TAG at once and the parser already sits on that end tag. With text, nextTag
			// steps from the text to the end tag.
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	public void showDialog2(String mess) {

		// The progress dialog is closed first; the alert cannot be cancelled, so only Ok dismisses
		// it, and that also finishes the activity.
		myPd_ring.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));

		builder.setMessage(mess)
				.setCancelable(false)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								PaymentActivity.this.finish();
							}
						});

		AlertDialog alert = builder.create();
		alert.setTitle(getResources().getString(R.string.app_name));
		alert.show();
	}

	private class WSTask extends AsyncTask<Void, Void, Void> {

		String line = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			try {
				SoapObject request1 = new SoapObject("http://tempuri.org/", method);
				SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE);
				String strUnitCode = settings.getString("UnitCode", "");

				// Property names are the service's parameter names; the values come from the
				// intent bundle read in onCreate.
				request1.addProperty("unit", unit);
				request1.addProperty("villcode", vcode);
				request1.addProperty("growcode", gCode);
				request1.addProperty("year", year);
				request1.addProperty("socCode", mSocCode);

				SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				// dotNet formats the envelope for a .NET service, and implicitTypes leaves type
				// attributes off the parameters.
				envelope1.dotNet = true;
				envelope1.setOutputSoapObject(request1);
				envelope1.implicitTypes = true;

				// The timeout is 200000 ms, about 200 seconds; debug keeps the raw request and
				// response text on the transport.
				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://service.example/sugaruser.asmx", 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope1);
				SoapObject response = null;
				// A SOAP fault stores its fault message in place of the result text.
				if (envelope1.bodyIn instanceof SoapFault) {
					SoapFault sf = (SoapFault) envelope1.bodyIn;
					message = sf.getMessage();
				} else {
					response = (SoapObject) envelope1.bodyIn;
					message = response.getPropertyAsString("getpaymentResult")
							.toString();
				}
			} catch (Exception e) {
				Log.e("Exception", String.valueOf(e.getMessage()));
				// An exception with no message leaves message null, which onPostExecute shows as a
				// network problem.
				message = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (message != null) {
				try {
					// The reply is turned into UTF-8 bytes and parsed; parsing fills the column
					// lists, and srNo.size() then picks between drawing rows and showing the
					// no-data dialog.
					InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser mxmlParser = new XmlParser();
					mxmlParser.parse(stream);

					if (srNo.size() != 0)
						showSummary();
					else
						showDialog2("No Data Found For " + gCode);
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

	@Override
	protected void onDestroy() {
		// Cancelling with interruption lets a pending call be interrupted and stops onPostExecute
		// from running afterwards.
		wsTask.cancel(true);
		super.onDestroy();
	}
}
