/*
 * Shows one grower's plot survey for a village and year as a table. onCreate reads the year,
 * village, grower and society codes from the launching intent's "bundle" extra. It then either
 * restores the parsed column lists from the saved SurveyData or starts WSTask, which calls the
 * Survey SOAP method off the main thread. onPostExecute feeds the returned XML string to
 * XmlParser, which appends each Table entry's fields to parallel lists sharing one index per plot.
 * The lists are stored in surveyData, and showSummary builds one row per plot plus a total-area
 * row; tapping a row's GPS cell opens MapActivity with that plot's corner coordinates.
 */
package com.user.grower_enquiry;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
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

/**
 * The activity owns the column lists, which the inner XmlParser appends to and addRow reads.
 * onCreate points them at the restored lists or at new empty ones before anything else touches
 * them.
 */
public class SurveyNew extends AppCompatActivity {

    /**
     * Written by WSTask.doInBackground with the SurveyResult XML, a SOAP fault message or an
     * exception message, and read in onPostExecute. A null value there means no text came back and
     * shows the network dialog.
     */
    private String message;
    /**
     * Read from the "mysettings" preferences in onCreate; gName is shown ahead of the grower code
     * as "name/code".
     */
    public String gName,vName;
    //variables for dynamic table
    private TableLayout table;
    private ViewGroup.LayoutParams lpRow;
    private TableRow.LayoutParams lp;


    /**
     * Static, so one progress dialog reference is shared by every instance of this screen. It
     * exists only once onPreExecute has run, which is why showSummary checks it for null.
     */
    private static ProgressDialog myPd_ring;
    private SurveyData surveyData;
    /**
     * Static reference to the most recently started request task, cancelled in onDestroy.
     */
    private static WSTask wsTask;
    /**
     * Sum of the area values of the plot rows added so far: addRow adds to it and the total row
     * prints it. It starts at 0 in each new instance, so a restored screen recomputes it from the
     * saved rows.
     */
    private double totalArea;

    //---------------variables for parsing xml--------------------------

    private ArrayList<String> plotSerial,vtype, village,vr_name,vc_name,east,west,north,south, nelat, nelong,selat, selong ,nwlat, nwlong, swlat, swlong,srno;
    /**
     * Together with the lists declared above, these are parallel columns: entry i of each list
     * belongs to the i-th Table element parsed. vargList is not kept in surveyData, so it is only
     * created on the path that makes a request.
     */
    private ArrayList<String> area, pedi, plant, vargList, gpsSurvey;

