/*
 * A plain holder for a reply whose list and object have different types, with getters and setters
 * only.
 */
package com.taldetor.basezkkj.bean;

/**
 * A server reply that carries both a list (type L) and an object of another type (type O), with
 * the same code, msg and page as RespData.
 */
public class RespOLData<L, O> {
    private int code;
    private String msg;
    /**
     * L is the whole list type, for example List<String>, not its element type.
     */
    private L list;
    private O obj;
    /**
     * Shares RespData.Page, so paging reads the same in both reply types; unlike RespData, this
     * class has no token or url.
     */
    private RespData.Page page;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public L getList() {
        return list;
    }

    public void setList(L list) {
        this.list = list;
    }

    public O getObj() {
        return obj;
    }

    public void setObj(O obj) {
        this.obj = obj;
    }

    public RespData.Page getPage() {
        return page;
    }

    public void setPage(RespData.Page page) {
        this.page = page;
    }
}
