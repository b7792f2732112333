package com.ixdeto.thebeast.jsbridge;

/**
 * One message of the JS bridge, as JSON: a call of a handler (handlerName, data and the
 * callbackId its answer is to carry) or the answer to an earlier call (responseId,
 * responseData).
 */
public class Message<T> {

    private String callbackId;
    private String responseId;
    private String responseData;
    private T data;
    private String handlerName;

    public String getCallbackId() {
        return callbackId;
    }

    public void setCallbackId(String callbackId) {
        this.callbackId = callbackId;
    }

    public String getResponseId() {
        return responseId;
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    public String getResponseData() {
        return responseData;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getHandlerName() {
        return handlerName;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }
}
