/*
 * Finds services in other installed packages that answer the action in JCoreInterface.a_3. It
 * keeps only exported, enabled services whose package passes the checks in a(PackageManager,
 * String): a granted permission, a 24-character meta-data value and a resolvable named service.
 * a(Context, long) hands the delay and context to m on a new thread. Every log call takes its tag
 * and text from z, which the static block fills once when the class is initialised, before any
 * method can run.
 */
package cn.jiguang.e;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import cn.jiguang.api.JCoreInterface;

import java.util.ArrayList;
import java.util.List;

public final class l {
    /**
     * Sixteen strings filled by the static block; index 2 is the first argument of every log call
     * here, while z[4], z[6] and z[8] serve as a class name, permission suffix and meta-data key.
     */
    static final String[] z;

    // Collects exported, enabled services of other packages that pass a(PackageManager, String).
    static List access$2900(final Context context) {
        cn.jiguang.c.d.c(z[2], z[13]);
        // A null context yields null rather than an empty list, so callers must handle null.
        if (context == null) {
            cn.jiguang.c.d.g(z[2], z[11]);
            return null;
        }
        List<ComponentName> services = new ArrayList<>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent();
        // Only services declaring an intent filter for this action are matched; flags 0 asks for
        // no extra resolve data.
        intent.setAction(JCoreInterface.a_3);
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(intent, 0);
        if (resolveInfos != null) {
            // An empty match list also gives null, but a non-empty list whose entries all fail the
            // filter gives an empty list.
            if (resolveInfos.size() == 0) {
                return null;
            }
            for (int i = 0; i < resolveInfos.size(); i++) {
                ServiceInfo serviceInfo = resolveInfos.get(i).serviceInfo;
                String name = serviceInfo.name;
                String packageName = serviceInfo.packageName;
                // TextUtils.isEmpty also rejects empty strings; package cn.jiguang.b.a_2.c_2 is
                // excluded, and a() runs last so its package lookups happen only for candidates
                // that passed the cheaper tests.
                if (name != null && packageName != null && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(packageName)
                        && serviceInfo.exported && serviceInfo.enabled && !cn.jiguang.b.a_2.c_2.equals(packageName)
                        && a(packageManager, packageName)) {
                    cn.jiguang.c.d.c(z[2], z[12] + packageName + "" + name + "");
                    // ComponentName pairs package and class so each service can be addressed
                    // explicitly later.
                    services.add(new ComponentName(packageName, name));
                }
            }
            return services;
        }
        return null;
    }

    /**
     * Work runs on a new thread built from m, so the caller returns at once; starting a thread can
     * throw OutOfMemoryError when no native thread can be created, which is logged and swallowed
     * instead of reaching the caller.
     */
    public static void a(final Context context, final long delay) {
        try {
            cn.jiguang.c.d.c(z[2], z[14]);
            (new Thread(new m(delay, context))).start();
        } catch (OutOfMemoryError error) {
            cn.jiguang.c.d.g(z[2], z[15]);
        }

    }

