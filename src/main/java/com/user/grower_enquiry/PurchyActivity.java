/*
 * Fetches a grower's indent records from a SOAP web service and shows them as a striped table.
 * onCreate reads the year, village, grower and society codes from the launching intent, shows a
 * progress ring and starts WSTask. Its background step calls getIndents and leaves the reply
 * string in message. onPostExecute then feeds that string to XmlParser, which appends one value
 * per recognised child tag of each Table element to nine parallel lists. If the first list is
 * non-empty, showSummary turns each index into one table row and then drops the lists; otherwise,
 * or on a parse or network failure, showDialog2 reports the problem and closes the screen.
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

public class PurchyActivity extends AppCompatActivity {
    /**
     * Serves both as the SOAP method name and, with "Result" appended, as the name of the reply
     * property read in doInBackground.
     */
    private static final String method = "getIndents";
    private static final String SOAP_ACTION = "http://tempuri.org/getIndents";
    private String gCode,vcode, year;
    private TextView tvScode,tvSname;
    private String mSocCode;
    private TableRow.LayoutParams lp;
    /**
     * XmlParser fills these nine lists in parallel, one value per tag per Table entry, and addRow
     * reads them by index; showSummary sets them to null once the table is built.
     */
    private ArrayList<String> isno;
    private ArrayList<String> mnumber;
    private ArrayList<String> mdate;
    private ArrayList<String> netweight;
    private ArrayList<String> mamount;
    private ArrayList<String>  mvariety;
    private ArrayList<String>  isisdt;
    private ArrayList<String>  isftn;
    private ArrayList<String>  iscol;
    /**
     * Shown in onCreate and dismissed either by showSummary after the rows exist or by
     * showDialog2.
     */
    private ProgressDialog myPd_ring;
    private WSTask wsTask;
    private TableLayout table;
    /**
     * Written on the background thread and read in onPostExecute; null means no reply and no
     * exception text.
     */
    private String message;
    private String gName;
    private String vName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchy);
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(PurchyActivity.this,android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();
        // All four values come from the Bundle stored under the "bundle" extra; if that extra is
        // absent, getBundleExtra returns null and this line throws.
        year=getIntent().getBundleExtra("bundle").getString("year");
        vcode=getIntent().getBundleExtra("bundle").getString("vill");
        gCode=getIntent().getBundleExtra("bundle").getString("grower");
        mSocCode=getIntent().getBundleExtra("bundle").getString("soccode");

        tvSname= (TextView) findViewById(R.id.tv_gcode);
        tvScode= (TextView) findViewById(R.id.tv_vcode);

        tvSname.setText(gCode);
        tvScode.setText(vcode);

        SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        gName = settings.getString("GName", "");
        vName = settings.getString("VName", "");
        // Replaces the plain codes set just above with name/code, using names saved in
        // preferences; with no saved names this gives "/" plus the code, e.g. "/12".
        tvSname.setText(gName + "/" + gCode);
        tvScode.setText(vName + "/" + vcode);

        table= (TableLayout) findViewById(R.id.table);
        isno = new ArrayList<>();
        mnumber = new ArrayList<>();
        mdate = new ArrayList<>();
        netweight = new ArrayList<>();
        mamount = new ArrayList<>();
        mvariety = new ArrayList<>();
        isisdt = new ArrayList<>();
        isftn = new ArrayList<>();
        iscol = new ArrayList<>();
        // The task is kept in a field so onDestroy can cancel it.
        wsTask=new WSTask();
        wsTask.execute();
    }


    /**
     * Builds the rows one second later on the Handler's thread, which is the main thread because
     * this is called from onPostExecute. The lists are nulled afterwards, so this must run only
     * once per loaded reply, and addRow cannot be called after it.
     */
    private void showSummary() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                getIntent().getBundleExtra("bundle");
                int size = isno.size();
                if (isno.size() > 0) {
                    for (int i = 0; i < size; i++) {
                        addRow(i);
                        // Periodically hint the GC while building large tables
                        if (i % 50 == 0)
                            System.gc();
                    }

                }
                // Dropping the lists releases the parsed strings once their values are held by the
                // table's views.
                isno = null;
                mnumber=null;
                mdate=null;
                netweight=null;
                mamount=null;
                mvariety=null;
                isisdt=null;
                isftn=null;
                iscol=null;
                 // Dismissing here rather than in onPostExecute keeps the ring visible until every
                 // row has been added.
                 myPd_ring.dismiss();
            }
        }, 1000);
    }

    /**
     * Appends one row for the given index with eleven centred cells of text size 18. The first
     * nine cells show the value at that index of each list, in field order, and the last two carry
     * no text. Every list must hold at least index + 1 entries, or get throws.
     */
    private void addRow(int index) {
        int textSize = 18;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.FILL_PARENT);
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(PurchyActivity.this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        TextView tvisno = new TextView(this);
        TextView tvmnumber = new TextView(this);
        TextView tvmdate = new TextView(this);
        TextView tvNetweight = new TextView(this);
        TextView tvmamount = new TextView(this);
        TextView tvmvariety = new TextView(this);
        TextView tvisdt = new TextView(this);
        TextView tvisftn = new TextView(this);
        TextView tviscol = new TextView(this);
        TextView tvdsdt = new TextView(this);
        TextView tvmd_name = new TextView(this);


        tvisno.setTextSize(textSize);
        tvmnumber.setTextSize(textSize);
        tvmdate.setTextSize(textSize);
        tvNetweight.setTextSize(textSize);
        tvmamount.setTextSize(textSize);
        tvmvariety.setTextSize(textSize);
        tvisdt.setTextSize(textSize);
        tvisftn.setTextSize(textSize);
        tviscol.setTextSize(textSize);
        tvmd_name.setTextSize(textSize);
        tvdsdt.setTextSize(textSize);

        tvisno.setGravity(Gravity.CENTER);
        tvmnumber.setGravity(Gravity.CENTER);
        tvmdate.setGravity(Gravity.CENTER);
        tvNetweight.setGravity(Gravity.CENTER);
        tvmamount.setGravity(Gravity.CENTER);
        tvmvariety.setGravity(Gravity.CENTER);
        tvisdt.setGravity(Gravity.CENTER);
        tvisftn.setGravity(Gravity.CENTER);
        tviscol.setGravity(Gravity.CENTER);
        tvmd_name.setGravity(Gravity.CENTER);
        tvdsdt.setGravity(Gravity.CENTER);

        // Alternates stripes: even indexes (0, 2, 4, ...) use the gradient drawable and odd ones
        // use white.
        if (index % 2 == 0) {
            tvisno.setBackgroundResource(R.drawable.gradient);
            tvmnumber.setBackgroundResource(R.drawable.gradient);
            tvmdate.setBackgroundResource(R.drawable.gradient);
            tvNetweight.setBackgroundResource(R.drawable.gradient);
            tvmamount.setBackgroundResource(R.drawable.gradient);
            tvmvariety.setBackgroundResource(R.drawable.gradient);
            tvisdt.setBackgroundResource(R.drawable.gradient);
            tvisftn.setBackgroundResource(R.drawable.gradient);
            tviscol.setBackgroundResource(R.drawable.gradient);
            tvmd_name.setBackgroundResource(R.drawable.gradient);
            tvdsdt.setBackgroundResource(R.drawable.gradient);
        } else {
            tvisno.setBackgroundColor(Color.WHITE);
            tvmnumber.setBackgroundColor(Color.WHITE);
            tvmdate.setBackgroundColor(Color.WHITE);
            tvNetweight.setBackgroundColor(Color.WHITE);
            tvmamount.setBackgroundColor(Color.WHITE);
            tvmvariety.setBackgroundColor(Color.WHITE);
            tvisdt.setBackgroundColor(Color.WHITE);
            tvisftn.setBackgroundColor(Color.WHITE);
            tviscol.setBackgroundColor(Color.WHITE);
            tvmd_name.setBackgroundColor(Color.WHITE);
            tvdsdt.setBackgroundColor(Color.WHITE);
        }

        tvisno.setText(isno.get(index));
        tvmnumber.setText(mnumber.get(index));
        tvmdate.setText(mdate.get(index));
        tvNetweight.setText(netweight.get(index));
        tvmamount.setText(mamount.get(index));
        tvmvariety.setText(mvariety.get(index));
        tvisdt.setText(isisdt.get(index));
        tvisftn.setText(isftn.get(index));
        tviscol.setText(iscol.get(index));
        // Every cell gets the same height, the line height of one empty cell plus 20 pixels, so
        // all rows stay uniform.
        int height_in_pixels = tvmd_name.getLineHeight() + 20;
        tvisno.setHeight(height_in_pixels);
        tvmnumber.setHeight(height_in_pixels);
        tvmdate.setHeight(height_in_pixels);
        tvNetweight.setHeight(height_in_pixels);
        tvmamount.setHeight(height_in_pixels);
        tvmvariety.setHeight(height_in_pixels);
        tvisdt.setHeight(height_in_pixels);
        tvisftn.setHeight(height_in_pixels);
        tviscol.setHeight(height_in_pixels);
        tvmd_name.setHeight(height_in_pixels);
        tvdsdt.setHeight(height_in_pixels);

       // The 1-pixel margins on lp let the row's black background show between cells as grid
       // lines.
       tr.addView(tvisno, lp);
        tr.addView(tvmnumber, lp);
        tr.addView(tvmdate, lp);
        tr.addView(tvNetweight, lp);
        tr.addView(tvmamount, lp);
        tr.addView(tvmvariety, lp);
        tr.addView(tvisdt, lp);
        tr.addView(tvisftn, lp);
        tr.addView(tviscol, lp);
        tr.addView(tvmd_name, lp);
        tr.addView(tvdsdt, lp);
        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));

    }




    /**
     * TableRow that can carry a grower_id string; addRow creates these rows but does not set it.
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
     * Stops the progress ring and shows an alert that cannot be cancelled. Its Ok button closes
     * the dialog and finishes the activity, so every path through here ends the screen once the
     * user confirms.
     */
    public void showDialog2(String message) {

        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(PurchyActivity.this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                                finish();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }




    /**
     * Parses the reply into the activity's nine lists by writing to the outer fields directly, so
     * it must run before showSummary nulls them.
     */
    public class XmlParser {
        // We don't use namespaces
        private final String ns = null;

        // parse function for initialling the XML parsing
        public void parse(InputStream in)
                throws XmlPullParserException, IOException {

            // The finally block closes the stream even when parsing throws.
            try {
                // XmlPullParser is interface for XML parsing where parser would
                // look like START_TAG , TEXT, END_TAG
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                parser.setInput(in, null);
                // Moves to the root element so readFeed can require it.
                parser.nextTag();

                readFeed(parser);// this starts reading the xml doc

            } finally {
                // again its necessary to close the stream
                in.close();
            }
        }

        /**
         * The root must be NewDataSet, or require throws XmlPullParserException, which
         * onPostExecute turns into a "Network Problem." dialog. Each Table start tag under the
         * root goes to readEntry, and the loop stops at the first end tag seen at this level,
         * normally the root's own.
         */
        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {

            // require check whether a START_TAG "NewDataSet" which tells it
            // would be a proper list

            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            while (parser.next() != XmlPullParser.END_TAG) {
                // check after the tag
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    // Skips whitespace text and other non-start events between elements.
                    continue;
                }
                // read Start_Tag as "Table"
                String name = null;
                name = parser.getName();
                if (name.equals("Table")) {
                    // this will read xml element inside TABLE tag
                    readEntry(parser);
                }
            }
        }

        /**
         * Reads one Table element up to its end tag and maps each known child tag to one list. For
         * example, <SrNO>3</SrNO> appends "3" to isno, and <FortCol>A</FortCol> appends "A" to
         * mnumber.
         */
        private void readEntry(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("SrNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SrNO");
                   isno.add(readText(parser));
                }else if (name.equals("FortCol")) {
                    parser.require(XmlPullParser.START_TAG, ns, "FortCol");
                   mnumber.add(readText(parser));
                } else if (name.equals("PRNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "PRNO");
                   mdate.add(readText(parser));
                } else if (name.equals("SLNO")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SLNO");
                  netweight.add(readText(parser));
                } else if (name.equals("Category")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Category");
                   mamount.add(readText(parser));
                } else if (name.equals("SUPPLYCNT")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SUPPLYCNT");
                  mvariety.add(readText(parser));
                } else if (name.equals("Status")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Status");
                   isisdt.add(readText(parser));
                }else if (name.equals("MODE")) {
                    parser.require(XmlPullParser.START_TAG, ns, "MODE");
                  isftn.add(readText(parser));
                }else if (name.equals("IndentCategory")) {
                    parser.require(XmlPullParser.START_TAG, ns, "IndentCategory");
                   iscol.add(readText(parser));
                } else {
                    // Does nothing for the irrelevant tags but for VERY
                    // necessary situation we might need to know those tables
                    parser.require(XmlPullParser.START_TAG, ns, name);

                    // Unknown children are read and discarded so the parser moves past them.
                    readText(parser);

                }

            }
            // Passes all nine lists after each Table entry, in the same order in which addRow
            // reads them.
            TableColumns.padRow(isno, mnumber, mdate, netweight, mamount, mvariety, isisdt, isftn, iscol);

        }

        // Extracts the text value of the current tag.
        private String readText(XmlPullParser parser) throws IOException,
                XmlPullParserException {
            // Returns the text of the current element and leaves the parser on its end tag; an
            // empty element such as <Status/> gives "" because next() then returns END_TAG
            // directly.
            String result = "";
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }
    }


    private class WSTask extends AsyncTask<Void, Void, Void> {

        String line = null;
        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                // Builds the getIndents call with five properties: village, grower, society, year
                // and the unit code saved in preferences, which is "" when none is stored.
                SoapObject request = new SoapObject("http://tempuri.org/", method);
                request.addProperty("is_g_vill", vcode);
                request.addProperty("is_g_code", gCode);
                request.addProperty("socCode", mSocCode);
                request.addProperty("year", year);
                SharedPreferences sharedPreferences=getSharedPreferences("mysettings",MODE_PRIVATE);
                String myString=sharedPreferences.getString("UnitCode","");
                request.addProperty("unit",myString);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // The dotNet flag selects the encoding style that ASP.NET services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                // The timeout is 200000 milliseconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://api.service.example/sugaruser.asmx",200000);
                androidHttpTransport.debug =true;
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A SOAP fault's text is stored in message just like a normal reply; unless it
                // parses as a NewDataSet document, onPostExecute ends in the "Network Problem."
                // dialog.
                if (envelope.bodyIn instanceof SoapFault)
                {
                    SoapFault sf = (SoapFault) envelope.bodyIn;

                    message=sf.getMessage();
                }
                else
                {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The reply body carries the dataset as an XML string in the getIndentsResult
                    // property.
                    message=result.getPropertyAsString(method+"Result").toString();
                }
            } catch (Exception e) {

                // Any failure leaves the exception text in message; if that text is null, message
                // is null and onPostExecute takes its "Network Problem." branch.
                Log.e("Exception", String.valueOf(e.getMessage()));
                message=e.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            // Runs on the main thread, so it can build views and dialogs directly.
            if(message!=null)
            {

                InputStream stream;
                try {
                    // The UTF-8 bytes are wrapped in a stream so XmlParser can read the string.
                    stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser parser = new XmlParser();
                    parser.parse(stream);
                    // Only isno decides whether data exists, so a reply whose Table entries lack
                    // SrNO tags shows the no-data dialog.
                    if(isno.size()!=0){
                        showSummary();

                    }
                    else{ showDialog2("No Data Found For "+gCode);}

                } catch (UnsupportedEncodingException e) {
                    // This catch and the IOException catch only print the stack trace.
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                showDialog2("Network Problem.");
            }

        }

    }


    /**
     * Cancelling with interruption keeps a pending call from reaching onPostExecute after the
     * screen is gone, because AsyncTask calls onCancelled instead.
     */
    @Override
    protected void onDestroy() {
        wsTask.cancel(true);
        super.onDestroy();
    }
}
