package com.valralin.android.remote;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.valralin.android.activity.LoginActivity;
import com.valralin.android.client.my.R;
import com.valralin.android.dialog.SimpleAlertDialogBuilder;
import com.valralin.android.tools.Logger;
import com.valralin.android.tools.NetworkUtils;
import com.zenvavo.remoting.exception.RpcException;

/**
 * Base callback that logs web failures, shows at most one alert at a time across all instances,
 * and always forwards the exception to onHandledWebServiceException.
 */
public abstract class HandledDataRequestCallback<T> implements DataRequestCallback<T>{
    public boolean isFinished;
    public Exception error;
    protected Activity activity;
    protected Context applicationContext;
    /**
     * When set, the alert is suppressed, but logging and onHandledWebServiceException still run.
     */
    protected boolean omitDialog;
    /**
     * Static, so it is shared by every instance: once one callback shows an alert, no other shows
     * one until a button handler or dialogHasBeenClosed clears it.
     */
    protected static boolean isVisible = false;
    
    public HandledDataRequestCallback(Activity activity) {
        // A child activity's parent is used as the host, so alerts and the login start run on the
        // parent.
        if(activity != null && activity.isChild()){
            this.activity = activity.getParent();
        } else {
            this.activity = activity;
        }
        applicationContext = activity != null ? activity.getApplicationContext() : null;
    }
    
    public void onDialogRetryButton(){
    }
    
    public void onDialogCancelButton(){
    }

    @Override
    public void onWebServiceException(Exception e) {
    	// With no activity nothing is logged or shown, but the subclass is still notified below.
    	if(activity != null)
    	{
	        logError(e);
	        if(!this.activity.isFinishing() && !omitDialog){
		        if(!isVisible){
			        showAlertDialog(e);
			        // Set only after show() returns, so if showing throws, later alerts are not
			        // blocked.
			        isVisible = true;
		        }
	        }
    	}
        // Runs in every case: with or without an activity, dialog or omitDialog.
        onHandledWebServiceException(e);
    }
    
    /**
     * Log the Exception, if it is a special exception type (code 2000 or 2070) log as error, otherwise as fatal
     * @param e
     */
    private void logError(Exception e){
        if(e instanceof RpcException && (((RpcException) e).getCode() == ErrorCodes.ERROR_AUTHENTICATION || ((RpcException)e).getCode() == ErrorCodes.ERROR_NOT_UNIQUE)){
            Logger.e(activity, e.toString());
        } else {
            Logger.f(activity, e.toString());
        }
    }
    
    public void setOmitDialog(boolean omit){
    	omitDialog = omit;
    }
    
    /**
     * Show the AlertDialog that fits an Exception which occurred during a service call
     * @param e
     */
    public void showAlertDialog(Exception e){
        SimpleAlertDialogBuilder dialogBuilder = new SimpleAlertDialogBuilder(activity);
        // The network check comes first, so an offline device gets the network message even for an
        // RpcException.
        if(!NetworkUtils.isNetworkConnected(applicationContext)){
        	setRetryDialog(dialogBuilder, R.string.error_network);
        } else if(e instanceof RpcException){
            RpcException rpcExc = (RpcException) e;
            checkRpcException(rpcExc, dialogBuilder);
        } else {
            setRetryDialog(dialogBuilder, R.string.error_undefined);
        }
        dialogBuilder.create().show();
    }
    
    /**
     * Check special occurred RPCExceptions, if it is no Authentication Error then it will set up a retry AlertDialog
     * @param rpcExc is the currently thrown Exception
     * @param dialogBuilder is the AlertDialogBuilder
     */
    protected void checkRpcException(RpcException rpcExc, SimpleAlertDialogBuilder dialogBuilder){
        // Only code 2000 offers a login. Every other RPC code gets the generic retry dialog.
        // Subclasses can override this to map more codes.
        if(rpcExc.getCode() == ErrorCodes.ERROR_AUTHENTICATION){
            setAuthenticationDialog(dialogBuilder);
        } else {
            setRetryDialog(dialogBuilder, R.string.error_webservice);
        }
    }
    
    /**
     * Called after an Exception during a service call has been logged and, if needed, shown
     */
    public abstract void onHandledWebServiceException(Exception e);
    
    /**
     * This method sets all the dialog attributes to the AlertDialogBuilder; clicking retry calls onDialogRetryButton
     */
    protected void setRetryDialog(SimpleAlertDialogBuilder dialogBuilder, int messageResourceId){
        // Both buttons run the subclass hook first and then release the shared flag.
        dialogBuilder.setTitleAndMessage(R.string.error, messageResourceId)
        .setCancelButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onDialogCancelButton();
                isVisible = false;
            }
        })
        .setPositiveButton(R.string.button_retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	onDialogRetryButton();
                isVisible = false;
            }
        });

    }
    
    protected void setAuthenticationDialog(SimpleAlertDialogBuilder dialogBuilder){
        dialogBuilder.setTitleAndMessage(R.string.error, R.string.error_authentication)
        .setCancelButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                 onDialogCancelButton();
                 isVisible = false;
            }
        })
        .setPositiveButton(R.string.button_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts LoginActivity from the hosting activity, which is the parent if the
                // callback was built with a child activity.
                activity.startActivity(new Intent(activity, LoginActivity.class));
                isVisible = false;
            }
        });
    }
    
    protected void setErrorMessageDialog(SimpleAlertDialogBuilder dialogBuilder, int errorMessage){
        // The OK button only releases the shared flag and calls no subclass hook.
        dialogBuilder.setTitleAndMessage(R.string.error, errorMessage)
        .setOKButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isVisible = false;
            }
        });
    }
    
    protected void setErrorMessageDialog(SimpleAlertDialogBuilder dialogBuilder, String errorMessage){
        dialogBuilder.setTitleAndMessage(activity.getResources().getString(R.string.error), errorMessage)
        .setOKButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isVisible = false;
            }
        });
    }
    
    public static Boolean isAnyDialogVisible(){
    	return isVisible;
    }
    
    /**
     * Lets code outside the button handlers release the shared flag, for a dialog dismissed
     * another way.
     */
    public static void dialogHasBeenClosed(){
    	isVisible = false;
    }
    
    /**
     * Clears the result fields so the same callback instance can be reused for another request.
     */
    public void resetCondition(){
    	this.error = null;
    	this.isFinished = false;
    }
}
