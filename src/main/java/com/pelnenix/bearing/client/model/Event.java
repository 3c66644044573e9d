/*
 * Holds the selected event oid in one static field shared by the whole process; it is null until
 * set.
 */
package com.pelnenix.bearing.client.model;

public class Event {

    private static String selectedEventOid;

    public static String getSelectedEventOid() {
        return selectedEventOid;
    }

    public static void setSelectedEventOid(String eventOid) {
        selectedEventOid = eventOid;
    }

}
