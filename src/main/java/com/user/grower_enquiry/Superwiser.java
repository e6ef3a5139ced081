/*
 * Downloads the supervisor list for one year from a SOAP web service and stores each record
 * through the DataAdapter passed to importData. importData reads the adapter's current supervisor
 * ID and starts WSTaskSuperwiser. Its onPreExecute shows a progress dialog; doInBackground calls
 * the service, parses the returned XML with XmlParserSuperwiser and hands each complete record to
 * the adapter; onPostExecute replaces the dialog with a message. The field message carries the
 * outcome from the background thread to the UI thread, and id advances once per stored record.
 * importData must run before cancel, because cancel uses the task that importData creates.
 */
package com.user.grower_enquiry;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;
import android.view.ContextThemeWrapper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Superwiser implements DataSynchronizer {
    private static final String SOAP_ACTION = "http://tempuri.org/getAllSuperwisers";
    private static final String method = "getAllSuperwisers";
    private DataAdapter adapterDataUpdater;
    private ProgressDialog myPd_ring = null;
    private WSTaskSuperwiser wsTaskSuperwiser;
    /**
     * Outcome text shared between the threads: doInBackground writes a fault text, an exception
     * text or the success line, and onPostExecute shows it, falling back to "Network Problem."
     * when it is still null.
     */
    private String message;
    private String year;
    /**
     * Last ID handed to the adapter; it starts at the adapter's current supervisor ID and is
     * pre-incremented per stored record, so with a starting value of 10 the first two records get
     * 11 and 12.
     */
    private int id;
    
    private Activity mainActivity;

    public Superwiser(Activity mainActivity, String year) {
        this.mainActivity = mainActivity;
        this.year = year;
    }

    @Override
    public void importData(DataAdapter adapterDataUpdater) {
        this.adapterDataUpdater = adapterDataUpdater;
        // The ID is read before the task starts because readEntry increments it for every record
        // it stores during parsing.
        id = adapterDataUpdater.getSuperwiserID();
        updateSuperwiser();
    }

    private void updateSuperwiser() {
        wsTaskSuperwiser = new WSTaskSuperwiser(); // This is the call which
        // in main thread to load the
        // data from server
        wsTaskSuperwiser.execute();

    }

    /** Stops the download when its screen goes, so that no dialog is shown on a closed window. */
    public void cancel() {
        wsTaskSuperwiser.cancel(true);
    }

    private class WSTaskSuperwiser extends AsyncTask<Void, Void, Void> {
        String line = null;

        protected void onPreExecute() {
            super.onPreExecute();

            myPd_ring = new ProgressDialog(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
            myPd_ring.setTitle("Please wait");
            myPd_ring.setMessage("Loading Superwiser Data...");
            myPd_ring.setIcon(R.drawable.icon);
            // Being cancelable, the dialog can be closed with the back key, but that does not stop
            // the task; onPostExecute still dismisses it and shows the result.
            myPd_ring.setCancelable(true);
            myPd_ring.setInverseBackgroundForced(true);
            myPd_ring.show();

        }

        /**
         * Runs off the UI thread and does both the network call and the parsing, so every adapter
         * update from readEntry also happens on this background thread.
         */
        protected Void doInBackground(Void... params) {
            try {
                SoapObject request = new SoapObject("http://tempuri.org/",
                        method);
                request.addProperty("year", year);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                        SoapEnvelope.VER11);
                // dotNet makes ksoap2 encode the request in the style an .asmx service expects,
                // and only the year parameter is sent.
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
                    // The service returns the whole dataset as an XML string in the property named
                    // after the method plus "Result", here getAllSuperwisersResult.
                    message = (resultsRequestSOAP.getPropertyAsString(
                            method + "Result").toString());
                    if (message != null) {

                        InputStream stream;
                        try {
                            stream = new ByteArrayInputStream(message.getBytes("UTF-8"));
                            XmlParserSuperwiser xmlParser2 = new XmlParserSuperwiser();
                            xmlParser2.parse(stream);
                            // Reached only if parse returned without throwing; any parsing or
                            // encoding failure leaves that exception's text in message instead.
                            message = "Superwiser Data For Year " + year + " Updated Successfuly.";
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        } catch (XmlPullParserException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        } catch (IOException e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        }

                    } else {
                        message = "Network Problem.";
                    }
                }

            } catch (Exception e) {
                Log.e("Exception", String.valueOf(e.getMessage()));
                // An exception without a message leaves message as it was, so onPostExecute may
                // still fall back to its network text.
                if (e.getMessage() != null) {
                    message = e.getMessage();
                }

            }

            return null;

        }// protected Void doInBackground(Void... params)

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // dismiss the progress dialog after receiving data from API
            myPd_ring.dismiss();
            if (message != null) {
                showDialog2(message);
            } else {
                showDialog2("Network Problem.");
            }
        }
    }// WSTaskSuperwiser

    /**
     * Builds a non-cancelable alert titled with the app name; the Ok button only closes the dialog
     * and leaves the hosting activity open.
     */
    public void showDialog2(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mainActivity, android.R.style.Theme_DeviceDefault_Dialog));
        builder.setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.setTitle(mainActivity.getResources().getString(
                R.string.app_name));
        alert.show();
    }

    /**
     * Appends midnight so the date-only input fits the pattern, then returns epoch milliseconds in
     * the device's default time zone; input not in month/day/year form returns 0 because the
     * ParseException is only printed.
     */
    private long convertStringToLongDate(String strDate) {
        String strDatetime = strDate + " 00:00";
        long milliseconds = 0;
        // formate for SDF CLASS
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        Date d = null;
        try {
            d = sdf.parse(strDatetime);

            milliseconds = d.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return milliseconds;
    }

    /**
     * Pull parser for the service's dataset XML: a NewDataSet root holding Table elements, each
     * carrying SP_Code, SP_Name and v_code children.
     */
    public class XmlParserSuperwiser {

        // We don't use namespaces
        private final String ns = null;

        public void parse(InputStream in) throws XmlPullParserException,
                IOException {
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                        false);
                // A null encoding lets the parser pick it up from the XML declaration; nextTag
                // then moves to the root start tag, which readFeed requires to be NewDataSet.
                parser.setInput(in, null);
                parser.nextTag();
                readFeed(parser);
            } finally {
                // Closing in finally releases the stream even when parsing throws, and the
                // exception still propagates to doInBackground.
                in.close();
            }
        }

        private void readFeed(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // Search <NewDataSet> tag
            parser.require(XmlPullParser.START_TAG, ns, "NewDataSet");
            // readEntry consumes each Table through its own end tag, so the END_TAG that ends this
            // loop is the closing NewDataSet tag.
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

        private void readEntry(XmlPullParser parser)
                throws XmlPullParserException, IOException {
            // Define that only <Table> will be parse by this function
            parser.require(XmlPullParser.START_TAG, ns, "Table");

            String spCode = null;
            String spName = null;
            String spVillage = null;

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();

                if (name.equals("SP_Code")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SP_Code");
                    spCode = readText(parser);
                } else if (name.equals("SP_Name")) {
                    parser.require(XmlPullParser.START_TAG, ns, "SP_Name");
                    spName = readText(parser);
                } else if (name.equals("v_code")) {
                    parser.require(XmlPullParser.START_TAG, ns, "v_code");
                    spVillage = readText(parser);
                }
            }

            // A record missing any of the three fields is skipped without using up an ID; the
            // adapter receives name, code, village code and year in that order.
            if (spCode != null && spName != null && spVillage != null) {
                // Chech that all the data is not null
                // create array to pass data into update database
                String[] data = new String[]{spName, spCode, spVillage, year};
                adapterDataUpdater.updateSuperwiser(data, ++id);
            }

        }

        // Read the text content of the current tag
        private String readText(XmlPullParser parser) throws IOException,
                XmlPullParserException {
            String result = "";
            // For an empty element the next event is END_TAG, so the result stays empty and the
            // parser already sits on that end tag; with text, nextTag steps onto the end tag so
            // the caller's next() moves past it.
            if (parser.next() == XmlPullParser.TEXT) {
                result = parser.getText();
                parser.nextTag();
            }
            return result;
        }

    }

}
