/*
 * Base callback with no-op methods: doInBackground returns null and onPostExecute ignores its
 * result unless a subclass overrides them.
 */
package com.meltario.im.util.callback;

/**
 * NetProcessTask 的回调：doInBackground 在后台线程做请求，onPostExecute 在主线程处理结果。
 * 默认实现什么也不做，子类按需覆盖。
 */
public class INetCallbackImpl {

    public Object doInBackground(int reqCode, Object... params) {
        return null;
    }

    public void onPostExecute(int reqCode, Object result) {
    }
}
