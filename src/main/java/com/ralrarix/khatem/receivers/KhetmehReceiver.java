/*
 * Does nothing without a network. Otherwise it builds a ServiceCommunicator with a null second
 * argument and calls checkKhetmehStatus, which does the status work.
 */
package com.ralrarix.khatem.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrarix.khatem.util.KhatemAlQuraanUtil;
import com.ralrarix.khatem.webservice.ServiceCommunicator;

/**
 * Checks the khetmeh status with the service when the network is available.
 *
 */
public class KhetmehReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {                
        if(KhatemAlQuraanUtil.isNetworkAvailable(context)){            
            // A new communicator is made for each broadcast, so no communicator state carries over
            // between calls.
            ServiceCommunicator communicator = new ServiceCommunicator(context, null);
            communicator.checkKhetmehStatus();            
        }
    }
}
