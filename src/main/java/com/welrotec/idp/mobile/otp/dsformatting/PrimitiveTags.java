package com.welrotec.idp.mobile.otp.dsformatting;

public final class PrimitiveTags {
    private PrimitiveTags() {
        // empty
    }

    /**
     * FreeText primitive tag
     */
    public static final int FREE_TEXT = 0xE0;
    /**
     * HiddenText primitive tag
     */
    public static final int HIDDEN_TEXT = 0xE1;

    /**
     * Date primitive tag
     */
    public static final int INPUT_DATE = 0x9A;
    /**
     * Number of payments primitive tag
     */
    public static final int INPUT_NUMBER_OF_PAYMENTS = 0xC3;
    /**
     * From account primitive tag
     */
    public static final int INPUT_FROM_ACCOUNT = 0x5A;
    /**
     * To account primitive tag
     */
    public static final int INPUT_TO_ACCOUNT = 0xDF04;
    /**
     * Amount primitive tag
     */
    public static final int INPUT_AMOUNT = 0x9F03;
    /**
     * Amount with currency primitive tag
     */
    public static final int INPUT_AMOUNT_WITH_CURRENCY = 0x9F02;
    /**
     * PG/BG primitive tag
     */
    public static final int INPUT_PG_BG = 0xDF06;
    /**
     * Time primitive tag
     */
    public static final int INPUT_TIME = 0xDF14;
    /**
     * Not before date primitive tag
     */
    public static final int INPUT_NOT_BEFORE = 0xDF15;
    /**
     * Reference order number primitive tag
     */
    public static final int INPUT_REF_ORDER_NUMBER = 0xDF07;
    /**
     * Reference number primitive tag
     */
    public static final int INPUT_REFERENCE_NUMBER = 0xDF08;
    /**
     * Account number primitive tag
     */
    public static final int INPUT_ACCOUNT_NUMBER = 0xDF03;
    /**
     * Buy / sell primitive tag
     */
    public static final int INPUT_BUY_SELL = 0xDF17;
    /**
     * IBAN primitive tag
     */
    public static final int INPUT_IBAN = 0xDF18;
    /**
     * Limit primitive tag
     */
    public static final int INPUT_LIMIT = 0xDF19;
    /**
     * Passcode primitive tag
     */
    public static final int INPUT_PASSCODE = 0xDF1C;
    /**
     * UserId primitive tag
     */
    public static final int INPUT_USER_ID = 0xDF20;
    /**
     * Units primitive tag
     */
    public static final int INPUT_UNITS = 0xDF21;
    /**
     * Identity number primitive tag
     */
    public static final int INPUT_IDENTITY_NUMBER = 0xDF23;
    /**
     * Extra code primitive tag
     */
    public static final int INPUT_EXTRA_CODE = 0xDF24;
    /**
     * Quantity primitive tag
     */
    public static final int INPUT_QUANTITY = 0xDF25;
    /**
     * Phone number primitive tag
     */
    public static final int INPUT_PHONE_NUMBER = 0xDF26;
    /**
     * Further inputs primitive tag
     */
    public static final int INPUT_FURTHER_INPUTS = 0xDF43;
    /**
     * To date primitive tag
     */
    public static final int INPUT_TO_DATE = 0xDF41;
    /**
     * From date primitive tag
     */
    public static final int INPUT_FROM_DATE = 0xDF42;
    /**
     * Valid until primitive tag
     */
    public static final int INPUT_VALID_UNTIL = 0xDF40;
    /**
     * Challenge primitive tag
     */
    public static final int INPUT_CHALLENGE = 0x9F37;
    /**
     * Checksum primitive tag
     */
    public static final int INPUT_CHECKSUM = 0xDF64;
    /**
     * Input data primitive tag
     */
    public static final int INPUT_DATA = 0xDF71;
    /**
     * Input data 2 primitive tag
     */
    public static final int INPUT_DATA_2 = 0xDF72;
    /**
     * Input data 3 primitive tag
     */
    public static final int INPUT_DATA_3 = 0xDF73;
    /**
     * Input data 4 primitive tag
     */
    public static final int INPUT_DATA_4 = 0xDF74;
    /**
     * Input data 5 primitive tag
     */
    public static final int INPUT_DATA_5 = 0xDF75;
    /**
     * Input data 6 primitive tag
     */
    public static final int INPUT_DATA_6 = 0xDF76;
    /**
     * Input data 7 primitive tag
     */
    public static final int INPUT_DATA_7 = 0xDF77;
    /**
     * Input data 8 primitive tag
     */
    public static final int INPUT_DATA_8 = 0xDF78;
    /**
     * Input data 9 primitive tag
     */
    public static final int INPUT_DATA_9 = 0xDF79;
    /**
     * Input data 10 primitive tag
     */
    public static final int INPUT_DATA_10 = 0xDF7A;

    /**
     * Login code primitive tag
     */
    public static final int INPUT_LOGIN_CODE = 0xDF38;
    /**
     * Due date primitive tag
     */
    public static final int INPUT_DUE_DATE = 0xDF37;
    /**
     * Total amount primitive tag
     */
    public static final int INPUT_TOTAL_AMOUNT = 0xDF39;
    /**
     * Currency primitive tag
     */
    public static final int INPUT_CURRENCY = 0x5F2A;

    /**
     * International Payment message template tag
     */
    public static final int MESSAGE_INTERNATIONAL_PAYMENT = 0xBF11;
    /**
     * Buy/Sell shares message template tag
     */
    public static final int MESSAGE_BUY_SELL_SHARES = 0xBF12;
    /**
     * New phone number message template tag
     */
    public static final int MESSAGE_NEW_PHONE_NUMBER = 0xBF13;
    /**
     * New PG/BG message template tag
     */
    public static final int MESSAGE_NEW_PG_BG = 0xBF14;
    /**
     * Confirm protect file message template tag
     */
    public static final int MESSAGE_CONFIRM_PROTECT_FILE = 0xBF15;
    /**
     * Confirm agreement message template tag
     */
    public static final int MESSAGE_CONFIRM_AGREEMENT = 0xBF16;
    /**
     * PG/BG payment message template tag
     */
    public static final int MESSAGE_PG_BG_PAYMENT = 0xBF17;
    /**
     * New beneficiary message template tag
     */
    public static final int MESSAGE_NEW_BENEFICIARY = 0xBF18;
    /**
     * Login message template tag
     */
    public static final int MESSAGE_LOGIN = 0xBF19;
    /**
     * Payment message template tag
     */
    public static final int MESSAGE_PAYMENT = 0xBF1A;
    /**
     * Transfer message template tag
     */
    public static final int MESSAGE_TRANSFER = 0xBF1B;
    /**
     * Signing message template tag
     */
    public static final int MESSAGE_SIGNING = 0xBF1C;
    /**
     * Authenticate message template tag
     */
    public static final int MESSAGE_AUTHENTICATE = 0xBF1D;
    /**
     * Confirm address change message template tag
     */
    public static final int MESSAGE_CONFIRM_ADDRESS_CHANGE = 0xBF1F;
    /**
     * Confirm assignment message template tag
     */
    public static final int MESSAGE_CONFIRM_ASSIGNMENT = 0xBF1E;

}
