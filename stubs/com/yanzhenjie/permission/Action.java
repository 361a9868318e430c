// Replacement for AndPermission's Action: the callback a permission request calls with its permissions.
package com.yanzhenjie.permission;

public interface Action<T> {
    void onAction(T data);
}
