package com.dorronor.common.model;

/**
 * The signed-in user's account as client/member/info returns it; money is the balance.
 */
public class Data_Mine {
    public String uid;
    public String nickname;
    public String mobile;
    public String money;
    public String face;
}
