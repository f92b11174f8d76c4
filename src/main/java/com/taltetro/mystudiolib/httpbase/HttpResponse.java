package com.taltetro.mystudiolib.httpbase;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * The server's envelope {code, message, data}: code "0" is success, "-1" failure or no more pages.
 * data is kept as JSON text (a string value as the string itself) and parsed on demand.
 */
public class HttpResponse {

    private String code;
    private String message;
    private String data;

    public HttpResponse(String code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }

    public <T> T getObject(Class<T> cls) {
        if (data == null) {
            return null;
        }
        return JSON.parseObject(data, cls);
    }

    public <T> ArrayList<T> getList(Class<T> cls) {
        if (data == null) {
            return null;
        }
        return new ArrayList<T>(JSON.parseArray(data, cls));
    }

    /**
     * simpleName is a class of PackageNames.modelPackage, e.g. "Note".
     */
    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getListByName(String simpleName) {
        try {
            return (ArrayList<T>) getList(Class.forName(PackageNames.modelPackage + "." + simpleName));
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("no model class " + simpleName, e);
        }
    }
}
