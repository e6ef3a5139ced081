/*
 * Takes the current four-digit year, opens a DataAdapter and asks Superwiser to import data for
 * that year into it. The button reads that year's supervisors from the store and hands their codes
 * and names to SelectSuperviserActivity as two parallel lists. If none are stored yet, it shows a
 * toast instead.
 */
package com.user.grower_enquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Brings the mill's supervisors for the current year into the local store, then lets the user go
 * on to pick one of them.
 */
public class SynchronizeActivity extends AppCompatActivity {
    /**
     * Kept open for the activity's life and shared with the import. onDestroy closes it.
     */
    private DataAdapter adapter;
    private Superwiser superwiser;
    private String year;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_synchronize);

        // The current year, also used when reading supervisors back, so import and lookup ask for
        // the same year.
        year = new SimpleDateFormat("yyyy", Locale.US).format(new Date());
        adapter = new DataAdapter(this);
        superwiser = new Superwiser(this, year);
        superwiser.importData(adapter);

        BootstrapButton btnSuperviser = (BootstrapButton) findViewById(R.id.btnSuperviser);
        btnSuperviser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> scode = new ArrayList<String>();
                ArrayList<String> sname = new ArrayList<String>();
                // getSuperwisers returns one {code, name} row per code, sorted by code. Splitting
                // the rows keeps index n of scode and sname on the same supervisor.
                for (String[] superwiser : adapter.getSuperwisers(year)) {
                    scode.add(superwiser[0]);
                    sname.add(superwiser[1]);
                }
                // Pressing before any rows for the year are stored lands here.
                if (scode.isEmpty()) {
                    Toast.makeText(SynchronizeActivity.this, "No Superwiser Data For Year " + year,
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent in = new Intent(SynchronizeActivity.this, SelectSuperviserActivity.class);
                Bundle b = new Bundle();
                b.putSerializable("scode", scode);
                b.putSerializable("sname", sname);
                b.putString("year", year);
                in.putExtra("bundle", b);
                startActivity(in);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The import is cancelled first, then the store it writes to is closed.
        superwiser.cancel();
        adapter.close();
        super.onDestroy();
    }
}