    /**
     * True only when the package holds the permission named by its own name plus z[6], has
     * meta-data under z[8] exactly 24 characters long, and resolves a service of class z[4] inside
     * itself; any failed lookup returns false.
     */
    private static boolean a(final PackageManager manager, final String packageName) {
        if (manager != null && !TextUtils.isEmpty(packageName)) {
            try {
                // checkPermission returns 0 (PackageManager.PERMISSION_GRANTED) when granted,
                // which the final test requires.
                int permission = manager.checkPermission(packageName + z[6], packageName);
                // Flag 128 is PackageManager.GET_META_DATA; without it metaData stays null and the
                // method returns false.
                ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 128);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    String metaValue = applicationInfo.metaData.getString(z[8]);
                    Intent intent = new Intent();
                    // An explicit class name restricts the query to that one component, so the
                    // list holds at most one entry.
                    intent.setClassName(packageName, z[4]);
                    List<ResolveInfo> services = manager.queryIntentServices(intent, 0);
                    // Logs the three inputs of the decision; a null service list prints z[5] in
                    // place of a count.
                    cn.jiguang.c.d.e(z[2], z[7] + permission + z[9] + metaValue + z[3] + (services == null ? (Object) z[5] : (Object) Integer.valueOf(services.size())));
                    // Example: granted permission, one matched service and a 24-character value
                    // give true; a 23-character value gives false.
                    return permission == 0 && services != null && services.size() != 0 && !TextUtils.isEmpty(metaValue) && metaValue.length() == 24;
                }

                return false;
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between the service query and this lookup lands here and falls
                // through to false.
                cn.jiguang.c.d.g(z[2], z[0] + packageName);
            } catch (Exception e) {
                cn.jiguang.c.d.g(z[2], z[1] + e);
            }
        } else {
            // Reached for a null manager or empty package name.
            cn.jiguang.c.d.c(z[2], z[10]);
        }

        return false;
    }

    // Decodes the string table.
    static {
        // Sixteen slots, filled in order 0 to 15 by the step switch below.
        String[] decoded = new String[16];
        String encoded = "";
        // Starting at -1 sends the first finished string to the default case, which fills slot 0
        // and moves to step 0.
        int step = -1;
        int index = 0;
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos;
            int pending;
            // Strings of at most one character go straight to the XOR pass; longer ones first meet
            // the end check below.
            if (length <= 1) {
                pos = 0;
                pending = 1;
            } else {
                pos = 0;
                pending = 0;
            }
            while (true) {
                if (pending != 0) {
                    // keyIndex follows the character position, and the position alone picks the
                    // key.
                    int keyIndex = pos;
                    while (true) {
                        char ch = chars[pos];
                        int key;
                        // Keys repeat every five positions: a character at position 7 uses case 2,
                        // since 7 % 5 = 2.
                        switch (keyIndex % 5) {
                            case 0:
                                key = 46;
                                break;
                            case 1:
                                key = 87;
                                break;
                            case 2:
                                key = 2;
                                break;
                            case 3:
                                key = 32;
                                break;
                            default:
                                key = 60;
                                break;
                        }
                        chars[pos] = (char) (ch ^ key);
                        keyIndex++;
                        // With characters present this exits after one character, so each pass
                        // transforms a single position.
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    // Move to the next position and clear pending so the end check runs before the
                    // next character.
                    pos = keyIndex;
                    pending = 0;
                    continue;
                }
                // When every position has been transformed, the string is interned and stored in
                // the current slot.
                if (length <= pos) {
                    String value = new String(chars).intern();
                    // Each case stores into index and sets index and step for the next string, so
                    // step k fills slot k + 1.
                    switch (step) {
                        case 0:
                            decoded[index] = value;
                            encoded = "";
                            step = 1;
                            index = 2;
                            break;
                        case 1:
                            decoded[index] = value;
                            encoded = "";
                            step = 2;
                            index = 3;
                            break;
                        case 2:
                            decoded[index] = value;
                            encoded = "";
                            step = 3;
                            index = 4;
                            break;
                        case 3:
                            decoded[index] = value;
                            encoded = "";
                            index = 5;
                            step = 4;
                            break;
                        case 4:
                            decoded[index] = value;
                            encoded = "";
                            index = 6;
                            step = 5;
                            break;
                        case 5:
                            decoded[index] = value;
                            encoded = "";
                            step = 6;
                            index = 7;
                            break;
                        case 6:
                            decoded[index] = value;
                            encoded = "";
                            step = 7;
                            index = 8;
                            break;
                        case 7:
                            decoded[index] = value;
                            encoded = "";
                            step = 8;
                            index = 9;
                            break;
                        case 8:
                            decoded[index] = value;
                            encoded = "";
                            step = 9;
                            index = 10;
                            break;
                        case 9:
                            decoded[index] = value;
                            encoded = "";
                            step = 10;
                            index = 11;
                            break;
                        case 10:
                            decoded[index] = value;
                            encoded = "";
                            step = 11;
                            index = 12;
                            break;
                        case 11:
                            decoded[index] = value;
                            encoded = "";
                            step = 12;
                            index = 13;
                            break;
                        case 12:
                            decoded[index] = value;
                            encoded = "";
                            step = 13;
                            index = 14;
                            break;
                        case 13:
                            decoded[index] = value;
                            index = 15;
                            encoded = "";
                            step = 14;
                            break;
                        // Step 14 fills slot 15, publishes the array as z and leaves both loops;
                        // no other case assigns z.
                        case 14:
                            decoded[index] = value;
                            z = decoded;
                            break decode;
                        default:
                            decoded[index] = value;
                            encoded = "";
                            index = 1;
                            step = 0;
                            break;
                    }
                    // Return to the outer loop for the next string.
                    break;
                }
                // Characters remain, so run the XOR pass on the next position.
                pending = 1;
            }
        }
    }
}
