/*
 * Abstract AsyncTask base with no parameters, progress or result; its print helper logs a name, a
 * value and a map under the tag LifeStyle.
 */
package com.braveto.lifestyleindex.utils;

import android.os.AsyncTask;

import java.util.HashMap;

public abstract class SimpleTask extends AsyncTask<Void, Void, Void> {



    public void print(String name, String value, HashMap<String, String> listmap) {
        String s = listmap.toString();
        Logs.v("LifeStyle", name);
        Logs.v("LifeStyle", value);
        Logs.v("LifeStyle", s);
    }


}
