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

	private static final String SOAP_ACTION = "http://tempuri.org/getpayment";
	private static final String method = "getpayment";
	private ProgressDialog myPd_ring = null;
	private ArrayList<String> mindent;
	private ArrayList<String> m_ind_st;
	private ArrayList<String> m_date;
	private ArrayList<String> netWeight;
	private ArrayList<String> m_amount;
	private ArrayList<String> m_loan;
	private ArrayList<String> m_amount1;
	private String message;
	private ArrayList<String> mpay_date;
	private String gCode, gName, vcode, year, vName, mSocCode;
	private TableLayout table;
	private TableRow.LayoutParams lp;
	private TextView tvSname, tvScode;

	private WSTask wsTask;
	private ArrayList<String> mAccount;
	private ArrayList<String> payStatus;
	private ArrayList<String> grow;
	private ArrayList<String> vill;

	private String id, unit;
	private ArrayList<String> bName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);

		myPd_ring = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
		myPd_ring.setTitle("Please wait");
		myPd_ring.setMessage("Loading Data...");
		myPd_ring.setIcon(R.drawable.icon);
		myPd_ring.setCancelable(true);
		myPd_ring.setInverseBackgroundForced(true);
		myPd_ring.show();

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

		SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
		this.gName = settings.getString("GName", "");
		this.vName = settings.getString("VName", "");

		tvSname.setText(this.gName + "/" + gCode);
		tvScode.setText(this.vName + "/" + vcode);

		table = (TableLayout) findViewById(R.id.table);

		mindent = new ArrayList<>();
		m_ind_st = new ArrayList<>();
		m_date = new ArrayList<>();
		netWeight = new ArrayList<>();
		m_amount = new ArrayList<>();
		m_loan = new ArrayList<>();
		m_amount1 = new ArrayList<>();
		mpay_date = new ArrayList<>();
		mAccount = new ArrayList<>();
		payStatus = new ArrayList<>();
		bName = new ArrayList<>();

		wsTask = new WSTask();
		wsTask.execute();

	}

	private void showSummary() {

		new Handler().postDelayed(new Runnable() {

			public void run() {

				Bundle extras = getIntent().getBundleExtra("bundle");
				int size = mindent.size();
				if (mindent.size() > 0) {
					for (int j = 0; j < size; j++) {
						addRow(j);
						if (j % 50 == 0) {
							System.gc();
						}
					}
				}

				mindent = null;
				m_ind_st = null;
				m_date = null;
				netWeight = null;
				m_amount = null;
				m_loan = null;
				m_amount1 = null;

				myPd_ring.dismiss();

			}

		}, 1000);

	}

	private void addRow(int rowno) {
		int fontSize = 18;

		TableRow.LayoutParams lp = new TableRow.LayoutParams(
				TableRow.LayoutParams.FILL_PARENT,
				TableRow.LayoutParams.FILL_PARENT);
		lp.setMargins(1, 1, 1, 1);

		MyTableRow tr = new MyTableRow(PaymentActivity.this);

		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		TextView tvNetWeight = new TextView(this);
		TextView tvAmount = new TextView(this);
		TextView tvIndent = new TextView(this);
		TextView tvInDt = new TextView(this);
		TextView tvDate = new TextView(this);
		TextView tvLOan = new TextView(this);
		TextView tvAmount1 = new TextView(this);
		TextView tvPayDt = new TextView(this);
		TextView tvBName = new TextView(this);
		TextView tvAccount = new TextView(this);
		TextView tvPayStatus = new TextView(this);

		tvNetWeight.setTextSize(fontSize);
		tvAmount.setTextSize(fontSize);
		tvIndent.setTextSize(fontSize);
		tvInDt.setTextSize(fontSize);
		tvDate.setTextSize(fontSize);
		tvLOan.setTextSize(fontSize);
		tvAmount1.setTextSize(fontSize);
		tvPayDt.setTextSize(fontSize);
		tvBName.setTextSize(fontSize);
		tvAccount.setTextSize(fontSize);
		tvPayStatus.setTextSize(fontSize);

		tvNetWeight.setPadding(5, 1, 5, 1);
		tvAmount.setPadding(5, 1, 5, 1);
		tvIndent.setPadding(5, 1, 5, 1);
		tvInDt.setPadding(5, 1, 5, 1);
		tvDate.setPadding(5, 1, 5, 1);
		tvLOan.setPadding(5, 1, 5, 1);
		tvAmount1.setPadding(5, 1, 5, 1);
		tvPayDt.setPadding(5, 1, 5, 1);
		tvBName.setPadding(5, 1, 5, 1);
		tvAccount.setPadding(5, 1, 5, 1);
		tvPayStatus.setPadding(5, 1, 5, 1);

		tvNetWeight.setGravity(Gravity.LEFT);
		tvAmount.setGravity(Gravity.LEFT);
		tvIndent.setGravity(Gravity.LEFT);
		tvInDt.setGravity(Gravity.LEFT);
		tvDate.setGravity(Gravity.LEFT);
		tvLOan.setGravity(Gravity.LEFT);
		tvAmount1.setGravity(Gravity.LEFT);
		tvPayDt.setGravity(Gravity.LEFT);
		tvBName.setGravity(Gravity.LEFT);
		tvAccount.setGravity(Gravity.LEFT);
		tvPayStatus.setGravity(Gravity.LEFT);

		if (rowno % 2 == 0) {

			tvNetWeight.setBackgroundResource(R.drawable.gradient);
			tvAmount.setBackgroundResource(R.drawable.gradient);
			tvIndent.setBackgroundResource(R.drawable.gradient);
			tvInDt.setBackgroundResource(R.drawable.gradient);
			tvDate.setBackgroundResource(R.drawable.gradient);
			tvLOan.setBackgroundResource(R.drawable.gradient);
			tvAmount1.setBackgroundResource(R.drawable.gradient);
			tvPayDt.setBackgroundResource(R.drawable.gradient);
			tvBName.setBackgroundResource(R.drawable.gradient);
			tvAccount.setBackgroundResource(R.drawable.gradient);
			tvPayStatus.setBackgroundResource(R.drawable.gradient);

		} else {

			tvNetWeight.setBackgroundColor(Color.WHITE);
			tvAmount.setBackgroundColor(Color.WHITE);
			tvIndent.setBackgroundColor(Color.WHITE);
			tvInDt.setBackgroundColor(Color.WHITE);
			tvDate.setBackgroundColor(Color.WHITE);
			tvLOan.setBackgroundColor(Color.WHITE);
			tvAmount1.setBackgroundColor(Color.WHITE);
			tvPayDt.setBackgroundColor(Color.WHITE);
			tvBName.setBackgroundColor(Color.WHITE);
			tvAccount.setBackgroundColor(Color.WHITE);
			tvPayStatus.setBackgroundColor(Color.WHITE);
		}

		tvIndent.setText(mindent.get(rowno));
		tvInDt.setText(m_ind_st.get(rowno));
		tvDate.setText(m_date.get(rowno));
		tvNetWeight.setText(netWeight.get(rowno));
		tvAmount.setText(m_amount.get(rowno));
		tvLOan.setText(m_loan.get(rowno));
		tvAmount1.setText(m_amount1.get(rowno));
		tvPayDt.setText(mpay_date.get(rowno));
		tvBName.setText(bName.get(rowno));
		tvAccount.setText(mAccount.get(rowno));
		tvPayStatus.setText(payStatus.get(rowno));

		int height = tvNetWeight.getLineHeight() + 20;
		tvNetWeight.setHeight(height);
		tvAmount.setHeight(height);
		tvIndent.setHeight(height);
		tvInDt.setHeight(height);
		tvDate.setHeight(height);
		tvLOan.setHeight(height);
		tvAmount1.setHeight(height);
		tvPayDt.setHeight(height);
		tvBName.setHeight(height);
		tvAccount.setHeight(height);
		tvPayStatus.setHeight(height);

		tr.addView(tvIndent,lp);
		tr.addView(tvInDt,lp);
		tr.addView(tvDate,lp);
		tr.addView(tvNetWeight,lp);
		tr.addView(tvAmount,lp);
		tr.addView(tvLOan,lp);
		tr.addView(tvAmount1,lp);
		tr.addView(tvPayDt,lp);
		tr.addView(tvBName,lp);
		tr.addView(tvAccount,lp);
		tr.addView(tvPayStatus,lp);

		tr.setBackgroundColor(Color.BLACK);

		table.addView(tr, new TableLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

	}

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

				XmlPullParser parser = Xml.newPullParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,false);

				parser.setInput(in, null);
				parser.nextTag();
				readFeed(parser);
			} finally {
				in.close();
			}
		}

		private void readFeed(XmlPullParser parser)
				throws XmlPullParserException, IOException {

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


			while (parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				// Starts by looking for the tag
				if (name.equals("SrNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "SrNo");
					mindent.add(readText(parser));

				}


				else if (name.equals("PayUpto")) {
					parser.require(XmlPullParser.START_TAG, ns, "PayUpto");
					m_ind_st.add(readText(parser));
				}

				else if (name.equals("No_Pur")) {
					parser.require(XmlPullParser.START_TAG, ns, "No_Pur");
					m_date.add(readText(parser));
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
					m_amount1.add(readText(parser));
				}


				else if (name.equals("BANK")) {
					parser.require(XmlPullParser.START_TAG, ns, "BANK");
					mpay_date.add(readText(parser));
				}

				else if (name.equals("BRANCH")) {
					parser.require(XmlPullParser.START_TAG, ns, "BRANCH");
					bName.add(readText(parser));
				}

				else if (name.equals("AccNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "AccNo");
					mAccount.add(readText(parser));
				}

				else if (name.equals("PSHEETREFNoCPPNo")) {
					parser.require(XmlPullParser.START_TAG, ns, "PSHEETREFNoCPPNo");
					payStatus.add(readText(parser));
				}

				else {
					parser.require(XmlPullParser.START_TAG, ns, name);
					readText(parser);
				}
			}
			TableColumns.padRow(mindent, m_ind_st, m_date, netWeight, m_amount, m_loan, m_amount1, mpay_date, bName,
					mAccount, payStatus);
		}

		private String readText(XmlPullParser parser) throws IOException,
				XmlPullParserException {
			String result = "";
			if (parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
				parser.nextTag();
			}
			return result;
		}
	}

	public void showDialog2(String mess) {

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

				request1.addProperty("unit", unit);
				request1.addProperty("villcode", vcode);
				request1.addProperty("growcode", gCode);
				request1.addProperty("year", year);
				request1.addProperty("socCode", mSocCode);

				SoapSerializationEnvelope envelope1 = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope1.dotNet = true;
				envelope1.setOutputSoapObject(request1);
				envelope1.implicitTypes = true;

				HttpTransportSE androidHttpTransport = new HttpTransportSE(
						"http://service.example/sugaruser.asmx", 200000);
				androidHttpTransport.debug = true;
				androidHttpTransport.call(SOAP_ACTION, envelope1);
				SoapObject response = null;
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
				message = e.getMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (message != null) {
				try {
					InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
					XmlParser mxmlParser = new XmlParser();
					mxmlParser.parse(stream);

					if (mindent.size() != 0)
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
		wsTask.cancel(true);
		super.onDestroy();
	}
}
