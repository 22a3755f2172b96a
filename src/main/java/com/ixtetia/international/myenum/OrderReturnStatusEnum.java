/*
 * Lists return-order states, each with an integer status code, a service-side label and a
 * client-facing label. Only the code and the client label have getters.
 */
package com.ixtetia.international.myenum;

public enum OrderReturnStatusEnum {
    REFUSEd(-1, "审核拒绝", "退单被拒绝"),
    NO_OR_CANCEL(0, "无退单或退单取消", "退单已取消"),
    COMMITED(1, "待处理", "退单申请已提交"),
    PROCEING(3, "审核通过", "退单处理中"),
    SUCCESS(7, "已提交支付宝退款", "退款完成");

    /**
     * The codes are -1, 0, 1, 3 and 7, which are not contiguous, so find a constant by comparing
     * getStatus and not by its ordinal.
     */
    private int status;
    private String serviceName;
    private String clientName;

    OrderReturnStatusEnum(int status, String serviceName, String clientName) {
        this.status = status;
        this.serviceName = serviceName;
        this.clientName = clientName;
    }

    public int getStatus() {
        return status;
    }

    public String getClientName() {
        return clientName;
    }
}
