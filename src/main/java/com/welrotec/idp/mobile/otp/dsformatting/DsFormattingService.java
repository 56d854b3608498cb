package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.otp.OtpModule;

/**
 * Proxy to DS formatting factory, contains constructing method for factory.
 */
public class DsFormattingService {

    private DsFormattingService(OtpModule module) {
    }

    /**
     * Service constructor
     *
     * @param module OtpModule which initialized it
     * @return DsFormattingService
     */
    public static DsFormattingService create(OtpModule module) {
        return new DsFormattingService(module);
    }

    private DsFormattingFactory createFactory() {
        return new DsFormattingFactory();
    }

    /**
     * Retrieves factory.
     *
     * @return DsFormattingFactory
     */
    public DsFormattingFactory getFactory() {
        return createFactory();
    }

    private DsFormattingService() {
    }
}
