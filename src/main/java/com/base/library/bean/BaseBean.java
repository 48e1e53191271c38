package com.base.library.bean;

import java.util.List;

// Envelope: {"code":"200","message":"...","data":...}; success when code is "200"; a paged data is {"items":[...],"total":N,"pageSize":N}.
/**
 * The response envelope every bean extends (subclasses add their own data).
 * Java, because callers use both getItems() and .items on Page.
 */
public class BaseBean {
    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True when the server answered success.
     */
    public boolean httpCheck() {
        return "200".equals(code);
    }

    /**
     * One page of a paged list.
     */
    public static class Page<T> {
        private List<T> items;
        private int total;
        private int pageSize;

        public List<T> getItems() {
            return items;
        }

        public int getTotal() {
            return total;
        }

        public int getPageSize() {
            return pageSize;
        }

        /**
         * True when a page after {@code page} (counted from 1) exists.
         */
        public boolean hasNext(int page) {
            return pageSize > 0 && (long) page * pageSize < total;
        }
    }
}
