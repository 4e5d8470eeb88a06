/*
 * Talks to the Google Play in-app billing service through a static IInAppBillingService binder
 * that every BillingService instance and request shares. Each public call wraps its work in a
 * BillingRequest object. runRequest runs that object at once when the binder is connected.
 * Otherwise it starts a bind and parks the request in mPendingRequests, and onServiceConnected
 * replays it. Requests that return a non-negative id are kept in mSentRequests. Results reach the
 * game through ResponseHandler, P_App state fields and the saved pay flag written by P_CrWrapper.
 */
package mellevex.guns_trial_gp.InAppBilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import mellevex.guns_trial_gp.P_App;
import mellevex.guns_trial_gp.P_CrWrapper;
import mellevex.guns_trial_gp.SaveData;

public class BillingService extends Service implements ServiceConnection {
    /**
     * Null means not connected. It is set in onServiceConnected and cleared on disconnect or after
     * a RemoteException.
     */
    private static IInAppBillingService mService;

    abstract class BillingRequest {
        protected long mRequestId;
 
        
        /**
         * Returns false only when there is no connection and the bind itself fails. Only one
         * request can be parked, so a second one parked before the connection comes up replaces
         * the first.
         */
        public boolean runRequest() {
            if (runIfConnected()) {
                return true;
            }
            if (bindToMarketBillingService()) {
                mPendingRequests = this;
                return true;
            }
            return false;
        }


