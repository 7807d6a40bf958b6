/*
 * Builds share intents limited to a fixed list of app packages. loadIntents returns one targeted
 * image ACTION_SEND intent per matching activity. generateCustomChooserIntent also keeps the
 * default SMS app, sorts the matches by label and wraps them in a single chooser. It falls back to
 * a plain chooser on the prototype when nothing matches. Both query the package manager through
 * App.getInstance().
 */
package com.braveto.lifestyleindex.utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Telephony;

import com.braveto.lifestyleindex.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ShareHelper {

    /**
     * Matched by exact string: loadIntents lowercases the candidate first but
     * generateCustomChooserIntent does not, so entries must stay lowercase.
     */
    public static final List<String> pkgs = Arrays.asList("com.google.android.gm","com.facebook.katana","com.facebook.orca","com.twitter.android",
            "com.whatsapp","jp.naver.line.android","com.linecorp.linelite","com.instagram.android","com.tencent.mm","com.tencent.mobileqq");

    public static List<Intent> loadIntents(Intent targetIntent,Uri uri) {

        List<Intent> targetShareIntents = new ArrayList<Intent>();


        // Resolution uses the caller's targetIntent, but each returned intent is rebuilt by
        // createTargetIntent, so only the Uri and the package carry over.
        List<ResolveInfo> resInfos = App.getInstance().getPackageManager().queryIntentActivities(targetIntent, 0);
        if (resInfos != null) {

            for (ResolveInfo resInfo : resInfos) {

                if (pkgs.contains(resInfo.activityInfo.packageName.toLowerCase())) {

                    Intent intent = createTargetIntent(uri);
                    // A package with several matching activities is added once per activity, so
                    // the list can hold repeats.
                    intent.setPackage(resInfo.activityInfo.packageName);
                    targetShareIntents.add(intent);

                    Logs.v("testIntent",resInfo.activityInfo.packageName);

                }
            }



        }

        return targetShareIntents;
    }

    /**
     * @return package name of the default SMS app, "NA" if none is found
     */
    private static String getDefaultSmsAppPackageName(){

        String defaultSmsAppPackage = null;

        // getDefaultSmsPackage exists from KITKAT on; older versions use the first activity that
        // can view the mms-sms type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            defaultSmsAppPackage = Telephony.Sms.getDefaultSmsPackage(App.getInstance());
        } else {

            Intent intent = new Intent(Intent.ACTION_VIEW)
                    .addCategory(Intent.CATEGORY_DEFAULT)
                    .setType("vnd.android-dir/mms-sms");
            final List<ResolveInfo> appsList =
                    App.getInstance().getPackageManager().queryIntentActivities(intent, 0);

            if (appsList != null && !appsList.isEmpty()) {

                defaultSmsAppPackage = appsList.get(0).activityInfo.packageName;
            }
        }

        // "NA" lets generateCustomChooserIntent call equals on the result without a null check.
        return defaultSmsAppPackage != null ? defaultSmsAppPackage : "NA";
    }


    private static Intent createTargetIntent(Uri uri) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        return intent;
    }

    public static Intent generateCustomChooserIntent(Intent prototype) {

        String defaultSmsPackage = getDefaultSmsAppPackageName();
        List<Intent> targetedShareIntents = new ArrayList<>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<>();
        Intent chooserIntent;

        // Only the prototype's action and type are used for resolution, so its data and extras do
        // not narrow the results.
        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = App.getInstance().getPackageManager().queryIntentActivities(dummy, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo == null)
                    continue;

                // When no default SMS app is found the lookup yields "NA", so only listed packages
                // are kept.
                if (pkgs.contains(resolveInfo.activityInfo.packageName) ||
                        defaultSmsPackage.equals(resolveInfo.activityInfo.packageName)) {

                    // String.valueOf turns a null label into "null", so the sort's compareTo never
                    // sees null.
                    CharSequence customName = resolveInfo.activityInfo.loadLabel(App.getInstance().getPackageManager());

                    HashMap<String, String> info = new HashMap<String, String>();
                    info.put("packageName", resolveInfo.activityInfo.packageName);
                    info.put("className", resolveInfo.activityInfo.name);
                    info.put("simpleName", String.valueOf(customName));
                    intentMetaInfo.add(info);
                }
            }

            if (!intentMetaInfo.isEmpty()) {
                // sort by app label
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    // Cloning keeps the prototype's action, type, data and extras, while
                    // setClassName pins each clone to one activity.
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                // The last sorted entry becomes the chooser's main intent and is removed so it is
                // not listed twice. For example, labels A, B, C give target C and initial intents
                // A, B; a single match gives an empty initial list.
                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), "");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                return chooserIntent;

            }


        }

        // Reached when no activity resolves or none passes the filter.
        return Intent.createChooser(prototype, "");
    }


}
