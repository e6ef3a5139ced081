/*
 * Shows a grower's indent records as a table. onCreate reads the year, village, grower, society
 * and unit codes from the launching intent's "bundle" extra and starts WSTask. WSTask calls the
 * Indents SOAP operation off the main thread and keeps the reply string in message. onPostExecute
 * feeds that string to XmlParser, which appends each Table record's fields to the activity's
 * parallel lists. When records were parsed, showSummary builds one row per record with addRow; a
 * null reply, malformed XML or an empty result goes to showDialog2, whose OK button finishes the
 * activity.
 */
package com.user.grower_enquiry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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

@SuppressWarnings("ALL")
public class MyIntentActivity extends AppCompatActivity {
    /**
     * Container for the results; addRow appends one MyTableRow to it per parsed record.
     */
    private TableLayout table;
    private TableRow.LayoutParams lp;

    /**
     * The codes are request parameters taken from the intent bundle in onCreate; gName and vName
     * come from saved preferences and only appear in the header.
     */
    private String year, vcode, gCode, gName, vName, mSocCode, unit;
    private TextView tvSname, tvScode;

    private static final String TAG = "MyIntentActivity";
    private ProgressDialog myPd_ring;
    /**
     * Reply text of the call, written by doInBackground on the worker thread and read in
     * onPostExecute on the main thread. It holds the IndentsResult XML, a SOAP fault message or an
     * exception message, and stays null when the exception had no message.
     */
    private String message;
    private String id;

    /**
     * These lists are parallel: index n in each holds one field of the n-th Table record. A
     * record that leaves a field out gets "" for it, so that holds while no field comes twice.
     */
    private ArrayList<String> isno;
    private ArrayList<String> mnumber;
    private ArrayList<String> grow;
    private ArrayList<String> vill;
    private ArrayList<String> prNo;
    private ArrayList<String> slNo;
    private ArrayList<String> category;
    private ArrayList<String> supplyCount;
    private ArrayList<String> status;
    private ArrayList<String> netweight;
    private ArrayList<String> mode;
    private ArrayList<String> indentCategory;
    private ArrayList<String> fortCol;

    private ArrayList<String> macvar;
    private ArrayList<String> mdate;
    private WSTask wsTask;
    /**
     * The action is the tempuri.org namespace plus the operation name, and method + "Result" names
     * the reply property, giving "IndentsResult".
     */
    private static final String SOAP_ACTION = "http://tempuri.org/Indents";
    private static final String method = "Indents";

    /**
     * Table row that can carry a grower id string alongside its cells; addRow builds every row of
     * the table from this type.
     */
    class MyTableRow extends TableRow {
        String grower_id;

        public MyTableRow(Context context) {
            super(context);
        }

        public void setGrower_id(String grower_id) {
            this.grower_id = grower_id;
        }

        public String getGrower_id() {
            return this.grower_id;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_intent);

        // The dialog stays up until showSummary dismisses it once the rows are built. On the
        // no-data and network paths, showDialog2 dismisses it and finishes the activity instead.
        myPd_ring = new ProgressDialog(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        // Cancelable, so Back can close this dialog without stopping WSTask.
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // The launching intent must carry a Bundle extra named "bundle"; without it getBundleExtra
        // returns null and these reads throw. A missing key inside the bundle gives a null code.
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");
        mSocCode = getIntent().getBundleExtra("bundle").getString("soccode");
        unit = getIntent().getBundleExtra("bundle").getString("unit");

        tvSname = (TextView) findViewById(R.id.tv_gcode);
        tvScode = (TextView) findViewById(R.id.tv_vcode);
        tvSname.setText(gCode);
        tvScode.setText(vcode);
        // The same "mysettings" preferences file is read again by WSTask.
        SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE);
        gName = settings.getString("GName", "");
        vName = settings.getString("VName", "");
        // tv_gcode shows GName with gCode and tv_vcode shows VName with vcode. A missing saved
        // name leaves a leading "/".
        tvSname.setText(gName + "/" + gCode);
        tvScode.setText(vName + "/" + vcode);

        table = (TableLayout) findViewById(R.id.table);

        // Only the lists XmlParser fills are created here; they must exist before onPostExecute
        // parses into them.
        isno = new ArrayList<String>();
        fortCol = new ArrayList<String>();
        prNo = new ArrayList<String>();
        slNo = new ArrayList<String>();
        category = new ArrayList<String>();
        supplyCount = new ArrayList<String>();
        status = new ArrayList<String>();
        mode = new ArrayList<String>();
        indentCategory = new ArrayList<String>();

        // An AsyncTask instance runs once; onDestroy cancels this one.
        wsTask = new WSTask();
        wsTask.execute();
    }

