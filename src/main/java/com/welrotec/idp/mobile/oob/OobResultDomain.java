package com.welrotec.idp.mobile.oob;

public class OobResultDomain {

    /**
     * Actual value of the OOB domain identifier.
     * The OOB(Out of Band) module shall identify the domain with this value
     */
    public static final int OOB = 2000;
}
