package com.mivitix.appstore.model;

/** API 统一响应结构：{ code, msg, data } */
public class ApiResponse<T> {
    public int code;
    public String msg;
    public T data;
}