    /**
     * Saves the parsed lists under "data", the key onCreate reads back. surveyData's setters run
     * only after a parse that found rows, so state saved before then holds no newly parsed lists.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("data", surveyData);
    }


    private String year;
    private TextView tvSname;
    private TextView tvScode;
    private String gCode;
    private String vcode;
    private String UnitCode;
    private String mSoCode;
    /**
     * onCreate needs the "bundle" extra to be present, since getBundleExtra returns null without
     * it and each getString call would then throw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey);
        year = getIntent().getBundleExtra("bundle").getString("year");
        vcode = getIntent().getBundleExtra("bundle").getString("vill");
        gCode = getIntent().getBundleExtra("bundle").getString("grower");
        mSoCode=getIntent().getBundleExtra("bundle").getString("soccode");
        tvSname= (TextView) findViewById(R.id.tv_gcode);
        tvScode= (TextView) findViewById(R.id.tv_vcode);
        tvSname.setText(gCode);
        tvScode.setText(vcode);
        SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);
        gName = settings.getString("GName", "");
        vName = settings.getString("VName", "");
        // Replaces the plain grower code set just above with "name/code"; a missing GName
        // preference gives "/code".
        tvSname.setText(gName+"/"+gCode);
        table = (TableLayout) findViewById(R.id.table);
        // A restored state brings back the SurveyData saved by onSaveInstanceState; otherwise a
        // fresh one is made.
        if (savedInstanceState != null) {
            surveyData = (SurveyData) savedInstanceState.getSerializable("data");
        } else {
            surveyData = new SurveyData();
        }

        vtype = surveyData.getVtype();
        village = surveyData.getVillage();
        vr_name = surveyData.getVr_name();
        vc_name = surveyData.getVc_name();
        east = surveyData.getEast();
        west = surveyData.getWest();
        north = surveyData.getNorth();
        south = surveyData.getSouth();

        srno = surveyData.getSrno();
        nelat = surveyData.getNelat();
        nelong = surveyData.getNelong();
        selat= surveyData.getSelat();
        selong = surveyData.getSelong();
        nwlat = surveyData.getNwlat();
        nwlong = surveyData.getNwlong();
        swlat = surveyData.getSwlat();
        swlong = surveyData.getSwlong();
        pedi = surveyData.getPedi();
        plant = surveyData.getPlant();
        area = surveyData.getArea();
        plotSerial = surveyData.getPlotSerial();
        gpsSurvey = surveyData.getGpsSurvey();
        // A null village list means no parsed data is held, so every column list is created empty
        // and the web service is called. The parser appends to these lists, so they must exist
        // before the task runs.
        if (village == null) {

            vtype = new ArrayList<>();
            village = new ArrayList<>();
            vr_name = new ArrayList<>();
            vc_name = new ArrayList<>();
            east = new ArrayList<>();
            west = new ArrayList<>();
            north = new ArrayList<>();
            south = new ArrayList<>();
            srno = new ArrayList<>();
            nelat = new ArrayList<>();
            nelong = new ArrayList<>();
            selat = new ArrayList<>();
            selong = new ArrayList<>();
            nwlat = new ArrayList<>();
            nwlong = new ArrayList<>();
            swlat = new ArrayList<>();
            swlong = new ArrayList<>();
            pedi = new ArrayList<>();
            plant = new ArrayList<>();
            area = new ArrayList<>();
            plotSerial = new ArrayList<>();
            gpsSurvey = new ArrayList<>();
            vargList = new ArrayList<>();
            //-------- calling WS --------------

            wsTask = new SurveyNew.WSTask();
            // execute runs onPreExecute on the main thread, showing the progress dialog before
            // doInBackground starts.
            wsTask.execute();


        } else {
            // The rows came back with the saved data; no task runs for them.
            showSummary();
        }
    }

/**
 * As an inner class, the parser writes straight into the activity's column lists, so they must
 * already be created when parse is called.
 */
public class XmlParser {
    // We don't use namespaces
    private final String ns = null;

    /**
     * Namespace processing is off, and the null encoding lets the parser detect it. nextTag moves
     * to the root start tag before readFeed runs. The stream is closed in finally even when
     * parsing throws.
     */
    public void parse(InputStream in) throws XmlPullParserException, IOException {
        try {

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            parser.nextTag();
            readFeed(parser);

        } finally {
            in.close();
        }
    }

    /**
     * Requires the root to be NewDataSet; otherwise require throws XmlPullParserException, which
     * onPostExecute reports as a network problem. Whitespace text between entries is passed over.
     * readEntry leaves the parser on the Table end tag, so the next call to next moves past it.
     * The loop stops at the first end tag next returns, which is the root's as long as every child
     * is a Table element.
     */
    private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
        while (parser.next() != XmlPullParser.END_TAG) {
            int event_type = parser.getEventType();
            if (event_type == XmlPullParser.START_TAG) {
                if (parser.getName().equals("Table")) {
                    readEntry(parser);
                }
            }
        }
    }

