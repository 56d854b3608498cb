package com.welrotec.idp.mobile.otp.dsformatting;

import com.welrotec.idp.mobile.core.util.SecureString;
import com.welrotec.idp.mobile.otp.dsformatting.primitive.MessageDialogPrimitive;

import java.util.List;

import util.device.StringHolder;

/**
 * Digipass transaction data is configuration to which {@link Primitive}s values are added.
 */
public interface DsTransactionData {

    /**
     * Add primitive value to transaction data.
     *
     * @param primitiveValue to be added
     * @return DsTransactionData where primitive was added
     */
    DsTransactionData add(PrimitiveValue primitiveValue);

    /**
     * Add primitive value to transaction data.
     *
     * @param primitive to be added
     * @param value     value of the primitive
     * @return DsTransactionData where primitive was added
     */
    DsTransactionData add(InputPrimitive primitive, SecureString value);

    /**
     * Add primitive value to transaction data.
     *
     * @param primitive to be added
     * @param value     value of the primitive
     * @return DsTransactionData where primitive was added
     */
    DsTransactionData add(TextPrimitive primitive, SecureString value);

    /**
     * Add message dialog.
     *
     * @param primitive to be added
     * @return DsTransactionData where primitive was added
     */
    DsTransactionData add(MessageDialogPrimitive primitive);

    /**
     * Retrieves transaction data entries
     */
    List<PrimitiveValue> getEntries();

    /**
     * Retrieves template
     */
    Template getTemplate();

    /**
     * PrimitiveValue represents a pair of {@link Primitive} and its value (SecureString)
     */
    class PrimitiveValue {
        private Primitive primitive;
        private SecureString value;

        public PrimitiveValue(InputPrimitive primitive, SecureString stringValue) {
            this.primitive = primitive;
            this.value = stringValue;
        }

        public Primitive getPrimitive() {
            return primitive;
        }

        public SecureString getValue() {
            return value;
        }

        public PrimitiveValue(TextPrimitive primitive, SecureString stringValue) {
            this.primitive = primitive;
            this.value = stringValue;
        }

        public PrimitiveValue(MessageDialogPrimitive primitive) {
            this.primitive = primitive;
            this.value = new StringHolder("");
        }
    }
}
