/*
 * Generic response wrapper: a code and msg, plus a DataBean carrying paging sizes and a records
 * list of type T.
 */
package com.evdevio.prescription.store.model;

import java.util.List;

public class NewResponseModel<T> {
    public Integer code;
    public String msg;
    public DataBean<T> data;

    public static class DataBean<T> {
        public Integer size;
        public Integer total;//总数
        public Integer current;//当前页
        public List<T> records;
    }
}
