/*
 * Paged payload placed as the data of a Result. total is stored apart from list, and nothing here
 * keeps it equal to list.size().
 */
package com.quavovo.bean.result;

/**
 * Paged payload held inside a Result: {total, list}.
 */
public class ResultData<T> {

    private int total;
    private java.util.List<T> list;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public java.util.List<T> getList() {
        return list;
    }

    public void setList(java.util.List<T> list) {
        this.list = list;
    }

}
