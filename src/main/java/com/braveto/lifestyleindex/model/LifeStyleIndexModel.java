/*
 * Holds one user's lifestyle index reading: the overall index, wellness, activity and mood-swing
 * scores, and when the reading was measured.
 */
package com.braveto.lifestyleindex.model;

import com.braveto.lifestyleindex.utils.JSONHelper;

import org.json.JSONObject;

public class LifeStyleIndexModel {
    public String userId;
    public int lifeStyleIndex;
    public int wellness;
    public int activity;
    public int mood_swing;
    public long measureTimestamp;

    /**
     * Builds a new model by copying six keys from one JSON object. The JSON names differ from the
     * field names: for example "lifestyleIndexValue" fills lifeStyleIndex, "wellNessValue" fills
     * wellness and "moodSwingsValue" fills mood_swing.
     */
    public static LifeStyleIndexModel parse(JSONObject dto) {
        LifeStyleIndexModel lifeStyleIndexModel = new LifeStyleIndexModel();
        lifeStyleIndexModel.userId = JSONHelper.getString(dto, "userId");
        lifeStyleIndexModel.lifeStyleIndex = JSONHelper.getInt(dto, "lifestyleIndexValue");
        lifeStyleIndexModel.wellness = JSONHelper.getInt(dto, "wellNessValue");
        lifeStyleIndexModel.activity = JSONHelper.getInt(dto, "activityValue");
        lifeStyleIndexModel.mood_swing = JSONHelper.getInt(dto, "moodSwingsValue");
        lifeStyleIndexModel.measureTimestamp=JSONHelper.getLong(dto,"measureTimestamp");
        return lifeStyleIndexModel;
    }

}
