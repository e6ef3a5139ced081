/*
 * Stand-in for ksoap2-android's SoapSerializationEnvelope (not served by any registry reached
 * here): writes a SOAP 1.1 request around the output object and reads the reply into bodyIn, a
 * SoapObject or a SoapFault. Written for this project; see README.md, "Stand-ins".
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope {
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** Properties in the method's namespace, as an ASMX service reads them. */
    public boolean dotNet;
    /** No xsi:type is ever written, which is what implicitTypes = true asks for. */
    public boolean implicitTypes;
    /** The reply's body: a SoapObject, or a SoapFault. */
    public Object bodyIn;
    private final int version;
    private SoapObject bodyOut;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The request document. */
    public String write() {
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        out.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        bodyOut.write(out, dotNet);
        return out.append("</v:Body></v:Envelope>").toString();
    }

    /** Reads a reply envelope into bodyIn. */
    public void parse(InputStream in) throws IOException {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(in, null);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
            while (!(parser.nextTag() == XmlPullParser.START_TAG && "Body".equals(parser.getName()))) {
                skip(parser);
            }
            parser.nextTag();
            if ("Fault".equals(parser.getName()) && ENV.equals(parser.getNamespace())) {
                String faultString = null;
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    String text = readText(parser);
                    if ("faultstring".equals(parser.getName())) {
                        faultString = text;
                    }
                }
                bodyIn = new SoapFault(faultString);
            } else {
                SoapObject result = new SoapObject(parser.getNamespace(), parser.getName());
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    result.addProperty(name, readText(parser));
                }
                bodyIn = result;
            }
        } catch (XmlPullParserException e) {
            throw new IOException("Bad SOAP reply (version " + version + "): " + e.getMessage(), e);
        }
    }

    /** The text inside the current element, the text of any nested elements included. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
        return text.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            readText(parser);
        }
    }
}
