/*
 * Adds app-level numeric error codes from 2000 to 2080 to the inherited remoting codes, for
 * comparison against RpcException codes.
 */
package com.valralin.android.remote;

public interface ErrorCodes extends com.zenvavo.remoting.exception.ErrorCodes {

    public int ERROR_AUTHENTICATION = 2000;
    
    public int ERROR_AUTHORIZATION = 2010;
    
    public int ERROR_ILLEGAL_ARGUMENT = 2020;
    
    public int ERROR_MISSING_ARGUMENT = 2030;
    
    public int ERROR_ILLEGAL_KEY = 2040;
    
    public int ERROR_DATA_ACCESS_FAILED = 2060;
    
    /**
     * Declared after 2060, so the values are not in declaration order.
     */
    public int ERROR_MISSING_KEY = 2050;
    
    public int ERROR_DATE_EXPIRED = 2080;
    
    /**
     * The value is not unique.
     */
    public int ERROR_NOT_UNIQUE = 2070;
}
