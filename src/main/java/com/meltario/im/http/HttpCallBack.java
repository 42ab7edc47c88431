/*
 * Defines a callback for an HTTP request: the raw result is parsed first, then success or failure
 * is reported.
 */
package com.meltario.im.http;

public interface HttpCallBack<T> {

    //解析从网络获取的数据，返回字符串
    public void parseNetworkResponse(String result);

    //解析后成功完成的回调，返回一个obj对象
    public void onSuccess(T obj);

    //返回失败的信息
    public void onFail(String error);

}
