/* Stand-in for JPush (cn.jpush.android.api) TagAliasCallback: the outcome of setting the alias and tags (0 = done). */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
