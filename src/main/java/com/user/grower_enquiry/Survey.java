/*
 * Activity that fetches one grower's survey records for a village and year from a SOAP service and
 * shows them as a table. onCreate reads year, village code and grower code from the intent's
 * "bundle" extra, shows a progress dialog and starts WSTask; doInBackground only fetches the XML
 * string into message, and onPostExecute parses it on the UI thread with XmlParser, which appends
 * values to parallel column lists. If any village names were read, showSummary builds one table
 * row per index after a one-second delay and then dismisses the progress dialog; otherwise
 * showDialog2 reports the problem and closes the activity when Ok is pressed. onDestroy cancels
 * the running task.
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

public class Survey extends AppCompatActivity {
    /**
     * Parallel column lists: entry i of each list belongs to the i-th parsed record, and addRow
     * reads all of them at the same index.
     */
    private ArrayList<String> village,  vr_name, srno, east, west, north, south, isgpaSurvey, pedi, paudha,vtype;
    private ArrayList<String> area;
    private TableLayout table;
    private TableRow.LayoutParams lp;
    private ViewGroup.LayoutParams lpRow;
    /**
     * Holds the raw service reply or an error text; null after the task means the call produced
     * nothing usable.
     */
    private String message;

    private String id;

    private ProgressDialog myPd_ring = null;
    private String year;
    private String vcode;
    private String gCode;
    private static final String method = "Survey";
    private static final String SOAP_ACTION = "http://tempuri.org/Survey";
    private WSTask wsTask;
    private String uCode;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_new);
        // show progress dialog
        myPd_ring = new ProgressDialog(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        // The dialog stays visible across the whole fetch, parse and row building; it is dismissed
        // either at the end of showSummary or by showDialog2.
        myPd_ring.show();

        // The intent must carry a "bundle" extra or these lookups throw; the three values become
        // request parameters, and the two codes are also shown in the header views.
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");
        TextView tvSname = (TextView) findViewById(R.id.tv_gcode);
        TextView tvScode = (TextView) findViewById(R.id.tv_vcode);
        tvSname.setText(gCode);
        tvScode.setText(vcode);

        table = (TableLayout) findViewById(R.id.table);
        vtype = new ArrayList<>();
        village = new ArrayList<>();
        vr_name = new ArrayList<>();
        east = new ArrayList<>();
        west = new ArrayList<>();
        north = new ArrayList<>();
        south = new ArrayList<>();
        srno = new ArrayList<>();
        area = new ArrayList<>();
        isgpaSurvey = new ArrayList<>();
        pedi = new ArrayList<>();
        paudha = new ArrayList<>();

        // The lists are created above before the task starts because onPostExecute fills them
        // through XmlParser.
        wsTask = new WSTask(); // This is the call which in main thread to load the data from server
        wsTask.execute();
    }

    private void showSummary() {

        // this handler will run method after 1 sec (1000 milisecond)
        new Handler().postDelayed(new Runnable() {
            public void run() {
                getIntent().getBundleExtra("bundle");

                // number of rows to show
                int size = village.size();

                if (village.size() > 0) {
                    for (int i = 0; i < size; i++) { // traversal from index - 0 to
                        // index - size-1

                        addRow(i);
                        // Requests garbage collection at rows 0, 50, 100 and so on while many
                        // views are being created.
                        if (i % 50 == 0) {
                            System.gc();

                        }
                    }
                }
                // Releases these list references once their values are held by the table's
                // TextViews.
                vtype = null;
                village = null;
                vr_name= null;
                pedi= null;
                east= null;
                west = null;
                north= null;
                paudha= null;
                isgpaSurvey= null;
                myPd_ring.dismiss();
            }
        }, 1000);

    }

    /**
     * Builds the row for one record index, giving every cell the same text size, padding and left
     * gravity, and picks the cell background from the index's parity.
     */
    private void addRow(int index) {
        int textSize = 18;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // One-pixel margins let the row's black background show between cells as thin grid lines.
        lp.setMargins(1, 1, 1, 1);

        // create the table row
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // textview for each column
        TextView tvVC_name = new TextView(this);
        TextView tvSrno = new TextView(this);
        TextView tvVType = new TextView(this);
        TextView tvVillage = new TextView(this);
        TextView tvVr_name = new TextView(this);
        TextView tvEast = new TextView(this);
        TextView tvWest = new TextView(this);
        TextView tvNorth = new TextView(this);
        TextView tvSouth = new TextView(this);
        TextView tvArea = new TextView(this);
        TextView tvPedi = new TextView(this);
        TextView tvPaudha = new TextView(this);
        TextView tvIS_GPS_Survey = new TextView(this);

        tvVC_name.setTextSize(textSize);
        tvSrno.setTextSize(textSize);
        tvVType.setTextSize(textSize);
        tvVillage.setTextSize(textSize);
        tvVr_name.setTextSize(textSize);
        tvEast.setTextSize(textSize);
        tvWest.setTextSize(textSize);
        tvNorth.setTextSize(textSize);
        tvSouth.setTextSize(textSize);
        tvArea.setTextSize(textSize);
        tvPedi.setTextSize(textSize);
        tvPaudha.setTextSize(textSize);
        tvIS_GPS_Survey.setTextSize(textSize);

        tvVC_name.setPadding(3, 2, 3, 3);
        tvSrno.setPadding(3, 2, 3, 3);
        tvVType.setPadding(3, 2, 3, 3);
        tvVillage.setPadding(3, 2, 3, 3);
        tvVr_name.setPadding(3, 2, 3, 3);
        tvEast.setPadding(3, 2, 3, 3);
        tvWest.setPadding(3, 2, 3, 3);
        tvNorth.setPadding(3, 2, 3, 3);
        tvSouth.setPadding(3, 2, 3, 3);
        tvArea.setPadding(3, 2, 3, 3);
        tvPedi.setPadding(3, 2, 3, 3);
        tvPaudha.setPadding(3, 2, 3, 3);
        tvIS_GPS_Survey.setPadding(3, 2, 3, 3);

        tvVC_name.setGravity(Gravity.LEFT);
        tvSrno.setGravity(Gravity.LEFT);
        tvVType.setGravity(Gravity.LEFT);
        tvVillage.setGravity(Gravity.LEFT);
        tvVr_name.setGravity(Gravity.LEFT);
        tvEast.setGravity(Gravity.LEFT);
        tvWest.setGravity(Gravity.LEFT);
        tvNorth.setGravity(Gravity.LEFT);
        tvSouth.setGravity(Gravity.LEFT);
        tvArea.setGravity(Gravity.LEFT);
        tvPedi.setGravity(Gravity.LEFT);
        tvPaudha.setGravity(Gravity.LEFT);
        tvIS_GPS_Survey.setGravity(Gravity.LEFT);

        // Even indexes (0, 2, 4 ...) get the gradient drawable and odd indexes plain white, so
        // consecutive rows alternate.
        if (index % 2 == 0) {
            tvVC_name.setBackgroundResource(R.drawable.gradient);
            tvSrno.setBackgroundResource(R.drawable.gradient);
            tvVType.setBackgroundResource(R.drawable.gradient);
            tvVillage.setBackgroundResource(R.drawable.gradient);
            tvVr_name.setBackgroundResource(R.drawable.gradient);
            tvEast.setBackgroundResource(R.drawable.gradient);
            tvWest.setBackgroundResource(R.drawable.gradient);
            tvNorth.setBackgroundResource(R.drawable.gradient);
            tvSouth.setBackgroundResource(R.drawable.gradient);
            tvArea.setBackgroundResource(R.drawable.gradient);
            tvPedi.setBackgroundResource(R.drawable.gradient);
            tvPaudha.setBackgroundResource(R.drawable.gradient);
            tvIS_GPS_Survey.setBackgroundResource(R.drawable.gradient);


        } else {
            tvVC_name.setBackgroundColor(Color.WHITE);
            tvSrno.setBackgroundColor(Color.WHITE);
            tvVType.setBackgroundColor(Color.WHITE);
            tvVillage.setBackgroundColor(Color.WHITE);
            tvVr_name.setBackgroundColor(Color.WHITE);
            tvEast.setBackgroundColor(Color.WHITE);
            tvWest.setBackgroundColor(Color.WHITE);
            tvNorth.setBackgroundColor(Color.WHITE);
            tvSouth.setBackgroundColor(Color.WHITE);
            tvArea.setBackgroundColor(Color.WHITE);
            tvPedi.setBackgroundColor(Color.WHITE);
            tvPaudha.setBackgroundColor(Color.WHITE);
            tvIS_GPS_Survey.setBackgroundColor(Color.WHITE);

        }

        tvVType.setText("  ");
        tvVillage.setText(village.get(index));
        tvVr_name.setText(vr_name.get(index));
        tvVC_name.setText("   ");
        tvSrno.setText(srno.get(index));
        tvEast.setText(east.get(index));
        tvWest.setText(west.get(index));
        tvNorth.setText(north.get(index));
        tvSouth.setText(south.get(index));
        tvArea.setText(area.get(index));
        tvPedi.setText(pedi.get(index));
        tvPaudha.setText(paudha.get(index));
        tvIS_GPS_Survey.setText(isgpaSurvey.get(index));

        // Row height is one text line plus 20 pixels, measured on one TextView and applied to
        // every cell so they line up; for a line height of 24 px every cell would be 44 px tall.
        int height_in_pixels =  tvVC_name.getLineHeight()+20;
        tvVC_name.setHeight(height_in_pixels);
        tvSrno.setHeight(height_in_pixels);
        tvVType.setHeight(height_in_pixels);
        tvVillage.setHeight(height_in_pixels);
        tvVr_name.setHeight(height_in_pixels);
        tvEast.setHeight(height_in_pixels);
        tvWest.setHeight(height_in_pixels);
        tvNorth.setHeight(height_in_pixels);
        tvSouth.setHeight(height_in_pixels);
        tvArea.setHeight(height_in_pixels);
        tvPedi.setHeight(height_in_pixels);
        tvPaudha.setHeight(height_in_pixels);
        tvIS_GPS_Survey.setHeight(height_in_pixels);


        // On-screen column order: serial number, village, vr_name, Pedi, Plant, east, west, north,
        // south, area and the PL_Serial1 value, which must match the header columns of the layout.
        tr.addView(tvSrno, lp);
        tr.addView(tvVillage, lp);
        tr.addView(tvVr_name, lp);
        tr.addView(tvPedi, lp);
        tr.addView(tvPaudha, lp);
        tr.addView(tvEast, lp);
        tr.addView(tvWest, lp);
        tr.addView(tvNorth, lp);
        tr.addView(tvSouth, lp);
        tr.addView(tvArea, lp);
        tr.addView(tvIS_GPS_Survey, lp);
        tr.setBackgroundColor(Color.BLACK);

        // add table row to table
        table.addView(tr, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Dismisses the progress dialog first so it does not stay behind the alert; the alert cannot
     * be cancelled, so Ok is the only way out and it finishes the activity.
     */
    public void showDialog2(String message) {
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(
                new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Survey.this.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }

    /**
     * TableRow that can carry a grower ID string alongside its cells.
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
     * Parses the service's NewDataSet of Table elements and appends each recognised child's text
     * to the matching column list of the activity.
     */
    public class XmlParser {

        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException,
                IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                parser.setInput(in, null);
                // nextTag skips the XML declaration and whitespace to the root start tag, which
                // readFeed requires to be NewDataSet.
                parser.nextTag();
                readFeed(parser);
            } finally {
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // Search <NewDataSet> tag
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // readEntry consumes each Table through its own end tag, so the END_TAG that stops
            // this loop is the closing NewDataSet tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                // Check tag name is Table or not
                if (name.equals("Table")) {
                    // Call readEntry() function to
                    // parse <Table>
                    readEntry(parser);

                }

            }// while end
        }// readFeed function end

        /**
         * Walks the children of one Table element; a child adds a value to its list only when it
         * is present in that record.
         */
        private void readEntry(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // Define that only <Table> will be parse by this function
            parser.require(XmlPullParser.START_TAG, ns, "Table");

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("VName")) {
                    parser.require(XmlPullParser.START_TAG, ns, "VName");
                    village.add(readText(parser));
                } else if (name.equals("vrname")) {
                    parser.require(XmlPullParser.START_TAG, ns, "vrname");
                    vr_name.add(readText(parser));
                } else if (name.equals("GH_East")) {
                    parser.require(XmlPullParser.START_TAG, ns, "GH_East");
                    east.add(readText(parser));
                } else if (name.equals("Gh_West")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Gh_West");
                    west.add(readText(parser));
                } else if (name.equals("GH_North")) {
                    parser.require(XmlPullParser.START_TAG, ns, "GH_North");
                    north.add(readText(parser));
                } else if (name.equals("Gh_South")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Gh_South");
                    south.add(readText(parser));
                } else if (name.equals("GH_Area")) {
                    parser.require(XmlPullParser.START_TAG, ns, "GH_Area");
                    area.add(readText(parser));
                } else if (name.equals("PL_Serial1")) {
                    parser.require(XmlPullParser.START_TAG, ns, "PL_Serial1");
                    isgpaSurvey.add(readText(parser));
                } else if (name.equals("Pedi")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Pedi");
                    pedi.add(readText(parser));
                } else if (name.equals("Plant")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Plant");
                    paudha.add(readText(parser));
                } else {
                    // Unrecognised children are still read through readText so their end tag is
                    // consumed and the loop keeps to this Table's level.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
            // Called once per Table after all of its children are read, passing the column lists
            // as they stand after this record.
            TableColumns.padRow(village, vr_name, srno, east, west, north, south, area, isgpaSurvey, pedi,
                    paudha);

        }// readEntry end

        private String readText(XmlPullParser parser) throws IOException,
                XmlPullParserException {
            String result = "";
            // For an empty element the next event is END_TAG, so an empty string is stored and the
            // parser already sits on that end tag; with text, nextTag steps onto the end tag so
            // the loop's next() moves past it.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

    }

    private class WSTask extends AsyncTask<Void, Void, Void> {
        String line = null;

        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Only fetches here; parsing happens in onPostExecute on the UI thread, the same thread
         * that later reads the lists in showSummary.
         */
        protected Void doInBackground(Void... params) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/",
                        method);
                // The unit code comes from the private preferences file mysettings under UnitCode,
                // and is sent as an empty string when it was never stored.
                SharedPreferences settings = getSharedPreferences("mysettings", MODE_PRIVATE);
                final String myString = settings.getString("UnitCode", "");
                request.addProperty("unit", myString);
                request.addProperty("villcode", vcode);
                request.addProperty("growcode", gCode);
                request.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                HttpTransportSE androidHttpTransport = new HttpTransportSE(
                        "http://api.grower-service.example/sugaruser.asmx", 200000);
                androidHttpTransport.debug = true;
                // connect to the service
                androidHttpTransport.call(SOAP_ACTION, envelope);
                // Returns a '/AnyType' type data from webservice
                Object result = envelope.bodyIn;
                // put those into a string
                if (result instanceof SoapFault) {
                    SoapFault sf = (SoapFault) result;
                    message = sf.getMessage();
                } else {
                    final SoapObject resultsRequestSOAP = (SoapObject) result;
                    // The dataset arrives as an XML string in the property named after the method
                    // plus "Result", here SurveyResult.
                    message = resultsRequestSOAP.getPropertyAsString(
                            method + "Result").toString();
                }

            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // An exception without a message leaves message null, which onPostExecute reports
                // as a network problem.
                message = e.getMessage();
            }

            return null;

        } // protected Void doInBackground(Void... params)

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (message != null) {
                InputStream stream;
                try {
                    stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser xmlParser = new XmlParser();
                    xmlParser.parse(stream);
                    // No parsed village name means there is no row to show, so the grower code is
                    // reported and Ok closes the activity.
                    if (village.size() != 0) {
                        showSummary();
                    } else {
                        showDialog2("No Data Found For "+gCode);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    // Text that is not a NewDataSet document, such as a SOAP fault's message,
                    // fails here and is reported as a network problem.
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                } catch (IOException e) {
                    e.printStackTrace();
                }


            } else {
                showDialog2("Network Problem.");

            }
        }
    }// WSTask  class end

    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background call, and AsyncTask then skips onPostExecute, so
        // no parsing or dialog happens for a destroyed activity.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
