/*
 * Mutable holder for the identifiers of an order to restore: the order and market item ids, a
 * request id, a nickname number, sender and receiver nickname numbers, and a receiver member
 * number. The fields have package-private access, so classes in this package can read or write
 * them without the accessors. The long numbers default to 0 and the strings to null until set.
 */
package com.fenvozo.stovesdkcore.models;

public class OrderRestoreInfoEntity {

    String orderId;
    String marketItemId;
    long nickNameNo;
    long senderNickNameNo;
    long receiverNickNameNo;
    long receiverMemberNo;
    String requestId;

    public String getMarketItemId() {
        return marketItemId;
    }
    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }
    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
    public long getNickNameNo() {
        return nickNameNo;
    }
    public void setNickNameNo(long nickNameNo) {
        this.nickNameNo = nickNameNo;
    }
    public long getSenderNickNameNo() {
        return senderNickNameNo;
    }
    public void setSenderNickNameNo(long senderNickNameNo) {
        this.senderNickNameNo = senderNickNameNo;
    }
    public long getReceiverNickNameNo() {
        return receiverNickNameNo;
    }
    public void setReceiverNickNameNo(long receiverNickNameNo) {
        this.receiverNickNameNo = receiverNickNameNo;
    }
    public long getReceiverMemberNo() {
        return receiverMemberNo;
    }
    public void setReceiverMemberNo(long receiverMemberNo) {
        this.receiverMemberNo = receiverMemberNo;
    }
    public String getRequestId() {
        return requestId;
    }
    public void setRequestId( String requestId ) {
        this.requestId = requestId;
    }
}
