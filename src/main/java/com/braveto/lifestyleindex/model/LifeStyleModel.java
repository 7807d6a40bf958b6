package com.braveto.lifestyleindex.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.braveto.lifestyleindex.App;
import com.braveto.lifestyleindex.R;

import java.util.Comparator;

public class LifeStyleModel {
    public String name = "";
    public static final int TYPE_CHALLENGE = 0;
    public static final int TYPE_OWN = 1;
    public static final int TYPE_REQUEST_RECEIVED = 2;
    public static final int TYPE_REQUEST_SENT = 3;
    public int value;
    public LifeStyleIndexModel lfIndex;
    public int type = 0;
    /**
     * The default face image is decoded from resources each time a model is created. It is kept
     * until something replaces it.
     */
    public Bitmap bitmap = BitmapFactory.decodeResource(App.getInstance().getResources(), R.drawable.ic_face_image);
    public long _id;
    public long id;
    public long beChallengedUserId;
    public long challengeUserId;
    public long status;
    public boolean win;
    public long measureTimestamp;
    public String date;

    /**
     * Both constructors create an index with wellness, activity and mood swing at zero, so lfIndex
     * is never null after construction.
     */
    public LifeStyleModel() {
        lfIndex = new LifeStyleIndexModel();
        lfIndex.wellness = 0;
        lfIndex.activity = 0;
        lfIndex.mood_swing = 0;

    }

    /**
     * When this constructor is not used, type stays at 0, the same value as TYPE_CHALLENGE.
     */
    public LifeStyleModel(int type) {
        this.type = type;
        lfIndex = new LifeStyleIndexModel();
        lfIndex.wellness = 0;
        lfIndex.activity = 0;
        lfIndex.mood_swing = 0;
    }

    public LifeStyleIndexModel getLfIndex() {
        return lfIndex;
    }

    /**
     * Ranks by index value, highest first, so 95 sorts before 80. Requests (type 2 or 3) go after
     * every ranked entry and tie with each other. The challenge list and the rank notification
     * both sort with it.
     */
    public static final Comparator<LifeStyleModel> RANKING = new Comparator<LifeStyleModel>() {
        @Override
        public int compare(LifeStyleModel lhs, LifeStyleModel rhs) {
            if (lhs == null || rhs == null) {
                return -1;
            }

            if (rhs.type == TYPE_REQUEST_RECEIVED || rhs.type == TYPE_REQUEST_SENT) {
                return lhs.type == TYPE_REQUEST_RECEIVED || lhs.type == TYPE_REQUEST_SENT ? 0 : -1;
            }

            if (lhs.type == TYPE_REQUEST_RECEIVED || lhs.type == TYPE_REQUEST_SENT) {
                return 1;
            }

            return rhs.value - lhs.value;
        }
    };

}
