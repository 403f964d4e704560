/*
 * Integer error codes carried by RpcException; the JSON-RPC client picks the request, response,
 * I/O, unknown-host or SSL code by which step of a call failed.
 */
package com.zenvavo.remoting.exception;

/**
 * Interface containing all general remoting error codes.
 */
public interface ErrorCodes {
	public static final int RPC_SYSTEM_ERROR = 1000;

	public static final int RPC_INVALID_HTTP_METHOD = 1100;

	public static final int RPC_INVALID_REQUEST = 1110;

	/**
	 * Also raised when the response id differs from the request id.
	 */
	public static final int RPC_INVALID_RESPONSE = 1120;

	public static final int RPC_INVALID_METHOD_NAME = 1130;

	public static final int RPC_INVALID_METHOD_PARAMETER = 1140;

	public static final int RPC_INVALID_REQUEST_SIZE = 1150;

	/**
	 * Codes 12xx mark transport failures, 11xx bad requests or responses, 13xx unavailability.
	 */
	public static final int RPC_IO_ERROR = 1200;

	public static final int RPC_UNKNOWN_HOST_ERROR = 1210;

	public static final int RPC_SSL_ERROR = 1220;

	public static final int RPC_UNAVAILABLE_MAINTENANCE = 1300;

	public static final int RPC_UNAVAILABLE_HEAVY_LOAD = 1310;

	public static final int RPC_UNAVAILABLE_BLOCKED = 1320;

	public static final int RPC_UNAVAILABLE_NOT_IMPLEMENTED = 1330;
}
