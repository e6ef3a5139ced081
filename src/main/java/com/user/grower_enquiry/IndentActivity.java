/*
 * Looks up one grower's records through a SOAP web method and shows them as rows of a table.
 * onCreate reads year, village, grower, society and unit codes from the intent's "bundle" extra,
 * shows a progress dialog and starts WSTask, which stores the reply or error text in the message
 * field. onPostExecute gives that text to XmlParser, which appends each Table entry's fields to
 * parallel lists, one list per column, where index i in every list is the same record. showSummary
 * then builds one row per record after a short delay, while showDialog2 reports an empty or failed
 * result and closes the screen.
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

public class IndentActivity extends AppCompatActivity {
    private static final String TAG = "IndentActivity";
    /**
     * Kept so onDestroy can cancel the request if the screen goes away before it finishes.
     */
    private WSTask wsTask;


    /**
     * The method name is also used to build the name of the result property read from the reply,
     * "getgannpurchiResult".
     */
    private static final String SOAP_ACTION = "http://tempuri.org/getgannpurchi";
    private static final String method = "getgannpurchi";

    private String message, year, vcode, gCode, gName, vName,mSocCode,unit;

    private TableRow.LayoutParams lp;
    private TableLayout table;

    private TextView tvSname, tvScode;
    private ProgressDialog myPd_ring;

    /**
     * Parallel column lists filled by XmlParser and read by addRow; addRow(i) reads index i from
     * each, so every list it reads needs at least i+1 entries.
     */
    private ArrayList<String> isno, purchiNo, isftn, iscol, variety, mdName, isisdt,vill,grow,
            macvar, isdsdt, mnumber, nstatus,
            netweight,mdate;
    private String id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_indent);

        // Cancelable, so the back key can dismiss the dialog while the request is still running.
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();
        // Each read here assumes the launching intent carries a "bundle" extra; without it
        // getBundleExtra returns null and onCreate throws.
        year = getIntent().getBundleExtra("bundle").getString("year");

        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");
        mSocCode=getIntent().getBundleExtra("bundle").getString("soccode");
        unit=getIntent().getBundleExtra("bundle").getString("unit");


        tvSname = (TextView) findViewById(R.id.tv_gcode);
        tvScode = (TextView) findViewById(R.id.tv_vcode);


        tvSname.setText(gCode);
        tvScode.setText(vcode);


        SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        gName = settings.getString("GName", "");
        vName = settings.getString("VName", "");
        // The saved names default to "", so with no saved grower name and grower code "12" the
        // label reads "/12".
        tvSname.setText(gName + "/" + gCode);
        tvScode.setText(vName + "/" + vcode);

        table = (TableLayout) findViewById(R.id.table);
        // Only the lists that XmlParser fills and addRow reads are created here; they must exist
        // before wsTask runs, since the parser appends to them.
        isno = new ArrayList<>();
        purchiNo = new ArrayList<>();
        isftn = new ArrayList<>();
        iscol = new ArrayList<>();
        variety = new ArrayList<>();
        mdName = new ArrayList<>();
        isisdt = new ArrayList<>();
        isdsdt = new ArrayList<>();
        nstatus = new ArrayList<>();
        wsTask=new WSTask();
        wsTask.execute();

    }

    /**
     * Called from onPostExecute on the main thread, so the Handler posts to the main looper and
     * the rows are added on the UI thread about one second later.
     */
    private void showSummary() {

        new Handler().postDelayed(new Runnable() {

            public void run() {
                Bundle b = getIntent().getBundleExtra("bundle");



                final int isnum = isno.size();

                // Rows are numbered from 0, so the even/odd striping in addRow starts with a
                // gradient row.
                if (isno.size() > 0) {
                    for (int i = 0; i < isnum; i++) {
                                 addRow(i);



                            // periodically request collection while building large tables
                            if (i % 50 == 0)
                                System.gc();



                    }
                }

                // Runs after every row is built, so addRow no longer needs these lists; later code
                // must not read them again.
                isno = null;
                isftn = null;
                iscol = null;
                variety = null;
                mdName = null;
                isisdt = null;
                mnumber = null;

                // The progress dialog is dismissed only after the table is filled, so it covers
                // the build time of large results.
                myPd_ring.dismiss();

            }
        }, 1000L);

    }

    /**
     * TableRow that also carries a grower id string, set and read through its accessors.
     */
    class MyTableRow extends TableRow {

        public MyTableRow(Context context) {

            super(context);
        }

        String grower_id;

        public void setGrower_id(String grower_id) {
            this.grower_id = grower_id;
        }

        public String getGrower_id() {
            return grower_id;
        }
    }



    /**
     * Builds one row of eight centered cells for record i and appends it to the table.
     */
    private void addRow(int i) {
        int textsize = 18;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        // The 1-pixel margins leave gaps around each cell, and the row's black background shows
        // through them as grid lines.
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);


        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView tv_Sr_No = new TextView(this);
        TextView tv_is_ft = new TextView(this);
        TextView tv_is_col = new TextView(this);
        TextView tv_variety = new TextView(this);
        TextView tv_md_name = new TextView(this);
        TextView tv_is_is_dt = new TextView(this);
        TextView TotalNet = new TextView(this);
        TextView tv_is_ds_dt = new TextView(this);
        TextView tv_status = new TextView(this);


        tv_Sr_No.setTextSize(textsize);
        tv_is_ft.setTextSize(textsize);
        tv_is_col.setTextSize(textsize);
        tv_variety.setTextSize(textsize);
        tv_md_name.setTextSize(textsize);
        tv_is_is_dt.setTextSize(textsize);
        tv_is_ds_dt.setTextSize(textsize);
        tv_status.setTextSize(textsize);

        tv_Sr_No.setGravity(Gravity.CENTER);
        tv_is_ft.setGravity(Gravity.CENTER);
        tv_is_col.setGravity(Gravity.CENTER);
        tv_variety.setGravity(Gravity.CENTER);
        tv_md_name.setGravity(Gravity.CENTER);
        tv_is_is_dt.setGravity(Gravity.CENTER);
        tv_is_ds_dt.setGravity(Gravity.CENTER);
        tv_status.setGravity(Gravity.CENTER);

        // Alternates row styles: even indexes (0, 2, 4) get the gradient drawable, odd ones a
        // plain white background.
        if (i % 2 == 0) {
            tv_Sr_No.setBackgroundResource(R.drawable.gradient);
            tv_is_ft.setBackgroundResource(R.drawable.gradient);
            tv_is_col.setBackgroundResource(R.drawable.gradient);
            tv_variety.setBackgroundResource(R.drawable.gradient);
            tv_md_name.setBackgroundResource(R.drawable.gradient);
            tv_is_is_dt.setBackgroundResource(R.drawable.gradient);
            tv_is_ds_dt.setBackgroundResource(R.drawable.gradient);
            tv_status.setBackgroundResource(R.drawable.gradient);
        } else {
            tv_Sr_No.setBackgroundColor(Color.WHITE);
            tv_is_ft.setBackgroundColor(Color.WHITE);
            tv_is_col.setBackgroundColor(Color.WHITE);
            tv_variety.setBackgroundColor(Color.WHITE);
            tv_md_name.setBackgroundColor(Color.WHITE);
            tv_is_is_dt.setBackgroundColor(Color.WHITE);
            tv_is_ds_dt.setBackgroundColor(Color.WHITE);
            tv_status.setBackgroundColor(Color.WHITE);
        }

        String status = "";
        // Only the exact value "Weighted" gets the first Hindi label; any other value, including
        // an empty one, gets the second.
        if (nstatus.get(i).equals("Weighted")) {
            status = "तुली हुई ";
        } else {
            status = "बगैर तुली हुई ";
        }

        tv_Sr_No.setText(isno.get(i));
        tv_is_ft.setText(isftn.get(i));
        tv_is_col.setText(iscol.get(i));
        tv_variety.setText(variety.get(i));
        tv_md_name.setText(mdName.get(i));
        tv_is_is_dt.setText(isisdt.get(i));
        tv_is_ds_dt.setText(isdsdt.get(i));
        tv_status.setText(status);

        // Every cell gets the same fixed height, one line of the variety cell's text plus 20
        // pixels, so the row stays even when columns differ in text.
        int height_in_pixels = tv_variety.getLineHeight() + 20;
        tv_Sr_No.setHeight(height_in_pixels);
        tv_is_ft.setHeight(height_in_pixels);
        tv_is_col.setHeight(height_in_pixels);
        tv_variety.setHeight(height_in_pixels);
        tv_md_name.setHeight(height_in_pixels);
        tv_is_is_dt.setHeight(height_in_pixels);
        tv_is_ds_dt.setHeight(height_in_pixels);
        tv_status.setHeight(height_in_pixels);

        tr.addView(tv_Sr_No, lp);
        tr.addView(tv_is_ft, lp);
        tr.addView(tv_is_col, lp);
        tr.addView(tv_variety, lp);
        tr.addView(tv_md_name, lp);
        tr.addView(tv_is_is_dt, lp);
        tr.addView(tv_is_ds_dt, lp);
        tr.addView(tv_status, lp);
        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));

    }


    /**
     * Dismisses the progress dialog first so only the message is left on screen; the dialog cannot
     * be cancelled, and pressing Ok closes the activity.
     */
    public void showDialog2(String str) {

        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(str)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * Runs the SOAP call off the main thread; its only output is the message field, which
     * onPostExecute reads on the main thread.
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

                    // The request's namespace and method name must match SOAP_ACTION for the
                    // service to accept the call.
                    SoapObject request = new SoapObject("http://tempuri.org/", method);



                    SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
                    settings.getString("UnitCode", "");

                    request.addProperty("unit", unit);
                    request.addProperty("is_g_vill", vcode);
                    request.addProperty("is_g_code", gCode);
                    request.addProperty("socCode", mSocCode);
                    request.addProperty("year", year);



                    Log.d(TAG, "doInBackground: request1-------" + request);
                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    // The service is an .asmx endpoint, so the envelope is set up for .NET-style
                    // serialization.
                    envelope.dotNet = true;
                    envelope.setOutputSoapObject(request);
                    envelope.implicitTypes = true;


                    // The second argument is the timeout in milliseconds, here 200 seconds.
                    HttpTransportSE androidHttpTransport = new HttpTransportSE("http://api.grower-portal.example/sugaruser.asmx", 200000);
                    androidHttpTransport.debug = true;
                    androidHttpTransport.call(SOAP_ACTION, envelope);




                    // A SOAP fault's text is stored in message just like a normal result, so
                    // onPostExecute tries to parse it as XML too.
                    if (envelope.bodyIn instanceof SoapFault) {
                        SoapFault sf = (SoapFault) envelope.bodyIn;
                        message = sf.getMessage();
                    } else {
                        SoapObject result1 = (SoapObject) envelope.bodyIn;
                        // A normal result carries the data as an XML string in one property, which
                        // onPostExecute parses later.
                        message = result1.getPropertyAsString(method + "Result").toString();
                    }
            } catch (Exception e) {

                Log.e("Exception", String.valueOf(e.getMessage()));
                // An error message is parsed as XML as well. For example, a failed call whose
                // message is "timeout" makes nextTag throw XmlPullParserException, which shows
                // "Network Problem."; a null message goes straight to the else branch below.
                message = e.getMessage();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Log.d(TAG, "onPostExecute: " + result);
            if (message != null) {
                try {
                    // The reply string is turned back into a byte stream because the pull parser
                    // reads from an InputStream.
                    InputStream is = new ByteArrayInputStream(message.getBytes("UTF-8"));

                    XmlParser parser = new XmlParser();
                    parser.parse(is);
                    // An empty isno list means no Table entry had an Is_RowNo field, which is
                    // treated the same as no data.
                    if (isno.size() != 0) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found For " +gCode );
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
     * Pull parser for a NewDataSet document of Table entries; it writes straight into the
     * activity's column lists rather than returning records.
     */
    public class XmlParser {
        /**
         * A null namespace makes every require call below match tags by name only, which fits with
         * namespace handling being turned off.
         */
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException, IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                // Passing a null encoding lets the parser detect it from the stream itself.
                parser.setInput(in, null);
                // Moves to the root start tag so readFeed's require can check it is NewDataSet.
                parser.nextTag();
                readFeed(parser);
            } finally {
                // The stream is closed whether parsing succeeds or throws.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Loops until the root's end tag. Each Table entry is read fully by readEntry,
            // including its end tag, so the next call moves on to the next sibling.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    if (parser.getName().equals("Table")) {
                        readEntry(parser);
                    }
                }
            }
        }

        // Parses one Table row: known fields go into their lists, other tags are read and skipped.
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    if (name.equals("Is_RowNo")) {

                        parser.require(XmlPullParser.START_TAG, ns, "Is_RowNo");
                        isno.add(readText(parser));



                    } else if (name.equals("m_number")) {
                        parser.require(XmlPullParser.START_TAG, ns, "m_number");
                        purchiNo.add(readText(parser));
                    } else if (name.equals("is_ftn")) {
                        parser.require(XmlPullParser.START_TAG, ns, "is_ftn");
                        isftn.add(readText(parser));
                    } else if (name.equals("is_col")) {
                        parser.require(XmlPullParser.START_TAG, ns, "is_col");
                        iscol.add(readText(parser));
                    } else if (name.equals("Variety")) {
                        parser.require(XmlPullParser.START_TAG, ns, "Variety");
                        variety.add(readText(parser));
                    } else if (name.equals("md_Name")) {
                        parser.require(XmlPullParser.START_TAG, ns, "md_Name");
                        mdName.add(readText(parser));
                    } else if (name.equals("is_is_dt")) {
                        parser.require(XmlPullParser.START_TAG, ns, "is_is_dt");

                        isisdt.add(readText(parser));


                    } else if (name.equals("is_ds_dt")) {
                        parser.require(XmlPullParser.START_TAG, ns, "is_ds_dt");
                        isdsdt.add(readText(parser));

                    } else if (name.equals("status")) {
                        parser.require(XmlPullParser.START_TAG, ns, "status");
                        nstatus.add(readText(parser));


                    } else {
                        parser.require(XmlPullParser.START_TAG, ns, name);
                        readText(parser);
                    }
                }
            }
            // Called once per Table entry after all of its child tags are read, with every list
            // the entry may have appended to.
            TableColumns.padRow(isno, purchiNo, isftn, iscol, variety, mdName, isisdt, isdsdt, nstatus);
        }

        // Reads the text content of the current tag, or "" if it has none.
        private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
            String result = "";
            // For an element with text, this moves onto the text, takes it, then steps to the
            // closing tag. For an empty element, next() lands on the closing tag itself, so "" is
            // returned and the caller's loop still moves on correctly.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling with interruption means AsyncTask calls onCancelled instead of onPostExecute,
        // so no table or dialog is built for a destroyed activity.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