    // Parses one "Table" entry, adding each known field to its list and skipping unknown tags.
    private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        // readText leaves the parser on each child's end tag, so the loop's next moves to the
        // following child, and the loop ends on the Table end tag. A child that is present but
        // empty adds "" to its list, while a missing child adds nothing to that list.
        parser.require(XmlPullParser.START_TAG, ns, "Table");
        while (parser.next() != XmlPullParser.END_TAG) {
            int event_type = parser.getEventType();
            if (event_type == XmlPullParser.START_TAG) {
                String name = parser.getName();

                // Checking for the required following values
                if (name.equals("isSurvey")) {
                    parser.require(XmlPullParser.START_TAG, ns, "isSurvey");
                    gpsSurvey.add(readText(parser));

                } else if (name.equals("PL_Serial1")) {
                    parser.require(XmlPullParser.START_TAG, ns, "PL_Serial1");
                    plotSerial.add(readText(parser));

                } else if (name.equals("Plant")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Plant");
                    plant.add(readText(parser));

                } else if (name.equals("Pedi")) {
                    parser.require(XmlPullParser.START_TAG, ns, "Pedi");
                    pedi.add(readText(parser));

                } else if (name.equals("VName")) {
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

                } else if (name.equals("gh_ne_lat")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_ne_lat");
                    nelat.add(readText(parser));

                } else if (name.equals("gh_ne_lng")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_ne_lng");
                    nelong.add(readText(parser));

                } else if (name.equals("gh_nw_lat")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_nw_lat");
                    nwlat.add(readText(parser));

                }

                else if (name.equals("gh_nw_lng")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_nw_lng");
                    nwlong.add(readText(parser));
                }

                else if (name.equals("gh_se_lat")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_se_lat");
                    selat.add(readText(parser));
                }

                else if (name.equals("gh_se_lng")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_se_lng");
                    selong.add(readText(parser));
                }

                else if (name.equals("gh_sw_lat")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_sw_lat");
                    swlat.add(readText(parser));
                }

                else if (name.equals("gh_sw_lng")) {
                    parser.require(XmlPullParser.START_TAG, ns, "gh_sw_lng");
                    swlong.add(readText(parser));
                }
                else if (name.equals("cane_type")){
                    parser.require(XmlPullParser.START_TAG, ns, "cane_type");
                    vargList.add(readText(parser));
                }
                else {
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }
            }
        }
        // Runs once per Table entry and receives the twenty lists this parser fills; vtype,
        // vc_name and srno are not passed.
        TableColumns.padRow(gpsSurvey, plotSerial, plant, pedi, village, vr_name, east, west, north,
                south, area, nelat, nelong, nwlat, nwlong, selat, selong, swlat, swlong, vargList);

    }






    // Extracts the text value of the current element.
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Starting from "" means an element with no text, where next returns the end tag at once,
        // yields an empty string. When text is found, nextTag moves to the element's end tag,
        // which readEntry's loop relies on; nextTag throws if anything but whitespace follows the
        // text.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }


}

    // Fills the table with the parsed rows and a total row after a short delay
    private void showSummary() {

        // The rows are built in a Runnable posted 10 ms later on a Handler bound to the calling
        // thread's looper. Both callers run on the main thread, so the rows are added on the UI
        // thread after onCreate or onPostExecute returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = getIntent().getBundleExtra("bundle");


                // Adds rows 0 to size-1, then the total row with index size+1, which addRow
                // recognises by that exact value. For 3 plots the indexes are 0, 1, 2 and then 4.
                // System.gc is requested at rows 0, 50, 100 and so on.
                int size = village.size();
                if (village.size() > 0) {
                    for (int i = 0; i < size; i++) {
                        addRow(i);
                        if (i % 50 == 0)
                            System.gc();

                    }
                }
                addRow(village.size() + 1);

                // These fields are cleared only after all rows are built, because addRow reads
                // village and the other columns and cannot be called after this point. The data
                // stays in surveyData for onSaveInstanceState.
                vtype = null;
                village = null;
                vr_name = null;
                vc_name = null;
                east = null;
                west = null;
                north = null;

                gpsSurvey = null;
                pedi = null;
                plant = null;
                // A screen restored from saved data, in a new process, never made the dialog.
                if (myPd_ring != null) {
                    myPd_ring.dismiss();
                }
            }
        }, 10);
    }

    /**
     * Text view that carries one plot's corner coordinates; addRow uses it for the GPS cell.
     */
    class MyTextView extends AppCompatTextView{

        private PlotLatLng plotLatLng;

        public MyTextView(Context context) {
            super(context);
        }

        public PlotLatLng getPlotLatLng() {
            return plotLatLng;
        }

        public void setPlotLatLng(PlotLatLng plotLatLng) {
            this.plotLatLng = plotLatLng;
        }
    }
    /**
     * Table row that carries the coordinates of the plot it shows; the total row leaves them
     * unset.
     */
    class MyTableRow extends TableRow{

        private PlotLatLng plotLatLng;

        public MyTableRow(Context context) {
            super(context);
        }

        public PlotLatLng getPlotLatLng() {
            return plotLatLng;
        }

        public void setPlotLatLng(PlotLatLng plotLatLng) {
            this.plotLatLng = plotLatLng;
        }
    }

    /**
     * Builds one table row: a plot row of eleven cells for 0 <= index < village.size(), or the
     * total row for index village.size()+1. The cells have one-pixel margins over the row's black
     * background, so the black shows between cells as grid lines.
     */
    private void addRow(int index) {
        int textSize=18;
        TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        lp.setMargins(1, 1, 1, 1);
        // lp9 spans nine columns, so the total label covers the village-to-south columns of the
        // plot rows. That leaves the area column for the total and the GPS column for an empty
        // cell.
        TableRow.LayoutParams lp9 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        lp9.setMargins(1, 1, 1, 1);
        lp9.span = 9;

        final MyTableRow tr = new MyTableRow(SurveyNew.this);

        final PlotLatLng plotLatLng=new PlotLatLng();
        // True for every plot row. The total row's index, size+1, skips this block and keeps a
        // PlotLatLng with no coordinates set.
        if(index<=village.size()){
            plotLatLng.setNe_lat(nelat.get(index));
            plotLatLng.setNe_lng(nelong.get(index));
            plotLatLng.setNw_lat(nwlat.get(index));
            plotLatLng.setNw_lng(nwlong.get(index));
            plotLatLng.setSe_lat(selat.get(index));
            plotLatLng.setSe_lng(selong.get(index));
            plotLatLng.setSw_lat(swlat.get(index));
            plotLatLng.setSw_lng(swlong.get(index));
            tr.setPlotLatLng(plotLatLng);
            tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView tvVillage = new TextView(SurveyNew.this);



        TextView tvPlotSerial = new TextView(SurveyNew.this);
        TextView varg = new TextView(SurveyNew.this);
        TextView tvVr_name = new TextView(SurveyNew.this);
        TextView Category = new TextView(SurveyNew.this);
        TextView tvEast = new TextView(SurveyNew.this);
        TextView tvWest = new TextView(SurveyNew.this);
        TextView tvNorth = new TextView(SurveyNew.this);
        TextView tvSouth = new TextView(SurveyNew.this);
        TextView tvArea = new TextView(SurveyNew.this);
        final MyTextView tvGPSSurvey = new MyTextView(SurveyNew.this);
        tvGPSSurvey.setPlotLatLng(plotLatLng);
        // A click opens MapActivity with this row's PlotLatLng under "data" inside a "bundle"
        // extra, the same wrapping this screen reads its own extras from. On the total row the
        // listener is set, but the cell is never added.
        tvGPSSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(SurveyNew.this,MapActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("data",plotLatLng);
                intent.putExtra("bundle",bundle);
                startActivity(intent);
            }
        });

        tvVillage.setTextSize(textSize);
        tvPlotSerial.setTextSize(textSize);
        varg.setTextSize(textSize);
        tvVr_name.setTextSize(textSize);
        Category.setTextSize(textSize);
        tvEast.setTextSize(textSize);
        tvWest.setTextSize(textSize);
        tvNorth.setTextSize(textSize);
        tvSouth.setTextSize(textSize);
        tvArea.setTextSize(textSize);
        tvGPSSurvey.setTextSize(textSize);



        tvVillage.setPadding(3, 2, 3, 2);
        tvPlotSerial.setPadding(3, 2, 3, 2);
        varg.setPadding(3, 2, 3, 2);
        tvVr_name.setPadding(3, 2, 3, 2);
        Category.setPadding(3, 2, 3, 2);
        tvEast.setPadding(3, 2, 3, 2);
        tvWest.setPadding(3, 2, 3, 2);
        tvNorth.setPadding(3, 2, 3, 2);
        tvSouth.setPadding(3, 2, 3, 2);
        tvArea.setPadding(3, 2, 3, 2);
        tvGPSSurvey.setPadding(3, 2, 3, 2);
        tvGPSSurvey.setClickable(true);

        varg.setGravity(Gravity.CENTER);
        Category.setGravity(Gravity.CENTER);
        tvPlotSerial.setGravity(Gravity.CENTER);
        tvVillage.setGravity(Gravity.CENTER);
        tvVr_name.setGravity(Gravity.CENTER);
        tvEast.setGravity(Gravity.CENTER);
        tvWest.setGravity(Gravity.CENTER);
        tvNorth.setGravity(Gravity.CENTER);
        tvSouth.setGravity(Gravity.CENTER);
        tvArea.setGravity(Gravity.CENTER);
        tvGPSSurvey.setGravity(Gravity.CENTER);

        // Even indexes get the gradient drawable and odd ones white. With three plots, rows 0 and
        // 2 and the total row (index 4) are gradient, and row 1 is white.
        if (index % 2 == 0) {
            Category.setBackgroundResource(R.drawable.gradient);
            tvPlotSerial.setBackgroundResource(R.drawable.gradient);
            tvVillage.setBackgroundResource(R.drawable.gradient);
            varg.setBackgroundResource(R.drawable.gradient);
            tvVr_name.setBackgroundResource(R.drawable.gradient);
            tvEast.setBackgroundResource(R.drawable.gradient);
            tvWest.setBackgroundResource(R.drawable.gradient);
            tvNorth.setBackgroundResource(R.drawable.gradient);
            tvSouth.setBackgroundResource(R.drawable.gradient);
            tvArea.setBackgroundResource(R.drawable.gradient);
            tvGPSSurvey.setBackgroundResource(R.drawable.gradient);

        } else {
            Category.setBackgroundColor(Color.WHITE);

            tvPlotSerial.setBackgroundColor(Color.WHITE);
            tvVillage.setBackgroundColor(Color.WHITE);
            varg.setBackgroundColor(Color.WHITE);
            tvVr_name.setBackgroundColor(Color.WHITE);
            tvEast.setBackgroundColor(Color.WHITE);
            tvWest.setBackgroundColor(Color.WHITE);
            tvNorth.setBackgroundColor(Color.WHITE);
            tvSouth.setBackgroundColor(Color.WHITE);
            tvArea.setBackgroundColor(Color.WHITE);
            tvGPSSurvey.setBackgroundColor(Color.WHITE);
        }
        String cat = "";
        // Pedi takes precedence: a row with both Pedi and Plant equal to "Yes" gets the pedi
        // label. Any other value, including an empty one, shows "---", since equals is
        // case-sensitive. The total row keeps cat empty.
        if(index<=village.size()) {
            if (pedi.get(index).equals("Yes")) {
                cat = "पेडी";

            } else if (plant.get(index).equals("Yes")) {
                cat = "पौधा";
            } else {
                cat = "---";
            }
        }

        // Total row: a bold label spanning nine columns, then the bold total under the area column
        // and the empty varg cell under the GPS column.
        if (village.size()+1 == index) {
            tvPlotSerial.setGravity(Gravity.RIGHT);
            tvPlotSerial.setTextSize(15);
            SpannableString spanString = new SpannableString("कुल गन्ना क्षेत्रफल ->");
            spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString.length(), 0);
            tvPlotSerial.setText(spanString);

            tr.addView(tvPlotSerial, lp9);
            // lp is shared by the two remaining cells, and span 1 keeps each of them in a single
            // column.
            lp.span = 1;
            tr.setLayoutParams(lp);

            varg.setGravity(Gravity.RIGHT);
            // The total uses Java's default double-to-string form: areas 1.5 and 2.25 show as
            // 3.75, and a whole sum shows a trailing .0, such as 4.0.
            SpannableString spanString1 = new SpannableString("" + totalArea);
            spanString1.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spanString1.length(), 0);
            tvVillage.setText(spanString1);
            tr.addView(tvVillage, lp);
            tr.addView(varg, lp);

        } else {
            tvPlotSerial.setText(plotSerial.get(index));
            tvVillage.setText(village.get(index));
            varg.setText("");
            tvVr_name.setText(vr_name.get(index));
            Category.setText(cat);
            tvEast.setText(east.get(index));
            tvWest.setText(west.get(index));
            tvNorth.setText(north.get(index));
            tvSouth.setText(south.get(index));
            tvArea.setText(area.get(index));
            tvGPSSurvey.setText(gpsSurvey.get(index));
            tvGPSSurvey.setTextColor(Color.BLUE);
            // Sets the header to the first plot's village name and the village code; every plot
            // row writes the same value.
            tvScode.setText(village.get(0)+"/"+vcode);

            // parseDouble needs each area to be numeric text and throws NumberFormatException
            // otherwise, including for an empty value.
            this.totalArea=this.totalArea+Double.parseDouble(area.get(index));
            // Every cell except the blank varg one gets its text line height plus 20 pixels as its
            // height.
            int height_in_pixels=Category.getLineHeight();
            Category.setHeight(height_in_pixels+20);
            tvPlotSerial.setHeight(height_in_pixels+20);
            tvVillage.setHeight(height_in_pixels+20);
            tvVr_name.setHeight(height_in_pixels+20);
            tvEast.setHeight(height_in_pixels+20);
            tvWest.setHeight(height_in_pixels+20);
            tvNorth.setHeight(height_in_pixels+20);
            tvSouth.setHeight(height_in_pixels+20);
            tvArea.setHeight(height_in_pixels+20);
            tvGPSSurvey.setHeight(height_in_pixels+20);
            // This order fixes the column order: village, plot serial, blank varg, vr_name,
            // category, the four directions, area and GPS.
            tr.addView(tvVillage, lp);
            tr.addView(tvPlotSerial, lp);
            tr.addView(varg, lp);
            tr.addView(tvVr_name, lp);
            tr.addView(Category, lp);
            tr.addView(tvEast, lp);
            tr.addView(tvWest, lp);
            tr.addView(tvNorth, lp);
            tr.addView(tvSouth, lp);
            tr.addView(tvArea, lp);
            tr.addView(tvGPSSurvey, lp);
        }

        tr.setBackgroundColor(Color.BLACK);
        // Rows are appended in call order, so showSummary must call addRow by rising index with
        // the total row last.
        table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }


    /**
     * Runs the Survey request on a background thread and hands the text to the parser on the main
     * thread. The text travels through the message field, not through the Void result.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The dialog is cancelable, so Back dismisses it while the request keeps running.
            myPd_ring=new ProgressDialog(new ContextThemeWrapper(SurveyNew.this, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Data...");
            myPd_ring.setIcon(R.drawable.icon);
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Create request
            try {
                // SOAP 1.1 call to the Survey method; the action string is the request namespace
                // followed by the method name.
                String method = "Survey";
                String SOAP_ACTION = "http://tempuri.org/Survey";
                SoapObject request = new SoapObject("http://tempuri.org/", method);

                // Variable passing

                SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

                // The unit code comes from the "mysettings" preferences, or "" if none is stored;
                // the other four values come from the intent extras read in onCreate.
                UnitCode = settings.getString("unitcode", "");
                request.addProperty("unit", UnitCode);
                request.addProperty("villcode", vcode);
                request.addProperty("growcode", gCode);
                request.addProperty("soccode", mSoCode);
                request.addProperty("year", year);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the form .NET ASMX services expect,
                // and implicitTypes leaves type attributes off the properties.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request);
                envelope.implicitTypes = true;
                // The second argument is the timeout in milliseconds: 200000, or 200 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://survey-api.example/sugaruser.asmx", 200000);
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION, envelope);
                SoapObject result;
                // A fault's message is stored like a normal result, so it also goes to the XML
                // parser.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();
                } else {

                    result = (SoapObject) envelope.bodyIn;

                    // SurveyResult holds the dataset as an XML string, which XmlParser reads
                    // later.
                    message = result.getPropertyAsString("SurveyResult").toString();
                }

            } catch (Exception e) {
                // On any failure, including a timeout, message holds the exception's text. A null
                // text shows the network dialog, and non-XML text fails parsing and shows the same
                // dialog.
                Log.e("Exception--------", String.valueOf(e.getMessage()));
                message = e.getMessage();
            }


            return null;
        }


        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread. AsyncTask skips this method once cancel has been called, as
            // onDestroy does.
            super.onPostExecute(result);
            Log.d(">>>>>>>>", "onPostExecute: "+result);
            if(message!=null) {
                try {
                    // The string is turned back into UTF-8 bytes because the pull parser reads
                    // from a stream.
                    InputStream inputStream = new ByteArrayInputStream(message.getBytes("UTF-8"));

                    XmlParser xmlParser = new XmlParser();
                    xmlParser.parse(inputStream);
                    // Only when the village list has entries are the lists stored in surveyData,
                    // so a later recreation restores them instead of calling the service again;
                    // vargList is not stored.
                    if (village.size() != 0) {
                        surveyData.setVtype(vtype);
                        surveyData.setVillage(village);
                        surveyData.setVr_name(vr_name);
                        surveyData.setVc_name(vc_name);
                        surveyData.setEast(east);
                        surveyData.setWest(west);
                        surveyData.setNorth(north);
                        surveyData.setSouth(south);

                        surveyData.setSrno(srno);
                        surveyData.setNelat(nelat);
                        surveyData.setNelong(nelong);
                        surveyData.setSelat(selat);
                        surveyData.setSelong(selong);
                        surveyData.setNwlat(nwlat);
                        surveyData.setNwlong(nwlong);
                        surveyData.setSwlat(swlat);
                        surveyData.setSwlong(swlong);
                        surveyData.setPedi(pedi);
                        surveyData.setPlant(plant);
                        surveyData.setArea(area);
                        surveyData.setPlotSerial(plotSerial);
                        surveyData.setGpsSurvey(gpsSurvey);
                        showSummary();
                    } else {
                        // An empty dataset ends the screen through the alert's Ok button.
                        showDialog2("No Data Found For "+gCode);
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                    showDialog2("Network Problem.");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else {
                showDialog2("Network Problem.");
            }
        }
    }

    /**
     * Dismisses the progress dialog, which already exists because only onPostExecute calls this
     * method. Then shows a non-cancelable alert whose Ok closes it and finishes the activity. The
     * message parameter hides the field of the same name.
     */
    public void showDialog2(String message) {
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(SurveyNew.this, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                        finish();
                    }
                });
        //Creating dialog box
        AlertDialog alert = builder.create();
        //Setting the title manually
        alert.setTitle(getResources().getString(R.string.app_name));
        alert.show();
    }


    @Override
    protected void onDestroy() {
        // cancel(true) interrupts the background thread and keeps onPostExecute from running, so a
        // late response is not parsed into a destroyed screen. wsTask is static, so this cancels
        // whichever task was started last.
        if (wsTask != null) {
            wsTask.cancel(true);
        }
        super.onDestroy();
    }
}
