/*
 * Stand-in for ksoap2-android's SoapFault (not served by any registry reached here): a SOAP fault
 * that the service answered, its faultstring as the message. Written for this project; see
 * README.md, "Stand-ins".
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException {
    public SoapFault(String faultString) {
        super(faultString);
    }
}
