/*
 * Shows one grower's calendar of purchis counts as a grid, with a row per fortnight and variety
 * and a cell per column. onCreate reads the grower, village, society and unit codes from the
 * intent's "bundle" extra, shows a progress dialog and starts WSTask, which makes the SOAP call
 * off the main thread and keeps the reply text in message. On the main thread, onPostExecute
 * parses that XML with XmlParser into calData and then either builds the table through
 * showSummary, addRow and addSummaryRow, or shows a dialog that closes the screen. The parser, the
 * table builders and the task share state through the activity's fields, mainly calData and
 * totalCount.
 */
package com.user.grower_enquiry;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Calendar extends AppCompatActivity {

    /**
     * Used three ways: as the end of the SOAP action, as the request element name, and, with
     * "Result" appended, as the name of the reply property that holds the XML.
     */
    private static final String method = "Calendar";
    private static final String SOAP_ACTION = "http://tempuri.org/"+method;
    private ArrayList<String> isftn,iscol,md_name,isisdt,isdsdt,amount,mamount,mnumber,payDate,netweight,weightstatus,mvariety;
    /**
     * variety, fort, column and count hold the fields of the Table element being parsed; message
     * holds the reply text or an error text from WSTask.
     */
    private String variety,fort,column,count,vcode,message;
    private String uCode;
    private String year;
    private String unit;
    private String gCode;
    private TableLayout table;
    private String sCode;
    private LayoutParams lp;
    private WSTask wsTask;
    private ViewGroup.LayoutParams lpRow;
    private TextView tvSname;
    private TextView tvScode;
    public String vName;
    public String gName;
    private String grow;
    private String id;
    private String vill;

    /**
     * Parsed counts keyed by fortnight, then variety, then column, each count kept as the string
     * read from the reply; for example {"1": {"EARLY": {"2": "5"}}}.
     */
    private Map<String, Map<String,Map<String, String>>> calData;
    /**
     * Sum of every row total; addRow adds to it, and addSummaryRow shows it, so it must be read
     * only after all rows are added.
     */
    private int totalCount;
    private ProgressDialog myPd_ring;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Stays open until showSummary or showDialog2 dismisses it; cancelling it with back closes
        // only the dialog, and the request keeps running.
        myPd_ring=new ProgressDialog(new ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));
        myPd_ring.setTitle("Please wait");
        myPd_ring.setMessage("Loading Data...");
        myPd_ring.setIcon(R.drawable.icon);
        myPd_ring.setCancelable(true);
        myPd_ring.setInverseBackgroundForced(true);
        myPd_ring.show();

        // Every read below expects the "bundle" extra to be present; if it is absent,
        // getBundleExtra returns null and the screen fails here.
        year=(getIntent().getBundleExtra("bundle").getString("year"));
        vcode=(getIntent().getBundleExtra("bundle").getString("vill"));
        gCode=(getIntent().getBundleExtra("bundle").getString("grower"));
        uCode=(getIntent().getBundleExtra("bundle").getString("unit"));
        sCode=(getIntent().getBundleExtra("bundle").getString("soccode"));
        unit=(getIntent().getBundleExtra("bundle").getString("unit"));


        tvSname = (TextView)findViewById(R.id.tv_gcode);
        tvScode = (TextView)findViewById(R.id.tv_vcode);
        SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);

        gName = settings.getString("GName","");
        vName = settings.getString("VName","");

        // Header text takes the form name/code, and the name falls back to an empty string when
        // the preference is not set.
        tvSname.setText(gName+"/"+gCode);
        tvScode.setText(vName+"/"+vcode);

        table = (TableLayout) findViewById(R.id.table);

        isftn = new ArrayList<String>();
        iscol = new ArrayList<String>();
        md_name = new ArrayList<String>();
        isisdt = new ArrayList<String>();
        isdsdt = new ArrayList<String>();
        mnumber= new ArrayList<String>();
        payDate= new ArrayList<String>();
        amount= new ArrayList<String>();
        netweight= new ArrayList<String>();
        mamount= new ArrayList<String>();
        weightstatus= new ArrayList<String>();
        mvariety= new ArrayList<String>();
        wsTask=new WSTask();
        wsTask.execute();
    }

    /**
     * Builds the table one second after being called, on the handler of the thread that calls it,
     * which is the main thread when called from onPostExecute.
     */
    private void showSummary() {

        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                Bundle bundle=getIntent().getBundleExtra("bundle");
                int len=calData.size();
                // Reset before any row is added, because addRow adds to this sum and the summary
                // row shows the result.
                totalCount=0;
                String []variety={"EARLY","GENERAL","REJECT"};
                if(calData.size() > 0) {
                    // Always lays out fortnights 1 to 12 with EARLY, GENERAL and REJECT rows each,
                    // giving 36 data rows; any other fortnight or variety key in calData is not
                    // shown.
                    for (int i = 0; i < 12; i++) {
                        String p=String.valueOf(i + 1);
                        // A fortnight without purchis has no entry; its rows stay empty.
                        Map<String, Map<String, String>> fortnight = calData.get(String.valueOf(i + 1));
                        for(int j=0; j<3; j++){
                            addRow(fortnight == null ? null : fortnight.get(variety[j]),i,variety[j],p);
                            // The fortnight number appears only on that fortnight's first row
                            // (EARLY); the GENERAL and REJECT rows below it get an empty label.
                            p="";
                            if(i%50==0)
                                System.gc();
                        }
                    }
                    addSummaryRow();
                }
                // After the table is built, clears the last parsed fortnight and the row lists;
                // calData and totalCount keep their values.
                Calendar.this.fort=null;
                Calendar.this.isftn=null;
                Calendar.this.iscol=null;
                Calendar.this.md_name=null;
                Calendar.this.isisdt=null;
                Calendar.this.isdsdt=null;
                Calendar.this.mnumber=null;

                // Dismissed only after every row is added, so the dialog covers the whole delay
                // and build.
                myPd_ring.dismiss();

            }
        },1000);
    }


    /**
     * Adds the final row in the same 17-cell order as addRow, so the total lines up under the row
     * totals. The fixed label sits in the fourteenth-column cell, and the first thirteen column
     * cells are blank.
     */
    private void addSummaryRow(){
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // With zero margins, the black row background does not show between the summary cells,
        // unlike the 1-pixel gaps in data rows.
        lp.setMargins(0, 0, 0, 0);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tvFort = new TextView(this);
        TextView tvVariety = new TextView(this);
        TextView tv4 = new TextView(this);
        TextView tv5 = new TextView(this);
        TextView tvTotal = new TextView(this);

        TextView tv2 = new TextView(this);
        TextView tv3 = new TextView(this);

        TextView tv6 = new TextView(this);
        TextView tv7 = new TextView(this);
        TextView tv8 = new TextView(this);
        TextView tv9 = new TextView(this);
        TextView tv10 = new TextView(this);
        TextView tv11 = new TextView(this);
        TextView tv12 = new TextView(this);
        TextView tv13 = new TextView(this);
        TextView tv14 = new TextView(this);
        TextView tv16 = new TextView(this);

        int textSize=20;

        tvFort.setTextSize(textSize);
        tvVariety.setTextSize(textSize);
        tv4.setTextSize(textSize);
        tv5.setTextSize(textSize);
        tvTotal.setTextSize(textSize);
        tv2.setTextSize(textSize);
        tv3.setTextSize(textSize);
        tv6.setTextSize(textSize);
        tv7.setTextSize(textSize);
        tv8.setTextSize(textSize);
        tv9.setTextSize(textSize);
        tv10.setTextSize(textSize);
        tv11.setTextSize(textSize);
        tv12.setTextSize(textSize);
        tv13.setTextSize(textSize);
        tv14.setTextSize(textSize);
        tv16.setTextSize(textSize);

        tvFort.setGravity(Gravity.CENTER);
        tvVariety.setGravity(Gravity.CENTER);
        tv4.setGravity(Gravity.CENTER);
        tv5.setGravity(Gravity.CENTER);
        tvTotal.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);
        tv3.setGravity(Gravity.CENTER);
        tv6.setGravity(Gravity.CENTER);
        tv7.setGravity(Gravity.CENTER);
        tv8.setGravity(Gravity.CENTER);
        tv9.setGravity(Gravity.CENTER);
        tv10.setGravity(Gravity.CENTER);
        tv11.setGravity(Gravity.CENTER);
        tv12.setGravity(Gravity.CENTER);
        tv13.setGravity(Gravity.CENTER);
        tv14.setGravity(Gravity.CENTER);
        tv16.setGravity(Gravity.CENTER);


        tvFort.setBackgroundColor(Color.parseColor("#4BA708"));
        tvVariety.setBackgroundColor(Color.parseColor("#4BA708"));
        tv4.setBackgroundColor(Color.parseColor("#4BA708"));
        tv5.setBackgroundColor(Color.parseColor("#4BA708"));
        tvTotal.setBackgroundColor(Color.parseColor("#4BA708"));
        tv2.setBackgroundColor(Color.parseColor("#4BA708"));
        tv3.setBackgroundColor(Color.parseColor("#4BA708"));
        tv6.setBackgroundColor(Color.parseColor("#4BA708"));
        tv7.setBackgroundColor(Color.parseColor("#4BA708"));
        tv8.setBackgroundColor(Color.parseColor("#4BA708"));
        tv9.setBackgroundColor(Color.parseColor("#4BA708"));
        tv10.setBackgroundColor(Color.parseColor("#4BA708"));
        tv11.setBackgroundColor(Color.parseColor("#4BA708"));
        tv12.setBackgroundColor(Color.parseColor("#4BA708"));
        tv13.setBackgroundColor(Color.parseColor("#4BA708"));
        tv14.setBackgroundColor(Color.parseColor("#4BA708"));
        tv16.setBackgroundColor(Color.parseColor("#4BA708"));


        tvFort.setPadding(3, 2, 2, 3);
        tvVariety.setPadding(3, 2, 2, 3);
        tvTotal.setPadding(3, 2, 2, 3);
        tv2.setPadding(3, 2, 2, 3);
        tv3.setPadding(3, 2, 2, 3);
        tv4.setPadding(3, 2, 2, 3);
        tv5.setPadding(3, 2, 2, 3);
        tv6.setPadding(3, 2, 2, 3);
        tv7.setPadding(3, 2, 2, 3);
        tv8.setPadding(3, 2, 2, 3);
        tv9.setPadding(3, 2, 2, 3);
        tv10.setPadding(3, 2, 2, 3);
        tv11.setPadding(3, 2, 2, 3);
        tv12.setPadding(3, 2, 2, 3);
        tv13.setPadding(3, 2, 2, 3);
        tv14.setPadding(3, 2, 2, 3);
        tv16.setPadding(3, 2, 2, 3);



        tv2.setText("");
        tv3.setText("");
        tv4.setText("");
        tv5.setText("");
        tv6.setText("");
        tv7.setText("");
        tv8.setText("");
        tv9.setText("");
        tv10.setText("");
        tv11.setText("");
        tv12.setText("");
        tv13.setText("");
        tv14.setText("");
        // Fixed label shown in the cell just before the grand total.
        tv16.setText("\u0915\u0941\u0932 \u092a\u0930\u094d\u091a\u0940");
        tvTotal.setText(totalCount + "");

        // Cell height is the text line height plus 20 pixels, with the fortnight and variety cells
        // 5 pixels taller; a 30-pixel line height gives 50 and 55.
        int height_in_pixels = tv4.getLineHeight() + 20;

        tvFort.setHeight(height_in_pixels+5);
        tvVariety.setHeight(height_in_pixels+5);
        tv4.setHeight(height_in_pixels);
        tv5.setHeight(height_in_pixels);
        tvTotal.setHeight(height_in_pixels);
        tv2.setHeight(height_in_pixels);
        tv3.setHeight(height_in_pixels);
        tv6.setHeight(height_in_pixels);
        tv7.setHeight(height_in_pixels);
        tv8.setHeight(height_in_pixels);
        tv9.setHeight(height_in_pixels);
        tv10.setHeight(height_in_pixels);
        tv11.setHeight(height_in_pixels);
        tv12.setHeight(height_in_pixels);
        tv13.setHeight(height_in_pixels);
        tv14.setHeight(height_in_pixels);
        tv16.setHeight(height_in_pixels);

        tvTotal.setTypeface(null, Typeface.BOLD);

        tr.addView(tvFort, lp);
        tr.addView(tvVariety, lp);
        tr.addView(tv2, lp);
        tr.addView(tv3, lp);
        tr.addView(tv4, lp);
        tr.addView(tv5, lp);
        tr.addView(tv6, lp);
        tr.addView(tv7, lp);
        tr.addView(tv8, lp);
        tr.addView(tv9, lp);
        tr.addView(tv10, lp);
        tr.addView(tv11, lp);
        tr.addView(tv12, lp);
        tr.addView(tv13, lp);
        tr.addView(tv14, lp);
        tr.addView(tv16, lp);
        tr.addView(tvTotal, lp);

        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }

    /**
     * Adds one grid row: fortnight label, variety, fourteen column cells taken from map keys "1"
     * to "14", and a bold total. A null map gives a row with only the fortnight and variety labels
     * filled in.
     */
    private void addRow(Map<String,String> map, int index,String variety, String fort) {
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // The 1-pixel margins let the black row background show between cells as grid lines.
        lp.setMargins(1, 1, 1, 1);
        MyTableRow tr = new MyTableRow(this);
        tr.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView tvFort = new TextView(this);
        TextView tvVariety = new TextView(this);
        TextView tv4 = new TextView(this);
        TextView tv5 = new TextView(this);
        TextView tvTotal = new TextView(this);

        TextView tv2 = new TextView(this);
        TextView tv3 = new TextView(this);

        TextView tv6 = new TextView(this);
        TextView tv7 = new TextView(this);
        TextView tv8 = new TextView(this);
        TextView tv9 = new TextView(this);
        TextView tv10 = new TextView(this);
        TextView tv11 = new TextView(this);
        TextView tv12 = new TextView(this);
        TextView tv13 = new TextView(this);
        TextView tv14 = new TextView(this);
        TextView tv15 = new TextView(this);
        int TextSize=18;
        tvFort.setTextSize(TextSize);
        tvVariety.setTextSize(TextSize);
        tv4.setTextSize(TextSize);
        tv5.setTextSize(TextSize);
        tvTotal.setTextSize(TextSize);
        tv2.setTextSize(TextSize);
        tv3.setTextSize(TextSize);
        tv6.setTextSize(TextSize);
        tv7.setTextSize(TextSize);
        tv8.setTextSize(TextSize);
        tv9.setTextSize(TextSize);
        tv10.setTextSize(TextSize);
        tv11.setTextSize(TextSize);
        tv12.setTextSize(TextSize);
        tv13.setTextSize(TextSize);
        tv14.setTextSize(TextSize);
        tv15.setTextSize(TextSize);

        tvFort.setGravity(Gravity.CENTER);
        tvVariety.setGravity(Gravity.CENTER);
        tv4.setGravity(Gravity.CENTER);
        tv5.setGravity(Gravity.CENTER);
        tvTotal.setGravity(Gravity.CENTER);
        tv2.setGravity(Gravity.CENTER);
        tv3.setGravity(Gravity.CENTER);
        tv6.setGravity(Gravity.CENTER);
        tv7.setGravity(Gravity.CENTER);
        tv8.setGravity(Gravity.CENTER);
        tv9.setGravity(Gravity.CENTER);
        tv10.setGravity(Gravity.CENTER);
        tv11.setGravity(Gravity.CENTER);
        tv12.setGravity(Gravity.CENTER);
        tv13.setGravity(Gravity.CENTER);
        tv14.setGravity(Gravity.CENTER);
        tv15.setGravity(Gravity.CENTER);


        // Shading follows the fortnight index rather than the row, so all three variety rows of a
        // fortnight match, and fortnights alternate between gradient and white, starting with
        // gradient for fortnight 1.
        if(index%2 == 0) {
            tvFort.setBackgroundResource(R.drawable.gradient);
            tvVariety.setBackgroundResource(R.drawable.gradient);
            tv4.setBackgroundResource(R.drawable.gradient);
            tv5.setBackgroundResource(R.drawable.gradient);
            tvTotal.setBackgroundResource(R.drawable.gradient);
            tv2.setBackgroundResource(R.drawable.gradient);
            tv3.setBackgroundResource(R.drawable.gradient);
            tv6.setBackgroundResource(R.drawable.gradient);
            tv7.setBackgroundResource(R.drawable.gradient);
            tv8.setBackgroundResource(R.drawable.gradient);
            tv9.setBackgroundResource(R.drawable.gradient);
            tv10.setBackgroundResource(R.drawable.gradient);
            tv11.setBackgroundResource(R.drawable.gradient);
            tv12.setBackgroundResource(R.drawable.gradient);
            tv13.setBackgroundResource(R.drawable.gradient);
            tv14.setBackgroundResource(R.drawable.gradient);
            tv15.setBackgroundResource(R.drawable.gradient);
        }
        else{
            tvFort.setBackgroundColor(Color.WHITE);
            tvVariety.setBackgroundColor(Color.WHITE);
            tv4.setBackgroundColor(Color.WHITE);
            tv5.setBackgroundColor(Color.WHITE);
            tvTotal.setBackgroundColor(Color.WHITE);
            tv2.setBackgroundColor(Color.WHITE);
            tv3.setBackgroundColor(Color.WHITE);
            tv6.setBackgroundColor(Color.WHITE);
            tv7.setBackgroundColor(Color.WHITE);
            tv8.setBackgroundColor(Color.WHITE);
            tv9.setBackgroundColor(Color.WHITE);
            tv10.setBackgroundColor(Color.WHITE);
            tv11.setBackgroundColor(Color.WHITE);
            tv12.setBackgroundColor(Color.WHITE);
            tv13.setBackgroundColor(Color.WHITE);
            tv14.setBackgroundColor(Color.WHITE);
            tv15.setBackgroundColor(Color.WHITE);
        }

        tvFort.setPadding(3, 2, 2, 3);
        tvVariety.setPadding(3, 2, 2, 3);
        tvTotal.setPadding(3, 2, 2, 3);
        tv2.setPadding(3, 2, 2, 3);
        tv3.setPadding(3, 2, 2, 3);
        tv4.setPadding(3, 2, 2, 3);
        tv5.setPadding(3, 2, 2, 3);
        tv6.setPadding(3, 2, 2, 3);
        tv7.setPadding(3, 2, 2, 3);
        tv8.setPadding(3, 2, 2, 3);
        tv9.setPadding(3, 2, 2, 3);
        tv10.setPadding(3, 2, 2, 3);
        tv11.setPadding(3, 2, 2, 3);
        tv12.setPadding(3, 2, 2, 3);
        tv13.setPadding(3, 2, 2, 3);
        tv14.setPadding(3, 2, 2, 3);
        tv15.setPadding(3, 2, 2, 3);

        tvFort.setText(fort);
        tvVariety.setText(variety);
        if(map != null) {
            // Only the columns that have purchis come in the reply.
            int total=0;
            // Sums only keys "1" to "14"; each value must be an integer string or parseInt throws.
            // For example, {"2": "3", "5": "1"} gives a total of 4, shown in tvTotal, and adds 4
            // to totalCount.
            for (int c = 1; c <= 14; c++) {
                if (map.get(String.valueOf(c)) != null) {
                    total += Integer.parseInt(map.get(String.valueOf(c)));
                }
            }
            totalCount+=total;
            // Each cell shows the count for its column or stays empty, so tv2 to tv15 line up with
            // columns 1 to 14.
            tv2.setText(map.get("1") != null ? map.get("1") : "");
            tv3.setText(map.get("2") != null ? map.get("2") : "");
            tv4.setText(map.get("3") != null ? map.get("3") : "");
            tv5.setText(map.get("4") != null ? map.get("4") : "");
            tv6.setText(map.get("5") != null ? map.get("5") : "");
            tv7.setText(map.get("6") != null ? map.get("6") : "");
            tv8.setText(map.get("7") != null ? map.get("7") : "");
            tv9.setText(map.get("8") != null ? map.get("8") : "");
            tv10.setText(map.get("9") != null ? map.get("9") : "");
            tv11.setText(map.get("10") != null ? map.get("10") : "");
            tv12.setText(map.get("11") != null ? map.get("11") : "");
            tv13.setText(map.get("12") != null ? map.get("12") : "");
            tv14.setText(map.get("13") != null ? map.get("13") : "");
            tv15.setText(map.get("14") != null ? map.get("14") : "");
            tvTotal.setText(total+"");
        }
        else{
            tv2.setText("");
            tv3.setText("");
            tv4.setText("");
            tv5.setText("");
            tv6.setText("");
            tv7.setText("");
            tv8.setText("");
            tv9.setText("");
            tv10.setText("");
            tv11.setText("");
            tv12.setText("");
            tv13.setText("");
            tv14.setText("");
            tv15.setText("");
        }

        int height_in_pixels = tv4.getLineHeight() + 20;

        tvFort.setHeight(height_in_pixels+5);
        tvVariety.setHeight(height_in_pixels+5);
        tv4.setHeight(height_in_pixels);
        tv5.setHeight(height_in_pixels);
        tvTotal.setHeight(height_in_pixels);
        tv2.setHeight(height_in_pixels);
        tv3.setHeight(height_in_pixels);
        tv6.setHeight(height_in_pixels);
        tv7.setHeight(height_in_pixels);
        tv8.setHeight(height_in_pixels);
        tv9.setHeight(height_in_pixels);
        tv10.setHeight(height_in_pixels);
        tv11.setHeight(height_in_pixels);
        tv12.setHeight(height_in_pixels);
        tv13.setHeight(height_in_pixels);
        tv14.setHeight(height_in_pixels);
        tv15.setHeight(height_in_pixels);

        tvTotal.setTypeface(null, Typeface.BOLD);
        tr.addView(tvFort, lp);
        tr.addView(tvVariety, lp);
        tr.addView(tv2, lp);
        tr.addView(tv3, lp);
        tr.addView(tv4, lp);
        tr.addView(tv5, lp);
        tr.addView(tv6, lp);
        tr.addView(tv7, lp);
        tr.addView(tv8, lp);
        tr.addView(tv9, lp);
        tr.addView(tv10, lp);
        tr.addView(tv11, lp);
        tr.addView(tv12, lp);
        tr.addView(tv13, lp);
        tr.addView(tv14, lp);
        tr.addView(tv15, lp);
        tr.addView(tvTotal, lp);

        tr.setBackgroundColor(Color.BLACK);
        table.addView(tr, new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

    }



    /**
     * Dismisses the progress dialog and shows a dialog that cannot be cancelled; its OK button
     * closes the activity, so every caller ends the screen.
     */
    public void showDialog2(String message){
        myPd_ring.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message)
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
     * Table row that can also hold a grower id string next to its cells.
     */
    class MyTableRow extends TableRow {
        String grower_id;
        public MyTableRow(Context context) {
            super(context);
        }

        public void setGrower_id(String grower_id){
            this.grower_id = grower_id;
        }
        public String getGrower_id(){
            return grower_id;
        }
    }

    public class XmlParser {
        // We don't use namespaces
        private final String ns = null;


        /**
         * Closes the stream in the finally block even when parsing throws. nextTag moves to the
         * root element, which readFeed requires to be NewDataSet, otherwise it throws
         * XmlPullParserException.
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


        private void readFeed(XmlPullParser parser) throws XmlPullParserException, IOException {


            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // Reads only the Table children of the root, stopping at the root's end tag.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                if(parser.getName().equals("Table")){
                    readEntry(parser);
                }


            }
        }


        /**
         * Reads one Table element. The count is stored when is_count arrives, so is_ftn, is_col
         * and Variety must come before it in the same element.
         */
        private void readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
            parser.require(XmlPullParser.START_TAG, ns, "Table");
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if(name.equals("Variety")){
                    parser.require(XmlPullParser.START_TAG, ns, "Variety");
                    variety = readText(parser);
                }
                else if(name.equals("is_ftn")){
                    parser.require(XmlPullParser.START_TAG, ns, "is_ftn");
                    fort = readText(parser);
                }
                else if(name.equals("is_col")){
                    parser.require(XmlPullParser.START_TAG, ns, "is_col");
                    column = readText(parser);
                    // Stores the column as the string of its absolute value, so "-3" becomes "3";
                    // a value that is not an integer throws NumberFormatException.
                    column=""+Math.abs(Integer.parseInt(column));
                }
                else if(name.equals("is_count")){
                    parser.require(XmlPullParser.START_TAG, ns, "is_count");
                    count = readText(parser);

                    // The three fields are cleared only after a store, so each stored count uses
                    // the fortnight, column and variety read since the previous store.
                    if (fort != null && column != null && variety != null) {

                        Map<String,Map<String, String>> tmp1 = new HashMap<String,Map<String, String>>();
                        Map<String, String> tmp = new HashMap<String,String>();
                        tmp.put(column, count);
                        // A fortnight not yet in calData gets a new variety map holding this one
                        // column. An existing fortnight has the column added to its variety's map,
                        // or gets a new variety map. For fort "1", variety "EARLY", col "2", count
                        // "5", then col "4", count "1", the result is {"1": {"EARLY": {"2": "5",
                        // "4": "1"}}}; a repeated column keeps the later count.
                        if(calData.size() == 0) {
                            tmp.put(column, count);
                            tmp1.put(variety, tmp);
                            calData.put(fort, tmp1);
                        }
                        else{
                            Map<String,Map<String, String>> tmp2 = calData.get(fort);
                            if(tmp2 != null) {
                                Map<String, String> tmp3 = tmp2.get(variety);
                                if (tmp3 != null) {
                                    tmp3.put(column, count);
                                } else {
                                    tmp2.put(variety, tmp);
                                }
                            }
                            else{
                                tmp.put(column, count);
                                tmp1.put(variety, tmp);
                                calData.put(fort, tmp1);

                            }
                        }

                        fort = null;
                        column = null;
                        variety= null;
                    }

                }
                else{
                    // Any other field of a Table is read and discarded so the loop moves past it.
                    parser.require(XmlPullParser.START_TAG, ns, name);
                    readText(parser);
                }

            }
        }

        /**
         * Returns "" for an empty element. After reading text, nextTag leaves the parser on the
         * element's end tag, so the caller's next() moves on to the next field.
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



    /**
     * The SOAP call runs in doInBackground on a worker thread; parsing and table building run in
     * onPostExecute on the main thread.
     */
    private class WSTask extends AsyncTask<Void, Void, Void> {
        String line=null;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            try {


                SoapObject request1 = new SoapObject("http://tempuri.org/",method);

                SharedPreferences settings = getSharedPreferences("mysettings", Context.MODE_PRIVATE);


                String unit = settings.getString("UnitCode", "");
                // The unit sent is the one taken from the intent bundle in onCreate.
                request1.addProperty("unit", Calendar.this.unit);
                request1.addProperty("villcode", vcode);
                request1.addProperty("growcode", gCode);
                request1.addProperty("socCode", sCode);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                // dotNet makes ksoap2 format the request the way .NET web services expect.
                envelope.dotNet = true;
                envelope.setOutputSoapObject(request1);
                envelope.implicitTypes = true;




                // The second argument is the connection timeout in milliseconds, here 200 seconds.
                HttpTransportSE androidHttpTransport = new HttpTransportSE("http://api.growerdata.example/sugaruser.asmx", 200000);
                androidHttpTransport.debug = true;

                androidHttpTransport.call(SOAP_ACTION, envelope);
                // A SOAP fault's message becomes message as well, so it goes to the XML parser; a
                // text whose root is not NewDataSet makes the parser throw, which shows the
                // "Network Problem." dialog.
                if (envelope.bodyIn instanceof SoapFault) {
                    SoapFault sf = (SoapFault) envelope.bodyIn;
                    message = sf.getMessage();

                } else {
                    SoapObject result = (SoapObject) envelope.bodyIn;
                    // The reply property holds the XML document as text, which onPostExecute
                    // parses.
                    message = result.getPropertyAsString(method+"Result").toString();

                }

            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // An exception without a message leaves message null, which leads to the "Network
                // Problem." dialog in onPostExecute.
                message=e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if(message != null) {

                try {
                    // calData is created anew before each parse, so the parser always fills an
                    // empty map.
                    calData = new HashMap<String, Map<String,Map<String, String>>>();
                    InputStream stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                    XmlParser obj=new XmlParser();
                    obj.parse(stream);
                    // An empty result, such as a NewDataSet with no Table that has all the needed
                    // fields, closes the screen with a dialog that names the grower code.
                    if(calData.size() != 0){
                        showSummary();
                    }else{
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

            }else{
                showDialog2("Network Problem.");
            }

        }
    }

    @Override
    protected void onDestroy() {
        // With cancel, AsyncTask skips onPostExecute, so no parsing or dialog happens after the
        // activity is destroyed.
        wsTask.cancel(true);
        super.onDestroy();
    }
}
