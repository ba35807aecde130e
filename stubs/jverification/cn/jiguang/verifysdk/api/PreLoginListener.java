// Stand-in for JiGuang JVerification's PreLoginListener (cn.jiguang.sdk:jverification, not served).
package cn.jiguang.verifysdk.api;

public interface PreLoginListener {
    void onResult(int code, String content);
}
