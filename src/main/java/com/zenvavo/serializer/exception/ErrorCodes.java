/*
 * An empty interface that declares no constants or methods.
 */
package com.zenvavo.serializer.exception;

public interface ErrorCodes {

}
