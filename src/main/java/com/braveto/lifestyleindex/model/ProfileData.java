/*
 * Gson model of a profile's "data" object; each field takes the JSON key named in its
 * @SerializedName and stays null when that key is absent. @Expose keeps the fields in use for a
 * Gson built with excludeFieldsWithoutExposeAnnotation. The class has getters only, so its values
 * come from deserialization alone.
 */
package com.braveto.lifestyleindex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "data" of a profile answer (readLifeStyleUserInfo): the fields that
 * updateLifeStyleIndexUserProfile sends.
 */
public class ProfileData {

    @SerializedName("userID")
    @Expose
    private String userID;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("gender")
    @Expose
    private String gender;
    @SerializedName("dob")
    @Expose
    private String dob;
    /**
     * "1" once the privacy policy is accepted, "0" before; null when the server leaves it out.
     */
    @SerializedName("tcFlag")
    @Expose
    private String tcFlag;

    public String getUserID() {
        return userID;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGender() {
        return gender;
    }

    public String getDob() {
        return dob;
    }

    public String getTcFlag() {
        return tcFlag;
    }
}
