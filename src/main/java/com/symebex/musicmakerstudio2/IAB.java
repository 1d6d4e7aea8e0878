package com.symebex.musicmakerstudio2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.symebex.utils.Connectivity;
import com.symebex.utils.DialogOneBtn;
import com.symebex.utils.Scrambler;
import com.symebex.utils.StandardDate;

import iabutils.IabHelper;
import iabutils.IabResult;
import iabutils.Inventory;
import iabutils.Purchase;

import java.io.IOException;

public class IAB
{
	static IabState state;

	private static final int DEVELOPER_PAYLOAD_LEN = 32;  // used only when buying
	private static final String BASE64 = "";
	private static final String SKU_PREMIUM = "1000";
	private static final String THANKYOU_MSG = "The premium features of this app are now unlocked.";
	private static final String HAS_EVER_PURCHASED = "hasEverPurchased";
	private static final String IS_PREMIUM_UNTIL = "isPremiumUntil";
	private static final int N_DAYS_PREMIUM_WITHOUT_CONNECTION = 1;

	private static IabHelper mHelper;
	private static String developerPayload;

	private static IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			if (mHelper == null)
			{
				// helper destroyed; operation cancelled
				return;
			}
			if (result.isFailure())
			{
				// operation failed, but it costed nothing: ignore
				return;
			}
			if (purchase.getSku().equals(SKU_PREMIUM))
			{
				IAB.onPurchase();
			}
		}
	};

	/**
	 * Developer payload is not verified yet: every purchase is accepted.
	 */
	private static boolean developerPayloadIsVerified(Purchase p)
	{
		return true;
		/*
		 * TODO: verify that the developer payload of the purchase is correct. It will be
		 * the same one that you sent when initiating the purchase.
		 *
		 * WARNING: Locally generating a random string when starting a purchase and 
		 * verifying it here might seem like a good approach, but this will fail in the 
		 * case where the user purchases an item on one device and then uses your app on 
		 * a different device, because on the other device you will not have access to the 
		 * random string you originally generated.
		 *
		 * So a good developer payload has these characteristics:
		 * 1. If two different users purchase an item, the payload is different between them,
		 *    so that one user's purchase can't be replayed to another user.
		 * 2. The payload must be such that you can verify it even when the app wasn't the 
		 *    one who initiated the purchase flow (so that items purchased by the user on 
		 *    one device work on other devices owned by the user).
		 */
	}

	private static boolean hasEverPurchased()
    {
        return ActivityMain.sharedPrefs.getBoolean(HAS_EVER_PURCHASED,false);
    }

	private static void forgetPurchase()
    {
        ActivityMain.commitPref(HAS_EVER_PURCHASED,false);
    }

    /**
     * 
     * Listener that's called when we finish querying the items and
     * subscriptions we own
     */
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
    {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory)
        {
        	// Ensure the helper is alive
            if (mHelper == null)
            {
				// helper destroyed; operation cancelled
            	return;
            }
            if (result.isFailure())
            {
				// operation failed, but it costed nothing: ignore
            	return;
            }

            // Have we been purchased any premium sku?
        	Purchase purchasedSku = inventory.getPurchase(SKU_PREMIUM);
            if (purchasedSku != null && developerPayloadIsVerified(purchasedSku))
            {
                state = IabState.IS_PREMIUM;
                updateExpiration();
            }
            else
            {
                state = IabState.FREE;
                forgetPurchase();
            }
            ActivityMain.onIabStateReady();
            Log.d(BASE64,"IAB: onQueryInventoryFinished(): state = " + state);
        }
    };

    private static void iabSetupAndQueryInventory(Context act)
    {
		try {
			String base64EncodedPublicKey = Scrambler.descramble(BASE64);
			mHelper = new IabHelper(act,base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
			{
				public void onIabSetupFinished(IabResult result)
				{
					if (!result.isSuccess())
					{
						return;  // setup failed
					}
					if (mHelper == null)
					{
						// helper destroyed; operation cancelled
						return;
					}
					mHelper.queryInventoryAsync(mGotInventoryListener);
				}
			});
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void iabSetupAndLaunchPurchaseFlow(Context act, final String sku, final int rc)
	{
		try {
			String base64EncodedPublicKey = Scrambler.descramble(BASE64);
			mHelper = new IabHelper(act,base64EncodedPublicKey);
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					if (!result.isSuccess()) {
						return;  // setup failed
					}
					if (mHelper == null) {
						// helper destroyed; operation cancelled
						return;
					}
					mHelper.launchPurchaseFlow(ActivityMain.thisActivity, sku, rc, mPurchaseFinishedListener, developerPayload);
				}
			});
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}


	public static void onPurchase()
    {
        ActivityMain.commitPref(HAS_EVER_PURCHASED,true);
        state = IabState.IS_PREMIUM;
        updateExpiration();
        // show thank you message
        DialogOneBtn dlg = new DialogOneBtn();
		dlg.setTitle("Thank you!");
		dlg.setMsg(THANKYOU_MSG);
		dlg.setPosLab("Close");
		dlg.show(ActivityMain.thisActivity.getFragmentManager(),"");
        ActivityMain.onIabStateReady();
    }

    private static void updateExpiration()
    {
        String today = StandardDate.oggiMilan();
        String expiration = StandardDate.goForthNDays(today,N_DAYS_PREMIUM_WITHOUT_CONNECTION);
        ActivityMain.commitPref(IS_PREMIUM_UNTIL,expiration);
        Log.d(BASE64,"IAB: updateExpiration(): is premium until " + expiration);
    }

	/**
	 * Call me when the app gets launched
     *
	 */
	public static void onAppLaunch()
	{
        state = IabState.WAITING;

        Log.d(BASE64,"IAB: onAppLaunch()");

		Activity act = ActivityMain.thisActivity;
		if ( Connectivity.checkInternet(act) )
		{
            iabSetupAndQueryInventory(act);
		}
		else
        {
            if (hasEverPurchased())
            {
                String today = StandardDate.oggiMilan();
                String expiration = ActivityMain.sharedPrefs.getString(IS_PREMIUM_UNTIL,"");
                if (StandardDate.isAfter(expiration, today))
                {
                    // grace period, assume premium
                    state = IabState.IS_ASSUMED_TOBE_PREMIUM;
                    Log.d(BASE64,"IAB: onAppLaunch(): grace period not yet expired, state = " + state);
                }
                else
                {
                    // grace period expired
                    state = IabState.FREE;
                    String msg = "Unfortunately your premium status cannot be verified at this time." +
                                 " Please retry, making sure there's an active internet connection." +
                                 " You can continue, but your changes won't be saved!";
                    Globals.open_ack_dialog(act.getFragmentManager(),msg);
                    Log.d(BASE64,"IAB: onAppLaunch(): grace period expired, state = " + state);
                }
            }
            else
            {
                state = IabState.FREE;
            }
            ActivityMain.onIabStateReady();
        }
    }

	public static void purchaseFlow()
	{
		String sku;
		int requestCode;

		sku = SKU_PREMIUM;
		requestCode = 2;
		developerPayload = generateDeveloperPayload();
		Activity act = ActivityMain.thisActivity;
		if (mHelper == null)
		{
			if (!Connectivity.checkInternet(act))
			{
				Globals.warning_no_internet_connection(act);
			}
			else iabSetupAndLaunchPurchaseFlow(act,sku,requestCode);
		}
		else
		{
			if (!Connectivity.checkInternet(act))
			{
				Globals.warning_no_internet_connection(act);
			}
			else mHelper.launchPurchaseFlow(ActivityMain.thisActivity, sku, requestCode,mPurchaseFinishedListener, developerPayload);
		}
	}

    public static void onDestroy()
    {
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

    public static void clear()
	{
        mHelper.flagEndAsync();
    }


    // appends the decimal codes of DEVELOPER_PAYLOAD_LEN random values in 33..126
    private static String generateDeveloperPayload()
	{
        StringBuilder str = new StringBuilder(DEVELOPER_PAYLOAD_LEN);
        for (int nn = 0; nn < DEVELOPER_PAYLOAD_LEN; nn++)
        {
            int ch = (int) Math.floor(Math.random() * 94) + 33;
            str.append(ch);
        }
        return str.toString();
    }

}
