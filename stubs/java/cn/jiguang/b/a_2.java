package cn.jiguang.b;

/** STAND-IN for the push SDK's state: the package of the app that runs the client (set by init). */
public class a_2 {
    public static String c_2 = "";
}
