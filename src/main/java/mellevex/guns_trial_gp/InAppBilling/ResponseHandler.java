/*
 * Forwards billing results to a single PurchaseObserver held statically. register replaces any
 * earlier observer. Each forwarding method checks for null first, so results that arrive before
 * registration, or with no observer registered, are dropped without error.
 */
package mellevex.guns_trial_gp.InAppBilling;

/**
 * Hands billing outcomes on to the registered PurchaseObserver.
 */
public class ResponseHandler {
    private static PurchaseObserver sPurchaseObserver;

    public static synchronized void register(PurchaseObserver observer) {
        sPurchaseObserver = observer;
    }

    public static void checkBillingSupportedResponse(boolean supported) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onBillingSupported(supported);
        }
    }

    /**
     * The service argument is not used; only the response code reaches the observer.
     */
    public static void responseCodeReceived(BillingService service, Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRequestPurchaseResponse(responseCode);
        }
    }

    public static void restoreTransactionsResponse(Consts.ResponseCode responseCode) {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onRestoreTransactionsResponse(responseCode);
        }
    }

    public static void purchaseResponse() {
        if (sPurchaseObserver != null) {
            sPurchaseObserver.onPurchaseComplete();
        }
    }
}
