/*
 * Installs one process-wide handler for uncaught exceptions that deletes the rows of several
 * content-provider tables, then hands the exception to the handler that was in place before.
 * initialize is called with the application; it builds the instance, whose constructor saves the
 * current default handler, and only afterwards registers the instance as the new default. Because
 * of that order, the saved handler is always the earlier one and never this object. Later calls to
 * initialize do nothing.
 */
package com.valralin.android.tools;

import android.content.ContentResolver;

import com.valralin.android.ValraLinApplication;
import com.valralin.android.database.provider.table.Category;
import com.valralin.android.database.provider.table.City;
import com.valralin.android.database.provider.table.CityProduct;
import com.valralin.android.database.provider.table.CustomerProduct;
import com.valralin.android.database.provider.table.Product;
import com.valralin.android.database.provider.table.Voucher;

/**
 * A catcher for unhandled exceptions.
 */
public class RNUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	
	/** Singleton class instance. */
	protected static RNUncaughtExceptionHandler handlerInstance = null;
	
	/** The default UncaughtExceptionHandler of the application. */
	protected Thread.UncaughtExceptionHandler handler;
	
	/** Application instance. */
	protected ValraLinApplication application;
	
	/**
	 * Used to initialize the catcher and set it as default UncaughtExceptionHandler.
	 * @param application Application instance.
	 */
	public static synchronized void initialize(ValraLinApplication application) {
		// The static synchronized method together with this null check means repeated or
		// concurrent calls install at most one instance.
		if (handlerInstance == null) {
			handlerInstance = new RNUncaughtExceptionHandler(application);
			
			Thread.setDefaultUncaughtExceptionHandler(handlerInstance);
		}
	}
	
	/**
	 * Protected constructor. Not meant to be called outside of the class.<br/>
	 * Keeps a reference to the default UncaughtExceptionHandler.
	 * @param application Application instance.
	 */
	protected RNUncaughtExceptionHandler(ValraLinApplication application) {
		this.application = application;
		
		// This runs before setDefaultUncaughtExceptionHandler is called in initialize, so it saves
		// the handler that was active before this one.
		this.handler = Thread.getDefaultUncaughtExceptionHandler();
	}

	/**
	 * Catches all unhandled exceptions, clears the database tables, and 
	 * delegates the exception to the original UncaughtExceptionHandler.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			ContentResolver resolver = application.getContentResolver();

			// A delete with a null selection and null arguments removes every row the provider
			// exposes at that URI.
			resolver.delete(Category.CONTENT_URI, null, null);
			resolver.delete(City.CONTENT_URI, null, null);
			resolver.delete(CityProduct.CONTENT_URI, null, null);
			resolver.delete(Product.CONTENT_URI, null, null);
			resolver.delete(CustomerProduct.CONTENT_URI, null, null);
			resolver.delete(Voucher.CONTENT_URI, null, null);
			
			Logger.e(this, "Caught unhandled exception. The database has been deleted.");
		} finally {
			// Placed in finally so the original exception still reaches the earlier handler even
			// if a delete or the logging throws.
			handler.uncaughtException(thread, ex);
		}
	}
}
