/*
 * The launcher screen, where the user picks a society and then a factory. onCreate binds the
 * society spinner to the societies list and starts SocietyTask. Each society selection starts a
 * FactoryTask for that society's code, which refills factories and rebuilds the factory spinner.
 * Both tasks share JsonTask: it fetches a JSON array off the main thread, then on the UI thread
 * passes each row to add and finally calls shown. The login button saves the chosen factory code
 * to the "mysettings" preferences as "unitcode", then opens MainPage with the society code and
 * today's date.
 */
package com.user.grower_enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.user.grower_enquiry.adapter.SpinnerSocietyAdapter;
import com.user.grower_enquiry.constants.Cons;
import com.user.grower_enquiry.model.FactModel;
import com.user.grower_enquiry.model.SoceityModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The launcher: the grower picks his society and its factory (the mill unit), then goes on to
 * the main menu.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = "LoginActivity";
    /**
     * The same list object backs SpinnerSocietyAdapter. SocietyTask appends to it and then
     * notifies the adapter.
     */
    private ArrayList<SoceityModel> societies = new ArrayList<SoceityModel>();
    /**
     * Rebuilt for each selected society. shown() lists names in this list's order, so a factory
     * spinner position indexes this list directly.
     */
    private ArrayList<FactModel> factories = new ArrayList<FactModel>();
    private Spinner spSociety, spFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        spSociety = (Spinner) findViewById(R.id.spSociety);
        spFactory = (Spinner) findViewById(R.id.spFactory);
        spSociety.setAdapter(new SpinnerSocietyAdapter(this, societies));
        spSociety.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The code is URL-encoded so that characters such as spaces or & cannot break the
                // query string.
                new FactoryTask().execute(Cons.BASE_ADDERESS + Cons.getFactoriesBySociety
                        + "?socCode=" + encode(societies.get(position).getSocCode()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        BootstrapButton btnLogin = (BootstrapButton) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int soc = spSociety.getSelectedItemPosition();
                int fact = spFactory.getSelectedItemPosition();
                // Does nothing when no item is selected (-1), or when the spinner still shows old
                // names after FactoryTask has cleared factories for a new society.
                if (soc < 0 || fact < 0 || fact >= factories.size()) {
                    return;
                }
                SharedPreferences sp = getSharedPreferences("mysettings", Activity.MODE_PRIVATE);
                // commit writes synchronously, so the code is stored before MainPage starts.
                sp.edit().putString("unitcode", factories.get(fact).getFactcode()).commit();
                Intent in = new Intent(LoginActivity.this, MainPage.class);
                in.putExtra("socCode", societies.get(soc).getSocCode());
                // Locale.US keeps ASCII digits whatever the device locale. The value is a
                // four-digit year, then two-digit month and day, joined by hyphens.
                in.putExtra("getData", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
                startActivity(in);
            }
        });

        new SocietyTask().execute(Cons.BASE_ADDERESS + Cons.getSociety);
    }

    /**
     * UTF-8 is always supported, so the checked exception is rethrown unchecked.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Ok finishes the activity, so a failed fetch closes the launcher screen.
     */
    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, android.R.style.Theme_DeviceDefault_Dialog));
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

    /** GETs a JSON array; null when the fetch or the reply fails. */
    private abstract class JsonTask extends AsyncTask<String, Void, JSONArray> {
        @Override
        protected JSONArray doInBackground(String... urls) {
            // Connect and read each time out after 20 seconds. An HTTP error status, a timeout or
            // a body that is not a JSON array all end in the catch and return null.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                try {
                    connection.setConnectTimeout(20000);
                    connection.setReadTimeout(20000);
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // The whole body is buffered before decoding, so a multi-byte character split
                    // across two reads stays intact.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    return new JSONArray(out.toString("UTF-8"));
                } finally {
                    // Runs even when reading throws, so the connection is released on every path.
                    connection.disconnect();
                }
            } catch (Exception e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONArray rows) {
            // On failure, shown is skipped and the list keeps what it had.
            if (rows == null) {
                showDialog2("Network Problem.");
                return;
            }
            for (int i = 0; i < rows.length(); i++) {
                add(rows.optJSONObject(i));
            }
            shown();
        }

        abstract void add(JSONObject row);

        abstract void shown();
    }

    private class SocietyTask extends JsonTask {
        /**
         * Rows are appended, not replaced. SocietyTask runs only once, from onCreate.
         */
        @Override
        void add(JSONObject row) {
            societies.add(new SoceityModel(row.optString("socCode"), row.optString("socName")));
        }

        @Override
        void shown() {
            ((SpinnerSocietyAdapter) spSociety.getAdapter()).notifyDataSetChanged();
        }
    }

    private class FactoryTask extends JsonTask {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch, so a new selection replaces the previous
            // society's factories rather than adding to them.
            factories.clear();
        }

        @Override
        void add(JSONObject row) {
            factories.add(new FactModel(row.optString("factcode"), row.optString("factname")));
        }

        @Override
        void shown() {
            ArrayList<String> names = new ArrayList<String>();
            for (FactModel factory : factories) {
                names.add(factory.getFactname());
            }
            // A fresh adapter holds a separate name list built from factories, so it is rebuilt
            // after every fetch.
            spFactory.setAdapter(new ArrayAdapter<String>(LoginActivity.this, R.layout.list, R.id.textView1, names));
        }
    }
}
