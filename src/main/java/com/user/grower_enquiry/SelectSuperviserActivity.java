/*
 * Lets the user pick a supervisor and opens SuperviserWiseSummaryActivity for that choice. The
 * code and name lists arrive in the launching bundle and must be parallel, with the name at index
 * i belonging to the code at index i. Each spinner entry is built in the same order, so the
 * selected position indexes straight back into both lists.
 */
package com.user.grower_enquiry;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.beardedhen.androidbootstrap.BootstrapButton;

import java.util.ArrayList;

public class SelectSuperviserActivity extends AppCompatActivity {


 private String year;
    private ArrayList<String> superviserCode;
    private ArrayList<String> superviserName;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_superviser);
        Bundle b=getIntent().getBundleExtra("bundle");
        // Both lists must be present and the name list at least as long as the code list;
        // otherwise the loop below throws.
        superviserCode=(ArrayList<String>)b.getSerializable("scode");
        superviserName=(ArrayList<String>)b.getSerializable("sname");
        year=getIntent().getBundleExtra("bundle").getString("year");

        ArrayList<String> lst=new ArrayList<String>();
        for(int i=0;i<superviserCode.size();i++)
        {
            // Shows entries as name followed by code in brackets, e.g. name "North" and code "7"
            // give "North (7)".
            lst.add(superviserName.get(i)+" ("+superviserCode.get(i)+")");
        }


        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.list,R.id.textView1,lst);
        final Spinner spnSuperviser= (Spinner) findViewById(R.id.spinner1);
        spnSuperviser.setAdapter(adapter);

        BootstrapButton btnSubmit= (BootstrapButton) findViewById(R.id.button1);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in=new Intent(SelectSuperviserActivity.this,SuperviserWiseSummaryActivity.class);
                Bundle b=new Bundle();
                b.putString("year",year);
                // The selected position matches the index in both source lists because lst was
                // built in their order.
                b.putString("scode",superviserCode.get(spnSuperviser.getSelectedItemPosition()));
                b.putString("sname",superviserName.get(spnSuperviser.getSelectedItemPosition()));
                in.putExtra("bundle",b);
                startActivity(in);

            }
        });



    }
}
