/*
 * Reads a supervisor's name, code and year from the "bundle" extra and shows them as a header. It
 * then lists the village codes that DataAdapter holds for that code and year.
 */
package com.user.grower_enquiry;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * One supervisor's name and code, and the villages stored for him in the year.
 */
public class SuperviserWiseSummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superviser_wise_summary);
        Bundle b = getIntent().getBundleExtra("bundle");
        String year = b.getString("year");
        String scode = b.getString("scode");

        TextView tvSname = (TextView) findViewById(R.id.tv_sname);
        // The header reads as name, code in parentheses, then year.
        tvSname.setText(b.getString("sname") + " (" + scode + ") " + year);

        ArrayList<String> villages = new ArrayList<String>();
        DataAdapter adapter = new DataAdapter(this);
        // Each row holds the single v_code column, already sorted by code. The store is closed
        // once the rows are copied out.
        for (String[] village : adapter.getSuperwiserVillages(scode, year)) {
            villages.add(village[0]);
        }
        adapter.close();
        ListView lvVillages = (ListView) findViewById(R.id.lvVillages);
        lvVillages.setAdapter(new ArrayAdapter<String>(this, R.layout.list, R.id.textView1, villages));
    }
}
