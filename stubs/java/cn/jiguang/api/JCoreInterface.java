package cn.jiguang.api;

/** STAND-IN for the push SDK's core interface: the action that its push services answer to. */
public class JCoreInterface {
    public static final String a_3 = "cn.jiguang.api.PUSH_SERVICE";
}
