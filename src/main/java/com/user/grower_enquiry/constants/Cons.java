/*
 * Holds the web service base address and the names of two of its operations, as mutable static
 * strings.
 */
package com.user.grower_enquiry.constants;

public class Cons {
    public static String BASE_ADDERESS = "http://api.grower-service.example/sugaruser.asmx/";
    public static String getSociety = "GetAllSocieties";
    public static String getFactoriesBySociety = "GetFactoriesBySociety";
}
