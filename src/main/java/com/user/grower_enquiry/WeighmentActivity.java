/*
 * Shows one grower's weighment records for a season as a table. onCreate reads the year, village,
 * grower, society and unit codes from the intent's "bundle" extra, shows a progress dialog and
 * starts WSTask, which calls the getweightment SOAP operation off the main thread and stores the
 * reply string in message. Back on the main thread, onPostExecute hands that string to XmlParser,
 * which fills parallel column lists one Table entry at a time. showSummary then builds one row per
 * index through addRow, while showDialog2 reports an empty or failed reply and closes the screen.
 * The parser appends to the lists and showSummary reads and then nulls them, so they serve a
 * single load.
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

public class WeighmentActivity extends AppCompatActivity {

    /**
     * Operation name used twice: it forms the SOAP action (the namespace plus this name) and the
     * reply property that doInBackground reads, getweightmentResult.
     */
    private static final String method = "getweightment";
    private static final String SOAP_ACTION = "http://tempuri.org/" + method;
    private TableLayout table;
    private TextView tvSname,tvScode;
    private String year;
    private String vcode,mSocCode;
    private String gCode,id;
    private String unit;
    private String gName,vName;
    /**
     * Raw reply, written by doInBackground on the worker thread and read by onPostExecute on the
     * main thread. It holds the result XML, a SOAP fault text or an exception message; null sends
     * onPostExecute to the Network Problem dialog.
     */
    private String message;
    private ProgressDialog myPd_ring;
    /**
     * Parallel column lists: index i of each list belongs to the i-th Table entry of the reply,
     * and addRow reads that one index from every list.
     */
    private ArrayList<String> isno, mnumber, mdate,centre,vill,grow,macvar,
            mode, gross,indent, tare, totalWeight, amount, variety,weightstatus;
    private TableRow.LayoutParams lp;

    private WSTask wsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weighment);
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(WeighmentActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        // The progress dialog is dismissed in showSummary, after the rows are added, or by
        // showDialog2.
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();
        // getBundleExtra is dereferenced directly, so the launching intent must carry a "bundle"
        // extra; all five values go unchanged into the SOAP request.
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");
        mSocCode = getIntent().getBundleExtra("bundle").getString("soccode");
        unit = getIntent().getBundleExtra("bundle").getString("unit");

        tvSname = (TextView) findViewById(R.id.tv_gcode);
        tvScode = (TextView) findViewById(R.id.tv_vcode);
        tvSname.setText(gCode);
        tvScode.setText(vcode);

        // Names stored under GName and VName; when absent they are "", so the labels show only
        // "/code".
        SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        gName =  settings.getString("GName", "");
        vName =  settings.getString("VName", "");

        // These replace the texts set just above; for example, a stored village name North and
        // code 12 show "North/12".
        tvSname.setText(gName + "/" + gCode);
        tvScode.setText(vName + "/" + vcode);
        table = (TableLayout) findViewById(R.id.table);
        isno = new ArrayList<String>();
        mnumber = new ArrayList<String>();
        mdate = new ArrayList<String>();
        centre = new ArrayList<String>();
        mode = new ArrayList<String>();
        gross = new ArrayList<String>();
        tare = new ArrayList<String>();
        totalWeight = new ArrayList<String>();
        amount = new ArrayList<String>();
        indent = new ArrayList<String>();
        variety = new ArrayList<String>();
        // Kept in a field so onDestroy can cancel it.
        wsTask = new WSTask();
        wsTask.execute();
    }
    /**
     * TableRow that can also carry a grower id string through its getter and setter.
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
            return grower_id;
        }
    }
    /**
     * Runs the blocking SOAP call in doInBackground and leaves all parsing and view work to
     * onPostExecute, which AsyncTask runs on the main thread.
     */
    private class WSTask extends AsyncTask<Void,Void,Void> {
        String line = null;
        @Override
        protected  void onPreExecute(){
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Each added property becomes a child element of the getweightment request, in the
                // order added.
                SoapObject request1 = new SoapObject("http://tempuri.org/", method);
                request1.addProperty("is_g_vill", vcode);
                request1.addProperty("is_g_code", gCode);
                request1.addProperty("year", year);
                request1.addProperty("SocCode", mSocCode);
                getSharedPreferences("mysettings", Context.MODE_PRIVATE).getString("UnitCode", "");
                request1.addProperty("unit", unit);

                // dotNet makes ksoap2 encode the request for a .NET ASMX service, and
                // implicitTypes leaves out the xsi:type attributes on the parameters.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;

                // The timeout is in milliseconds, so the call can block this worker thread for up
                // to 200 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://api.service.example/sugaruser.asmx",200000);
                // debug makes the transport keep the request and response dumps.
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                Object result = envelope.bodyIn;

                // A fault's text is stored like a normal reply; it is not XML rooted at
                // NewDataSet, so parsing it ends in the Network Problem dialog.
                if (result instanceof SoapFault) {
                    SoapFault sf = (SoapFault)result;
                    WeighmentActivity.this.message=sf.getMessage();
                    Log.d("message>>>>>>>", "doInBackground: "+message);
                }else {
                    // On success, the text of the getweightmentResult element is the XML document
                    // that XmlParser reads.
                    SoapObject resultsArray = (SoapObject) result;
                    WeighmentActivity.this.message = resultsArray.getPropertyAsString(method+"Result").toString();
                }
            }catch (Exception e){
                // Any failure (connection, timeout, a missing result property or a failed cast)
                // lands here, and its message becomes the reply.
                Log.e("Exception", String.valueOf(e.getMessage()));
                WeighmentActivity.this.message = e.getMessage();
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d("result>>>>>>", "onPostExecute: "+result);
            // Runs only if the task was not cancelled, because AsyncTask calls onCancelled instead
            // of onPostExecute after cancel.
            if(message!=null){
                InputStream inputStream;
                try{
                    // The reply is turned back into UTF-8 bytes because XmlParser reads from a
                    // stream.
                    inputStream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser xParser = new XmlParser();
                    xParser.parse(inputStream);
                        // srno values decide whether rows exist; a Table entry that lacks srno
                        // gets "" for it, so only a reply with no Table entries counts as empty.
                        if(isno.size()!=0){
                            showSummary();
                        }else{
                            showDialog2("No Data Found For " + gCode);
                        }

                }catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                }catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                showDialog2("Network Problem.");
            }
        }
    }
    /**
     * Each recognized element appends one value to its outer list, so a Table must hold every
     * listed element at most once. addRow reads the same index from all lists, so a missing
     * element gets "" in its list.
     */
    public class XmlParser {
        // We don't use namespaces
        private final String ns = null;
        public void parse(InputStream in) throws XmlPullParserException,
                IOException {
            try {
                // Namespace processing is off, so the tag names below match plain names without
                // prefixes.
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                parser.setInput(in, null);
                // nextTag skips the XML declaration and whitespace and stops on the root start tag
                // that readFeed requires.
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }
        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // The root must be NewDataSet; otherwise require throws, and onPostExecute shows
            // "Network Problem.".
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // The first END_TAG seen at this level is NewDataSet's own, because readEntry consumes
            // each Table up to and including its end tag.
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
        private void readEntry(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            // Every child branch below leaves the parser on that child's end tag, so the END_TAG
            // that stops this loop is the Table's own.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                // Each branch checks the tag again and appends the element's text to the matching
                // column list.
                if (name.equals("srno")) {
                    parser.require(XmlPullParser.START_TAG, ns, "srno");
                    isno.add(readText(parser));
                } else if (name.equals("m_number")) {
                    parser.require(XmlPullParser.START_TAG, ns, "m_number");
                    mnumber.add(readText(parser));
                }  else if (name.equals("M_DATE")) {
                    parser.require(XmlPullParser.START_TAG, ns, "M_DATE");
                    mdate.add(readText(parser));
                } else  if (name.equals("Centre")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Centre");
                    centre.add(readText(parser));
                }  else if (name.equals("Mode")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Mode");
                    mode.add(readText(parser));
                } else if (name.equals("m_gross")) {
                    parser.require(XmlPullParser.START_TAG, ns, "m_gross");
                    gross.add(readText(parser));
                } else  if (name.equals("m_tare")) {
                    parser.require(XmlPullParser.START_TAG, ns, "m_tare");
                    tare.add(readText(parser));
                } else  if (name.equals("TotalWeight")) {
                    parser.require(XmlPullParser.START_TAG, ns, "TotalWeight");
                    totalWeight.add(readText(parser));
                } else  if (name.equals("m_amount")) {
                    parser.require(XmlPullParser.START_TAG, ns, "m_amount");
                    amount.add(readText(parser));
                } else  if (name.equals("m_indent")) {
                    parser.require(XmlPullParser.START_TAG, ns, "m_indent");
                    indent.add(readText(parser));
                } else if (name.equals("Variety")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Variety");
                    variety.add(readText(parser));
                } else {
                    // Skip unknown elements
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    // readText steps over a text-only element and leaves the parser on its end
                    // tag, like the known branches.
                    readText(parser);
                }
            }
            // Called once per Table, after all its children are read, so the lists are evened
            // entry by entry.
            TableColumns.padRow(isno, mnumber, mdate, centre, mode, gross, tare, totalWeight, amount,
                    indent, variety);
        }
        /**
         * Reads a text-only element. For <m_gross>120</m_gross>, next gives TEXT "120" and nextTag
         * moves to the end tag; for <m_gross/> or <m_gross></m_gross>, next gives END_TAG at once
         * and "" is returned.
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
    }
    private void showSummary(){
        // The Handler is created on the main thread inside onPostExecute, so the rows are built on
        // the UI thread, one second after the reply is parsed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getIntent().getBundleExtra("bundle");
                int s_count = isno.size();
                if(isno.size()>0){
                    for(int i=0;i<s_count;i++){
                        addRow(i);
                        // Requests garbage collection at i = 0, 50, 100 and so on while rows are
                        // being built.
                        if(i % 50 == 0) {
                            System.gc();
                        }
                    }
                }
                // The lists are released once the rows exist; after this, anything that reads them
                // (parsing or addRow) would throw, so the screen loads only once.
                isno = null;mnumber = null; mdate = null; centre = null; mode = null;
                gross = null; tare = null; totalWeight = null; amount = null; indent = null;
                variety = null;
                // The progress dialog closes only after every row has been added.
                myPd_ring.dismiss();
            }
        }, 1000);
    }
    /**
     * Builds one table row from index i of every column list; the eleven cells appear in the order
     * srno, m_number, M_DATE, Centre, Mode, gross, tare, total weight, amount, indent, variety.
     */
    private void addRow(int i){
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        lp.setMargins(1, 1, 1, 1);
        MyTableRow  tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvisno = new TextView(this);TextView tvmnumber = new TextView(this);
        TextView tvmdate = new TextView(this);TextView tvCentre = new TextView(this);TextView tvMode = new TextView(this);
        TextView tvGross = new TextView(this);TextView tvTare = new TextView(this);TextView tvTotalWeight = new TextView(this);
        TextView tvAmount = new TextView(this);TextView tvVariety = new TextView(this);TextView tvIndent = new TextView(this);
        // setTextSize with a plain number uses scaled pixels (sp), so the 18 follows the user's
        // font scale.
        int textSize = 18;
        tvisno.setTextSize(textSize);tvmnumber.setTextSize(textSize);
        tvmdate.setTextSize(textSize);tvCentre.setTextSize(textSize);tvMode.setTextSize(textSize);
        tvGross.setTextSize(textSize);tvTare.setTextSize(textSize);tvTotalWeight.setTextSize(textSize);
        tvAmount.setTextSize(textSize);tvIndent.setTextSize(textSize); tvVariety.setTextSize(textSize);
        tvisno.setGravity(Gravity.CENTER);tvmnumber.setGravity(Gravity.CENTER);
        tvmdate.setGravity(Gravity.CENTER);tvCentre.setGravity(Gravity.CENTER);tvMode.setGravity(Gravity.CENTER);
        tvGross.setGravity(Gravity.CENTER);tvTare.setGravity(Gravity.CENTER);tvTotalWeight.setGravity(Gravity.CENTER);
        tvAmount.setGravity(Gravity.CENTER);tvIndent.setGravity(Gravity.CENTER); tvVariety.setGravity(Gravity.CENTER);
        // Even rows (0, 2, 4 and so on) get the gradient drawable and odd rows get white, which
        // stripes the table.
        if((i % 2)== 0){
            tvisno.setBackgroundResource(R.drawable.gradient);tvmnumber.setBackgroundResource(R.drawable.gradient);
            tvmdate.setBackgroundResource(R.drawable.gradient);tvCentre.setBackgroundResource(R.drawable.gradient);tvMode.setBackgroundResource(R.drawable.gradient);
            tvGross.setBackgroundResource(R.drawable.gradient);tvTare.setBackgroundResource(R.drawable.gradient);tvTotalWeight.setBackgroundResource(R.drawable.gradient);
            tvAmount.setBackgroundResource(R.drawable.gradient);tvIndent.setBackgroundResource(R.drawable.gradient); tvVariety.setBackgroundResource(R.drawable.gradient);
        }else{
            tvisno.setBackgroundColor(Color.WHITE);tvmnumber.setBackgroundColor(Color.WHITE);
            tvmdate.setBackgroundColor(Color.WHITE);tvCentre.setBackgroundColor(Color.WHITE);
            tvMode.setBackgroundColor(Color.WHITE);tvGross.setBackgroundColor(Color.WHITE);tvTare.setBackgroundColor(Color.WHITE);
            tvTotalWeight.setBackgroundColor(Color.WHITE);tvAmount.setBackgroundColor(Color.WHITE);tvIndent.setBackgroundColor(Color.WHITE); tvVariety.setBackgroundColor(Color.WHITE);
        }
            // Every list must have an entry at index i; reading a shorter list would throw
            // IndexOutOfBoundsException.
            tvisno.setText(isno.get(i));
        Log.d(">>>>>>>>>>", "addRow: "+isno.get(i));
            tvmnumber.setText(mnumber.get(i));
            tvmdate.setText(mdate.get(i));
            tvCentre.setText(centre.get(i));
            tvMode.setText(mode.get(i));
            tvGross.setText(gross.get(i));
            tvTare.setText(tare.get(i));
            tvTotalWeight.setText(totalWeight.get(i));
            tvAmount.setText(amount.get(i));
            tvIndent.setText(indent.get(i));
            tvVariety.setText(variety.get(i));
        int increment = 20;
        // One height for all cells keeps the row even: the line height of the 18-size text plus 20
        // pixels, applied with setHeight.
        int height_in_pixels = tvIndent.getLineHeight() + increment;
        tvisno.setHeight(height_in_pixels);
        tvmnumber.setHeight(height_in_pixels);
        tvmdate.setHeight(height_in_pixels);
        tvCentre.setHeight(height_in_pixels);
        tvMode.setHeight(height_in_pixels);
        tvGross.setHeight(height_in_pixels);
        tvTare.setHeight(height_in_pixels);
        tvTotalWeight.setHeight(height_in_pixels);
        tvAmount.setHeight(height_in_pixels);
        tvIndent.setHeight(height_in_pixels);
        tvVariety.setHeight(height_in_pixels);
            // Each cell uses the 1-pixel margins in lp, so the black row background shows through
            // as grid lines between cells.
            tr.addView(tvisno, lp);tr.addView(tvmnumber, lp);tr.addView(tvmdate, lp);
            tr.addView(tvCentre, lp);tr.addView(tvMode, lp);tr.addView(tvGross, lp);tr.addView(tvTare, lp);
            tr.addView(tvTotalWeight, lp);tr.addView(tvAmount, lp);tr.addView(tvIndent, lp);tr.addView(tvVariety, lp);
            tr.setBackgroundColor(Color.BLACK);
            table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                    TableLayout.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Reports an empty or failed reply. The progress dialog is dismissed first, and the alert
     * cannot be cancelled, so Ok is the only way out.
     */
    public void showDialog2(String message){
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(WeighmentActivity.this,
                android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        // Closing the alert also finishes the activity, returning the user to the
                        // previous screen.
                        finish();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption stops a pending call where possible and keeps onPostExecute
        // from touching views after the activity is destroyed.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
