/*
 * Maps one saved search word to the history_search table through xUtils annotations, with id as
 * the key and word and createtime as columns.
 */
package com.ixtetia.international.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A search word kept in the local database, newest createtime first.
 */
@Table(name = "history_search")
public class HistorySearch {
    /**
     * autoGen lets the database assign id when a row is inserted.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "word")
    private String word;
    /**
     * A larger createtime sorts earlier in the newest-first order.
     */
    @Column(name = "createtime")
    private long createtime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public long getCreatetime() {
        return createtime;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }
}
