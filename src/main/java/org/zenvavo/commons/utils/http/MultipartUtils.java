package org.zenvavo.commons.utils.http;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * MultipartUtils.java
 * <p>
 * Utility class for multipart server/client functions.
 */
public class MultipartUtils {

    /**
     * Check parameter if last parameter is a instance of UploadContentInterface
     *
     * @param method  Method to check
     * @return True if last parameter implements UploadContentInterface
     */
    public static boolean hasMultipartParameter(Method method) {
        Class<?>[] parameters = method.getParameterTypes();
        // True when the last parameter type is UploadContentInterface itself or an implementing
        // class such as UploadContent. It is false for a supertype such as Object.
        return (parameters.length > 0) ?
                UploadContentInterface.class.isAssignableFrom(parameters[parameters.length - 1]) : false;
    }

    /**
     * Check parameter if last parameter is a instance of UploadContentInterface
     *
     * @param parameters  Parameters to check
     * @return True if last parameter implements UploadContentInterface
     */
    public static boolean hasMultipartParameter(Object[] parameters) {
        // A null or empty array gives false. This checks the runtime type of the last argument.
        return (parameters != null && parameters.length > 0) ?
                parameters[parameters.length - 1] instanceof UploadContentInterface : false;
    }


    /**
     * Get a list or create for UploadContentInterface
     *
     * @param multipartContent content to convert
     *
     * @return a list of UploadContentInterface
     */
    public static List<UploadContentInterface> getMultipartList(Object multipartContent) {
        // Stays null for anything that is not an UploadContentInterface, including null.
        List<UploadContentInterface> listMultipart = null;

        if (multipartContent instanceof UploadContentInterface) {
            listMultipart = new ArrayList<UploadContentInterface>();
            listMultipart.add((UploadContentInterface)multipartContent);
        }

        return listMultipart;
    }
}
