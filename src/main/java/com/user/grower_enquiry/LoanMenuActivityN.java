/*
 * Shows a grower's loan records as a table. onCreate reads the year, village, grower, society and
 * unit codes from the launching intent, shows a progress dialog and starts WSTask. WSTask calls
 * the getLoanEnquiry SOAP operation on a worker thread and keeps the reply in message. On the UI
 * thread XmlParser turns that reply into six parallel column lists, and showSummary draws one row
 * per index through addRow. An empty result or a failure goes to showDialog2, which closes the
 * screen. The lists are shared between the parser and addRow, so they must exist before the task
 * runs.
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

public class LoanMenuActivityN extends AppCompatActivity {

    /**
     * Request parameters copied from the intent bundle; all are sent to the service as strings.
     */
    private String mSocCode, vcode,gCode,year,unit;

    private TextView tvScode,tvSname;

    /**
     * message holds the service's XML result, a SOAP fault text or an exception text;
     * onPostExecute treats null as a network problem.
     */
    private String id, message, vName, gName;

    private static final String NAMESPACE = "http://tempuri.org/";

    private static final String URL = "http://api.growerportal.example/sugaruser.asmx";

    private static final String SOAP_ACTION = "http://tempuri.org/getLoanEnquiry";

    private static final String method = "getLoanEnquiry";

    /**
     * Parallel columns: index i in lntp, lndes, lnamt, recamt, balamt and ldat describes the same
     * loan, and only these six are filled by the parser.
     */
    private ArrayList<String> lntp, lndes, lnamt, recamt, balamt, ldat ,mdate, mnumber, netweight, weightstatus, vill,grow, nstatus,macvar ;

    private WSTask wsTask;

    /**
     * Shown from onCreate until either showSummary finishes drawing rows or showDialog2 dismisses
     * it.
     */
    private ProgressDialog myPd_ring;

    private TableRow.LayoutParams lp;

    private TableLayout table;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_menu_n);

        myPd_ring=new ProgressDialog(new ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));

        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        // Cancelable lets the user dismiss the spinner with back, but that does not stop WSTask.
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // The extras are read from a nested Bundle stored under the key "bundle", not from the
        // intent's top-level extras.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        year = bundle.getString("year");
        vcode = bundle.getString("vill");
        gCode = bundle.getString("grower");
        mSocCode = bundle.getString("soccode");
        unit=bundle.getString("unit");

        tvSname = (TextView) findViewById(R.id.tv_gcode);
        tvScode = (TextView) findViewById(R.id.tv_vcode);

        tvSname.setText(gCode);
        tvScode.setText(vcode);

        // Display names come from the "mysettings" preferences; if absent they default to "", so
        // the header reads e.g. "/G123".
        SharedPreferences s = getSharedPreferences("mysettings", MODE_PRIVATE);
        gName = s.getString("GName", "");
        vName = s.getString("VName", "");

        // Replaces the bare codes set just above with "name/code" labels.
        tvSname.setText(gName+"/"+gCode);
        tvScode.setText(vName + "/" + vcode);

        table = (TableLayout) findViewById(R.id.table);

        // The parser appends to these lists in onPostExecute, so they must be created before the
        // task is executed.
        lntp= new ArrayList<>();
        lndes=new ArrayList<>();
        lnamt=new ArrayList<>();
        recamt=new ArrayList<>();
        balamt=new ArrayList<>();
        ldat=new ArrayList<>();

        // Started last so every field the request reads is already set.
        wsTask = new WSTask();
        wsTask.execute();
    }

    /**
     * doInBackground does the network call off the main thread and only writes message;
     * onPostExecute runs on the UI thread, where parsing and dialogs can touch views.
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

                SoapObject request = new SoapObject(NAMESPACE, method);

                SharedPreferences settings = getSharedPreferences("mysettings",
                        MODE_PRIVATE);
                settings.getString("UnitCode", "");

                // Property names must match the web method's parameter names exactly, since the
                // server binds them by name.
                request.addProperty("year", year);
                request.addProperty("unit", unit);
                request.addProperty("LO_VILLCODE", vcode);
                request.addProperty("LO_GROWERCODE", gCode);
                request.addProperty("SocCode", mSocCode);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request the way an ASP.NET .asmx service expects;
                // implicitTypes leaves out xsi:type attributes.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;

                // Timeout is in milliseconds, so 200000 allows the call up to 200 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 200000);
                androidHttpTransport.debug = true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A service fault arrives as a SoapFault in bodyIn; its text is kept in message
                // and later fails XML parsing, producing the network-problem dialog.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // .NET wraps the return value in a property named after the operation plus
                    // "Result", here getLoanEnquiryResult, which holds a NewDataSet XML string.
                    message = result.getPropertyAsString(method + "Result").toString();

                }
            } catch (Exception e) {
                // String.valueOf keeps Log.e from receiving null; a null exception message leaves
                // message null, which onPostExecute reports as a network problem.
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
                    // The reply string is re-encoded as UTF-8 bytes so the pull parser can read it
                    // as a stream.
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser xp = new XmlParser();
                    xp.parse(stream);
                    // lntp's size serves as the row count, so Table entries without a LoanType
                    // element do not count as data.
                    if (lntp.size() != 0) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found For " + gCode);
                    }
                }catch (UnsupportedEncodingException e) {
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

    private void showSummary() {

        // The Handler is created on the UI thread, so the rows are built there 1000 ms later while
        // the progress dialog stays up.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getIntent().getBundleExtra("bundle");

                int size=lntp.size();

                if(lntp.size()>0){

                    // addRow(i) reads index i from all six lists, so each must hold at least size
                    // entries.
                    for(int i=0;i<size;i++){
                        addRow(i);
                        // Requests garbage collection at i = 0, 50, 100 and so on while many rows
                        // are built.
                        if (i%50==0){
                            System.gc();
                        }
                    }
                }

                // The lists are dropped once every row is drawn; nothing later in this class reads
                // them.
                lntp=null;
                lnamt=null;
                recamt=null;
                balamt=null;
                ldat=null;
                lndes=null;

                myPd_ring.dismiss();
            }
        }, 1000);
    }

    /**
     * Builds one MyTableRow of six TextViews for loan index i and appends it to the table.
     */
    private void addRow(int i) {
        int textSize=18;

        /* Create a new row to be added. */
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.MATCH_PARENT);
        // The 1-pixel margins let the row's black background show between cells as grid lines.
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView tvLoanType = new TextView(this);
        TextView tvLoanDes = new TextView(this);
        TextView tvLoanAmount = new TextView(this);
        TextView tvRecAmount = new TextView(this);
        TextView tvBalLoan = new TextView(this);
        TextView tvLoanDate = new TextView(this);

        tvLoanType.setTextSize(textSize);
        tvLoanDes.setTextSize(textSize);
        tvLoanAmount.setTextSize(textSize);
        tvRecAmount.setTextSize(textSize);
        tvBalLoan.setTextSize(textSize);
        tvLoanDate.setTextSize(textSize);

        tvLoanType.setGravity(Gravity.LEFT);
        tvLoanDes.setGravity(Gravity.LEFT);
        tvLoanAmount.setGravity(Gravity.LEFT);
        tvRecAmount.setGravity(Gravity.LEFT);
        tvBalLoan.setGravity(Gravity.LEFT);
        tvLoanDate.setGravity(Gravity.LEFT);

        // Alternating shading: even indices 0, 2, 4 get the gradient drawable and odd ones plain
        // white.
        if (i%2 == 0) {
            tvLoanType.setBackgroundResource(R.drawable.gradient);
            tvLoanDes.setBackgroundResource(R.drawable.gradient);
            tvLoanAmount.setBackgroundResource(R.drawable.gradient);
            tvRecAmount.setBackgroundResource(R.drawable.gradient);
            tvBalLoan.setBackgroundResource(R.drawable.gradient);
            tvLoanDate.setBackgroundResource(R.drawable.gradient);
        } else {
            tvLoanType.setBackgroundColor(Color.WHITE);
            tvLoanDes.setBackgroundColor(Color.WHITE);
            tvLoanAmount.setBackgroundColor(Color.WHITE);
            tvRecAmount.setBackgroundColor(Color.WHITE);
            tvBalLoan.setBackgroundColor(Color.WHITE);
            tvLoanDate.setBackgroundColor(Color.WHITE);
        }

        tvLoanType.setText(lntp.get(i));
        tvLoanDes.setText(lndes.get(i));
        tvLoanAmount.setText(lnamt.get(i));
        tvRecAmount.setText(recamt.get(i));
        tvBalLoan.setText(balamt.get(i));
        tvLoanDate.setText(ldat.get(i));

        // Every cell gets one line height plus 20 pixels, so all six cells in a row share the same
        // height and line up.
        int height_in_pixels = tvRecAmount.getLineHeight()
                + 20;

        tvLoanType.setHeight(height_in_pixels);
        tvLoanDes.setHeight(height_in_pixels);
        tvLoanAmount.setHeight(height_in_pixels);
        tvRecAmount.setHeight(height_in_pixels);
        tvBalLoan.setHeight(height_in_pixels);
        tvLoanDate.setHeight(height_in_pixels);

        // The order of these addView calls fixes the column order: type, description, amount,
        // received, balance, date.
        tr.addView(tvLoanType, lp);
        tr.addView(tvLoanDes, lp);
        tr.addView(tvLoanAmount, lp);
        tr.addView(tvRecAmount, lp);
        tr.addView(tvBalLoan, lp);
        tr.addView(tvLoanDate, lp);
        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * This is a subclass of TableRow that is customized to hold a row of entry fields.
     * It has a method called setGrower_id that will used to save an Id number unique to this grower-row
     * and a method called getGrower_id that returns that value.
     */
    class MyTableRow extends TableRow {
        String grower_id;

        public MyTableRow (Context context){
            super(context);
        }

        public void setGrower_id(String gCode){
            grower_id = gCode;
        }

        public String getGrower_id(){
            return grower_id;
        }
    }

    /**
     * Dismisses the progress dialog and shows an alert that can't be cancelled; its Ok button
     * finishes the activity, so every error or empty result ends this screen.
     */
    public void showDialog2(String msg) {

        myPd_ring.dismiss();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));
        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                finish();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setTitle(getResources().getString(R.string.app_name));
        alertDialog.show();
    }

    /**
     * Pull parser for a NewDataSet root element whose Table children each carry one loan's fields.
     */
    public class XmlParser {
        /**
         * A null namespace lets require() match elements in any namespace.
         */
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // A null encoding lets the parser detect the encoding from the stream itself.
                parser.setInput(in, null);
                // nextTag skips the XML declaration and whitespace to reach the root start tag;
                // readFeed's require throws if that tag is not NewDataSet.
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Only start tags named Table are passed on; readEntry consumes through the matching
            // end tag, so this loop resumes at the next sibling.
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
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");

            // Each child's text goes to the list for its element name; e.g.
            // <Table><LoanType>A</LoanType><LoanAmount>500</LoanAmount></Table> adds "A" to lntp
            // and "500" to lnamt.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("LoanType")) {
                    parser.require(XmlPullParser.START_TAG, ns, "LoanType");
                    lntp.add(readText(parser));
                } else if (name.equals("LoanDes")) {
                    parser.require(XmlPullParser.START_TAG, ns, "LoanDes");
                    lndes.add(readText(parser));
                }else if (name.equals("LoanAmount")) {
                    parser.require(XmlPullParser.START_TAG, ns, "LoanAmount");
                    lnamt.add(readText(parser));
                }else if (name.equals("RecAmount")) {
                    parser.require(XmlPullParser.START_TAG, ns, "RecAmount");
                    recamt.add(readText(parser));
                }else if (name.equals("BalLoan")) {
                    parser.require(XmlPullParser.START_TAG, ns, "BalLoan");
                    balamt.add(readText(parser));
                }else if (name.equals("LoanDate")) {
                    parser.require(XmlPullParser.START_TAG, ns, "LoanDate");
                    ldat.add(readText(parser));
                }else{
                    // Unknown element: consume its text and ignore it
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
            // Called once per Table element, after its children are read, with the six column
            // lists in display order.
            TableColumns.padRow(lntp, lndes, lnamt, recamt, balamt, ldat);
        }
        /**
         * Advances one event; when it is text, returns it and moves to the end tag. An empty
         * element such as <LoanDes/> yields END_TAG at once, returns "" and leaves the parser on
         * that end tag.
         */
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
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
        // Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no dialog or
        // parsing runs after the activity is destroyed; true also interrupts the worker thread.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
