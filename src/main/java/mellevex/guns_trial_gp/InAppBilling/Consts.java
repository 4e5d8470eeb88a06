package mellevex.guns_trial_gp.InAppBilling;

/**
 * Billing constants. The ordinals of ResponseCode are the store's numeric response codes.
 */
public class Consts {
    public enum ResponseCode {
        RESULT_OK,
        RESULT_USER_CANCELED,
        RESULT_SERVICE_UNAVAILABLE,
        RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE,
        RESULT_DEVELOPER_ERROR,
        RESULT_ERROR,
        RESULT_ITEM_ALREADY_OWNED,
        RESULT_ITEM_NOT_OWNED;

        // Codes outside the list are treated as RESULT_ERROR.
        public static ResponseCode valueOf(int index) {
            ResponseCode[] values = values();
            if (index < 0 || index >= values.length) {
                return RESULT_ERROR;
            }
            return values[index];
        }
    }

    public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
