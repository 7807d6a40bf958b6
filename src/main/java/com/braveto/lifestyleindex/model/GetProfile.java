/*
 * Gson-mapped response that pairs a status code and a message for the user with a ProfileData
 * payload. @SerializedName maps each JSON key to its field. @Expose only has an effect when the
 * Gson instance is built with excludeFieldsWithoutExposeAnnotation. statusCode is a boxed Integer,
 * so it stays null when the key is missing and must be checked before unboxing.
 */
package com.braveto.lifestyleindex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetProfile {

    @SerializedName("statusCode")
    @Expose
    private Integer statusCode;
    @SerializedName("uiMessage")
    @Expose
    private String uiMessage;
    @SerializedName("data")
    @Expose
    private ProfileData data;

    /**
     * 
     * @return
     *     The statusCode
     */
    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * 
     * @param statusCode
     *     The statusCode
     */
    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * 
     * @return
     *     The uiMessage
     */
    public String getUiMessage() {
        return uiMessage;
    }

    /**
     * 
     * @param uiMessage
     *     The uiMessage
     */
    public void setUiMessage(String uiMessage) {
        this.uiMessage = uiMessage;
    }

    /**
     * 
     * @return
     *     The data
     */
    public ProfileData getData() {
        return data;
    }

    /**
     * 
     * @param data
     *     The data
     */
    public void setData(ProfileData data) {
        this.data = data;
    }

}
