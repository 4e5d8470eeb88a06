/*
 * Callback set for billing events: purchase and restore response codes, billing support and
 * purchase completion.
 */
package mellevex.guns_trial_gp.InAppBilling;

public abstract class PurchaseObserver {
   
    public abstract void onRequestPurchaseResponse( Consts.ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse( Consts.ResponseCode responseCode);
    
    public abstract void onBillingSupported(boolean supported);
    
    public abstract void onPurchaseComplete();
}
