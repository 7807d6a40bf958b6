package cn.jpush.android.api;

import java.util.Set;

/** STAND-IN for the push client's alias callback (the push SDK can't be had here). */
public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
