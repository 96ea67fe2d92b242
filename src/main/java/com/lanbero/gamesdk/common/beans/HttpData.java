/*
 * Gson fills this from the server's JSON through its private fields. getMeta or getData is null
 * when the answer lacks that key, which is why callers check both.
 */
package com.lanbero.gamesdk.common.beans;

/**
 * The SDK server's answer: {"meta":{"errCode":0,"errMsg":""},"data":...}.
 */
public class HttpData<T> {
    private Meta meta;
    private T    data;

    public Meta getMeta() {
        return meta;
    }

    public T getData() {
        return data;
    }

    public static class Meta {
        private int    errCode;
        private String errMsg;

        public int getErrCode() {
            return errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }
    }
}