    /**
     * Fetches the indent XML on a background thread; doInBackground only sets message, and all
     * parsing and view work happens in onPostExecute on the main thread.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {
        String line = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The namespace and operation name must match the service's Indents method, and
                // the property names below are the parameter names it receives, filled from the
                // intent values.
                SoapObject request1 = new SoapObject("http://tempuri.org/", method);
                SharedPreferences preferences = getSharedPreferences("mysettings", MODE_PRIVATE);
                String mUnitCode = preferences.getString("UnitCode", "");
                request1.addProperty("unit", unit);
                request1.addProperty("villcode", vcode);
                request1.addProperty("growcode", gCode);
                request1.addProperty("socCode", mSocCode);
                request1.addProperty("year", year);
                Log.d(TAG, "doInBackground: request1-------" + request1);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // dotNet makes ksoap2 shape the call the way an ASP.NET .asmx service expects;
                // implicitTypes leaves type attributes off the parameters.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;

                // The second argument is the timeout in milliseconds, so the call waits up to 200
                // seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        "http://api.grower-portal.example/sugaruser.asmx", 200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A fault's text is stored in message too, so onPostExecute tries to parse it like
                // a normal reply.
                if (envelope.bodyIn instanceof SoapFault) {
                    final SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    final SoapObject result = (SoapObject) envelope.bodyIn;
                    // The IndentsResult property holds the record XML as one string, which
                    // XmlParser expects to have a NewDataSet root with Table children.
                    message = result.getPropertyAsString(method + "Result").toString();
                }
            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Log.d(TAG, "onPostExecute: " + aVoid);
            if (message != null) {
                try {
                    // The reply is turned back into UTF-8 bytes because XmlParser reads from a
                    // stream; setInput with a null encoding lets the parser detect it.
                    InputStream in = new ByteArrayInputStream(message.getBytes("UTF-8"));

                    XmlParser parser = new XmlParser();
                    parser.parse(in);
                    // isno's size is the row count. Rows are built only when at least one Table
                    // record was parsed.
                    if (isno.size() != 0) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found For " + gCode);
                    }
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
     * Builds the rows one second later through a Handler created on the main thread, so addRow
     * touches views on that thread. For 120 records rows 0 to 119 are added, and System.gc is
     * requested at rows 0, 50 and 100.
     */
    private void showSummary() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getBundleExtra("bundle");
                int size = isno.size();
                if (isno.size() > 0) {
                    for (int i = 0; i < size; i++) {
                        addRow(i);
                        if (i % 50 == 0) {
                            System.gc();
                        }
                    }
                }
                // release the parsed lists once the rows are built
                isno = null;
                prNo = null;
                slNo = null;
                category = null;
                supplyCount = null;
                status = null;
                mnumber = null;

