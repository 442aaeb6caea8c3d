/*
 * Holds one timezone name as parsed from the server's timezone list.
 */
package com.raltafen.tenacioussales;

public class ChangeTimeZoneObj {
    private String tz_name;

    public String getTz_name() {
        return tz_name;
    }

    public void setTz_name(String tz_name) {
        this.tz_name = tz_name;
    }
}
