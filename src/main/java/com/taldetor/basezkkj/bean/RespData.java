/*
 * A plain data holder for a server reply: every field has a getter and a setter, and nothing is
 * checked or derived.
 */
package com.taldetor.basezkkj.bean;

/**
 * A server reply: code (0 success, -99 alert, 99/90 log in again, else error), msg, and the data
 * in obj (one object) or list (a list), with page for paged lists, plus token and url where a
 * reply carries them. T is the type of obj and of list.
 */
public class RespData<T> {
    /**
     * An unset code reads as 0, which is the success value.
     */
    private int code;
    private String msg;
    /**
     * obj and list share the type T, so a list reply is declared with the whole list type, for
     * example RespData<List<String>>.
     */
    private T obj;
    private T list;
    /**
     * Stays null unless set.
     */
    private Page page;
    private String token;
    private String url;

    /** Paging of a list reply: pages is the number of pages. */
    public static class Page {
        /**
         * Defaults to 0 until set.
         */
        private int pages;

        public int getPages() {
            return pages;
        }

        public void setPages(int pages) {
            this.pages = pages;
        }
    }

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

    public T getObj() {
        return obj;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public T getList() {
        return list;
    }

    public void setList(T list) {
        this.list = list;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
