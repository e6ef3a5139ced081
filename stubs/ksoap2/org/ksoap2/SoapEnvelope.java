/*
 * Stand-in for ksoap2-android's SoapEnvelope (not served by any registry reached here): only the
 * member that the app uses. Written for this project; see README.md, "Stand-ins".
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;
}
