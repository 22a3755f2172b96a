/*
 * Holds two unread-message flags as plain ints; setters store any value without checking it, and a
 * flag never set reads as 0.
 */
package com.ixtetia.international.bean;

//消息中心-消息记录-未读标识
public class ReadFlag {
    private int appMessage;//	0表示没有未读消息，1表示有未读消息
    private int memberMessage;//0表示没有未读消息，1表示有未读消息

    public int getAppMessage() {
        return appMessage;
    }

    public void setAppMessage(int appMessage) {
        this.appMessage = appMessage;
    }

    public int getMemberMessage() {
        return memberMessage;
    }

    public void setMemberMessage(int memberMessage) {
        this.memberMessage = memberMessage;
    }
}