                // The progress dialog is dismissed here, or by showDialog2.
                myPd_ring.dismiss();
            }
        }, 1000);

    }

    /**
     * Builds one row of eight centered 18sp cells for record n: SrNO, PRNO, SLNO, Category,
     * SUPPLYCNT, status and MODE, then a weighed-state label. n must be below the size of every
     * list read here, and those lists must still be set, which holds only until showSummary clears
     * them.
     */
    private void addRow(int n) {
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT,
                TableRow.LayoutParams.FILL_PARENT);
        // The one-pixel margins around each cell let the row's black background show through as
        // grid lines.
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        TextView tvindno = new TextView(this);
        TextView tvPrNo = new TextView(this);
        TextView tvSlNo = new TextView(this);
        TextView tvCategory = new TextView(this);
        TextView tvSupplyCount = new TextView(this);
        TextView tvStatus = new TextView(this);
        TextView tvMode = new TextView(this);
        TextView tvWeighStatus = new TextView(this);

        int textSize = 18;
        tvindno.setTextSize(textSize);
        tvPrNo.setTextSize(textSize);
        tvSlNo.setTextSize(textSize);
        tvCategory.setTextSize(textSize);
        tvSupplyCount.setTextSize(textSize);
        tvStatus.setTextSize(textSize);
        tvMode.setTextSize(textSize);
        tvWeighStatus.setTextSize(textSize);

        tvindno.setGravity(Gravity.CENTER);
        tvPrNo.setGravity(Gravity.CENTER);
        tvSlNo.setGravity(Gravity.CENTER);
        tvCategory.setGravity(Gravity.CENTER);
        tvSupplyCount.setGravity(Gravity.CENTER);
        tvStatus.setGravity(Gravity.CENTER);
        tvMode.setGravity(Gravity.CENTER);
        tvWeighStatus.setGravity(Gravity.CENTER);

        // alternate row backgrounds
        if (n % 2 == 0) {
            tvindno.setBackgroundResource(R.drawable.gradient);
            tvPrNo.setBackgroundResource(R.drawable.gradient);
            tvSlNo.setBackgroundResource(R.drawable.gradient);
            tvCategory.setBackgroundResource(R.drawable.gradient);
            tvSupplyCount.setBackgroundResource(R.drawable.gradient);
            tvStatus.setBackgroundResource(R.drawable.gradient);
            tvMode.setBackgroundResource(R.drawable.gradient);
            tvWeighStatus.setBackgroundResource(R.drawable.gradient);

        } else {
            tvindno.setBackgroundColor(Color.WHITE);
            tvPrNo.setBackgroundColor(Color.WHITE);
            tvSlNo.setBackgroundColor(Color.WHITE);
            tvCategory.setBackgroundColor(Color.WHITE);
            tvSupplyCount.setBackgroundColor(Color.WHITE);
            tvStatus.setBackgroundColor(Color.WHITE);
            tvMode.setBackgroundColor(Color.WHITE);
            tvWeighStatus.setBackgroundColor(Color.WHITE);

        }
        String weighStatus = "";
        // Only the exact text "Weighted" selects the first label; any other status text gets the
        // second.
        if (status.get(n).equals("Weighted")) {
            weighStatus = "तुली हुई ";
        } else {
            weighStatus = "बगैर तुली हुई ";
        }
        tvindno.setText(isno.get(n));
        tvPrNo.setText(prNo.get(n));
        tvSlNo.setText(slNo.get(n));
        tvCategory.setText(category.get(n));
        tvSupplyCount.setText(supplyCount.get(n));
        tvStatus.setText(status.get(n));
        tvMode.setText(mode.get(n));
        tvWeighStatus.setText(weighStatus);

        // Row height is one line of the category cell's text plus 20 pixels, set on all eight
        // cells so they line up.
        int rowHeight = tvCategory.getLineHeight() + 20;
        tvindno.setHeight(rowHeight);
        tvPrNo.setHeight(rowHeight);
        tvSlNo.setHeight(rowHeight);
        tvCategory.setHeight(rowHeight);
        tvSupplyCount.setHeight(rowHeight);
        tvStatus.setHeight(rowHeight);
        tvMode.setHeight(rowHeight);
        tvWeighStatus.setHeight(rowHeight);

        tr.addView(tvindno, lp);
        tr.addView(tvPrNo, lp);
        tr.addView(tvSlNo, lp);
        tr.addView(tvCategory, lp);
        tr.addView(tvSupplyCount, lp);
        tr.addView(tvStatus, lp);
        tr.addView(tvMode, lp);
        tr.addView(tvWeighStatus, lp);

        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Dismisses the progress dialog and shows a non-cancelable alert, so Back cannot close it; its
     * only button cancels the alert and finishes the activity.
     */
    public void showDialog2(String message) {
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message).setCancelable(false).setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        MyIntentActivity.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Pull parser for the reply: it expects a NewDataSet root, walks its Table children and
     * appends each known child's text to the activity's list for that field, holding no parse
     * state of its own.
     */
    public class XmlParser {

        /**
         * A null namespace makes require check only the event type and the name.
         */
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {

            try {
                XmlPullParser parser = Xml.newPullParser();
                // With namespaces off, getName returns tag names as written, which is what the
                // string comparisons below match.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(in, null);
                // nextTag skips the prolog and whitespace to the root start tag that readFeed
                // checks.
                parser.nextTag();

                readFeed(parser);
            } finally {
                in.close();
            }

        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            // Any other root throws XmlPullParserException, which onPostExecute shows as a network
            // problem.
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");

            readTables(parser);
        }

        /**
         * Reads one Table element, starting on its start tag and ending on its end tag. readText
         * leaves the parser on each child's end tag, so the next call to next moves to the
         * following sibling and whitespace between them is skipped. For
         * <Table><SrNO>3</SrNO><PRNO>12</PRNO></Table>, isno gets "3" and prNo gets "12" before
         * padRow runs.
         */
        private void readEntry(XmlPullParser parser) throws IOException, XmlPullParserException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("SrNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SrNO");
                    isno.add(readText(parser));
                } else if (name.equals("FortCol")) {
                    parser.require(XmlPullParser.START_TAG, ns, "FortCol");
                    fortCol.add(readText(parser));
                } else if (name.equals("PRNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "PRNO");
                    prNo.add(readText(parser));
                } else if (name.equals("SLNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SLNO");
                    slNo.add(readText(parser));
                } else if (name.equals("Category")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Category");
                    category.add(readText(parser));
                } else if (name.equals("SUPPLYCNT")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SUPPLYCNT");
                    supplyCount.add(readText(parser));
                } else if (name.equals("status")) {
                    parser.require(XmlPullParser.START_TAG, ns, "status");
                    status.add(readText(parser));
                } else if (name.equals("MODE")) {
                    parser.require(XmlPullParser.START_TAG, ns, "MODE");
                    mode.add(readText(parser));
                } else if (name.equals("IndentCategory")) {
                    parser.require(XmlPullParser.START_TAG, ns, "IndentCategory");
                    indentCategory.add(readText(parser));
                } else {
                    // skip unknown elements
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
            TableColumns.padRow(isno, fortCol, prNo, slNo, category, supplyCount, status, mode, indentCategory);
        }

        /**
         * Returns the element's text and leaves the parser on its end tag. An empty element yields
         * no TEXT event, so next lands on the end tag at once and "" is returned;
         * <MODE>Cart</MODE> gives "Cart".
         */
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

        /**
         * Walks the root's children until next reaches an end tag; only Table elements are read,
         * and text events between them are skipped.
         */
        private void readTables(XmlPullParser parser) throws IOException, XmlPullParserException {

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                if (parser.getName().equals("Table")) {
                    readEntry(parser);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the worker if it is still running, and a cancelled AsyncTask
        // skips onPostExecute, so no parsing or dialog happens after the activity is gone.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
