/*
 * Keeps the stored data format version in a public static field that any code can read or
 * reassign.
 */
package com.mellavio.transitprediction.Data;

/** The version of the transit data format the app stores; empty would ask for a reload at every start. */
public class TransitData {
    public static String dataVersion = "1";
}
