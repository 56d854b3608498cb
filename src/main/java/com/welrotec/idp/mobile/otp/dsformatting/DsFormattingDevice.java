package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;

public interface DsFormattingDevice {

    /**
     * Creates cap parameters by transaction data, domain and CAP mode.
     *
     * @param transactionData data for which the parameters shall be created
     * @param domain          for which the parameters are requested
     * @param capMode         CAP mode
     * @return cap parameters
     */
    DsCapParameters getCapParameters(Template.DomainType domain,
                                     DsCapParameters.DsCapMode capMode,
                                     DsTransactionData transactionData)
        throws InvalidDigitChecksumException;

    /**
     * Creates cap parameters by transaction data, template ID, domain and CAP mode.
     *
     * @param transactionData data for which the parameters shall be created
     * @param templateIdSS    containing ID of the custom template
     * @param capMode         CAP mode
     * @return cap parameters
     */
    DsCapParameters getCapParameters(SecureString templateIdSS,
                                     Template.DomainType domain,
                                     DsCapParameters.DsCapMode capMode,
                                     DsTransactionData transactionData)
        throws InvalidDigitChecksumException;

    /**
     * Get a template object by template ID.
     *
     * @param templateIdSS SecureString containing ID of the custom template
     * @return Template result
     */
    Template getTemplate(SecureString templateIdSS) throws InvalidDigitChecksumException;

    /**
     * Get a template object by template ID.
     *
     * @param templateId Integer ID of the transaction data template
     * @return Template result
     */
    Template getTemplate(int templateId);

    /**
     * Get a {@link Primitive} object by tag.
     *
     * @param tagSS tag of the primitive
     * @return Primitive result
     */
    <T extends Primitive> T getPrimitive(String tagSS);
}
