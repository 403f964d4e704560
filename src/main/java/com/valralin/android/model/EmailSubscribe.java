/*
 * Holds the outcome of an email subscription request. parseResult copies a numeric success code
 * and a message out of a result map, and the isResult methods compare the stored code with three
 * fixed code strings. The email is set only through setEmail.
 */
package com.valralin.android.model;

import java.util.Map;

public class EmailSubscribe {
    private static final String DEFAULT_DATA = "";
    /**
     * Codes are compared as strings, so parseResult converts the Integer code with String.valueOf;
     * for example, 2 becomes "2" and matches RESULT_ALREADY_EXIST.
     */
    private static final String RESULT_FAIL = "0", RESULT_SUCCESSFUL = "1", RESULT_ALREADY_EXIST = "2";
    private static final Integer CODE_ANDROID_DEVICE = 1;

    private String success;
    private String email;
    private String message;

    public EmailSubscribe() {
        success = DEFAULT_DATA;
        email = DEFAULT_DATA;
        message = DEFAULT_DATA;
    }

    /**
     * Does not call reset, so fields that are not in mapData, including email, stay null rather
     * than empty.
     */
    public EmailSubscribe(Map<String, Object> mapData) {
        parseResult(mapData);
    }

    public void reset() {
        success = DEFAULT_DATA;
        email = DEFAULT_DATA;
        message = DEFAULT_DATA;
    }

    public void parseResult(Map<String, Object> mapData) {
        if (mapData != null && mapData.size() != 0) {
            if (mapData.containsKey("success")) {
                success = String.valueOf((Integer) mapData.get("success"));
            }

            if (mapData.containsKey("msg")) {
                message = (String) mapData.get("msg");
            }
        }
    }

    public void setSuccess(String success) {
        this.success = success;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuccess() {
        return success;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public final static Integer getCodeDevice() {
        return CODE_ANDROID_DEVICE;
    }

    public Boolean isResultFail() {
        // A null code, as left by the map constructor when there is no success key, makes all
        // three checks false.
        return (success != null && success.equals(RESULT_FAIL)) ? true : false;
    }

    public Boolean isResultSuccessful() {
        return (success != null && success.equals(RESULT_SUCCESSFUL)) ? true : false;
    }

    public Boolean isResultAlreadyExist() {
        return (success != null && success.equals(RESULT_ALREADY_EXIST)) ? true : false;
    }

    @Override
    public String toString() {
        return String.format("%s, %s", email, message);
    }

}