        /**
         * run gives back a request id. Only ids of zero or more are recorded for a later reply,
         * and a RemoteException drops the binder and returns false.
         */
        public boolean runIfConnected() {
            if (mService != null) {
                try {
                    mRequestId = run();
                    System.out.println("Debug:mRequestId:In:"+mRequestId);
                    if (mRequestId >= 0) {
                        mSentRequests.put(mRequestId, this);
                    }
                    return true;
                } catch (RemoteException e) {
                    onRemoteException(e);
                }
            }
            return false;
        }

        
        /**
         * Dropping the binder makes the next runRequest bind again instead of calling a dead
         * connection.
         */
        protected void onRemoteException(RemoteException e) {
        	mService = null;

        }

        
        protected abstract long run() throws RemoteException;

      
        protected void responseCodeReceived(Consts.ResponseCode code) {
        }

       
        protected void logResponseCode(String method, Bundle response) {
            Consts.ResponseCode responseCode =
                    Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));

        }
    }

    /**
     * getPackageName and bindService below go through this base context, so it must be attached
     * before any request runs.
     */
    public void  setContext(Context c )
    {
    	this.attachBaseContext(c);
    	 
    	
    }
  
    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", getPackageName());
        return request;
    }

 
    class CheckBillingSupported extends BillingRequest {
    	
        @Override
        protected long run() throws RemoteException {
            System.out.println("Debug:CheckBillingSupported:");
            
            // shopstate is 2 only while the support query is in flight. A RemoteException from the
            // call skips the reset to 0.
            P_App.shopstate = 2;

            int responseCode = mService.isBillingSupported(
                    3,P_App.GetActivity().getPackageName() ,
                    "inapp" );
            // The reply is compared with the ordinal of RESULT_OK, so the enum order must match
            // the service's numeric codes.
            boolean chk = responseCode == Consts.ResponseCode.RESULT_OK.ordinal();
            
            P_App.shopstate = 0;
            System.out.println("Debug:CheckBillingSupported:OK:");
            ResponseHandler.checkBillingSupportedResponse(chk);
            System.out.println("Debug:CheckBillingSupported:End");
            // The answer was already handed to ResponseHandler above, so the invalid-request
            // constant is returned.
            return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
        }
    }

    class RequestPurchase extends BillingRequest {
        public final String mProductId;

       
        public RequestPurchase(String itemId) {
            mProductId = itemId;
        }

        @Override
        protected long run() throws RemoteException {
            // The bundle from getBuyIntent carries a PendingIntent that opens the store's purchase
            // screen; no developer payload is sent.
            Bundle bundle = mService.getBuyIntent(
                    3, P_App.GetActivity().getPackageName(),
                    mProductId, "inapp", null);
            PendingIntent pendingIntent
                    = bundle.getParcelable("BUY_INTENT");
            if (pendingIntent == null) {
                return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
            } else {
            	P_App.shopstate = 0;
            	Intent intent = new Intent();
            	try 
                {
            		// The purchase result comes back to the activity's onActivityResult with
            		// request code 1001. Launch errors are only printed, and the request still
            		// returns its id.
            		P_App.GetActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, intent,Integer.valueOf(0),    Integer.valueOf(0),     Integer.valueOf(0));
               
                } 
            	catch (Exception e)
                {
                	e.printStackTrace();
                }

            	long request = bundle.getLong("REQUEST_ID",
                        Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);

                return request;
            }
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.responseCodeReceived(BillingService.this, responseCode);
        }
    }

    class RestoreTransactions extends BillingRequest {
   
        @Override
        protected long run() throws RemoteException {
            System.out.println("Debug:restoreTransactions:");
            // A null continuation token reads the first page of owned in-app items.
            Bundle bundle = mService.getPurchases(
                    3, P_App.GetActivity().getPackageName(),
                    "inapp", null);
           
            int chk=bundle.getInt("RESPONSE_CODE");
            // 0 is the service's success code; on any other code nothing is restored.
            if(chk==0)
            {
	            try {
		    		
		    		ArrayList<String> ownedSkus
		            = bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		    		 ArrayList<String> purchaseDataList
		            = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		    		 ArrayList<String> signatureList =
		        		        bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		    		 // Only the first owned item is examined. With no purchases, get(0) throws and
		    		 // the catch below logs it, so nothing is restored.
		    		 String s= ownedSkus.get(0);
				
		        
		                if (Security.verifyPurchase(purchaseDataList.get(0), signatureList.get(0))) {
	                    JSONObject jsonObject = new JSONObject(purchaseDataList.get(0));
	                    String restorchk = jsonObject.getString("productId");
	                    int restoState = jsonObject.getInt("purchaseState");
	                    // Any product id that contains KEY_NAME counts as the paid unlock.
	                    if(restorchk!=null && restorchk.contains(P_App.KEY_NAME))
	                    {
	                    	SaveData sd =	SaveData.getInstance();
	                    	// restorstate is raised only when the stored pay flag is still 0 and
	                    	// the purchase state is 0, meaning purchased. The flag is then written
	                    	// as 1 in either case.
	                    	byte flag = P_CrWrapper.loadpay(1)[0];
	                    	if(flag==0 &&restoState==0)
	                    	{
	                    	P_App.restorstate = 1;
	                    	}
	                    	sd.tr_pay = 2;
	        				byte[] sd_tr_pay={1};
	        				P_CrWrapper.savepay(sd_tr_pay);
	        				
	        				
	                    }
	        		}
		        		         		    		 
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("Debug:restoreTransactions:err:");
				}
            }
            System.out.println("Debug:restoreTransactions:end:");
            return bundle.getLong(
                    "REQUEST_ID", Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
        }

        @Override
        protected void onRemoteException(RemoteException e) {
            super.onRemoteException(e);
           
        }

        @Override
        protected void responseCodeReceived(Consts.ResponseCode responseCode) {
            ResponseHandler.restoreTransactionsResponse(responseCode);
        }
    }

 


    /**
     * Keyed by the non-negative request id that run returns.
     */
    private static HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
   
    /**
     * At most one request waits here for the connection.
     */
    private static BillingRequest mPendingRequests = null;
  
  
    
    public boolean requestPurchase(String productId) {
        return new RequestPurchase(productId).runRequest();
    }


    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

  
    public boolean restoreTransactions() {
        return new RestoreTransactions().runRequest();
    }

  
    /**
     * A true result only means the bind was started. The binder arrives later through
     * onServiceConnected on this object.
     */
    private boolean bindToMarketBillingService() {
	        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
	        // Android 5 and later bind services by explicit intent only: the store's package.
	        intent.setPackage("com.android.vending");
	        boolean bindResult = bindService(intent, this, Context.BIND_AUTO_CREATE);
	
	        if (bindResult)
	        {
	            return true;
	        } else {
	            return false;
	        }
    }

 
    /**
     * If the parked request still cannot run, another bind is started and the request stays
     * parked.
     */
    private void runPendingRequests() {
        if (mPendingRequests != null)
        {
            if (mPendingRequests.runIfConnected())
            {
            	mPendingRequests = null;
            } else {
                bindToMarketBillingService();
            }
        }
    }

 
    /**
     * Other components cannot bind to this service; it acts only as a client of the store's
     * service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

  
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    	// Wraps the raw binder first, so the replayed request finds mService set.
    	mService = IInAppBillingService.Stub.asInterface(service);

        runPendingRequests();
    }

  
    @Override
    public void onServiceDisconnected(ComponentName name) {
    	mService = null;
    }

    
    /**
     * mService is not cleared here.
     */
    public void unbind()
    {
    	this.unbindService(this);
    }

   
}
