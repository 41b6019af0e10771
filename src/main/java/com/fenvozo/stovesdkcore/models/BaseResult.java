/*
 * Common result envelope for SDK callbacks. It holds a return code and message, a request id that
 * ties a result to its request, and an api_id naming the request type. Subclasses fix api_id by
 * passing a constant, for example 6 for ConfigInfoModel and 10 for GameAccessTokenModel.
 */
package com.fenvozo.stovesdkcore.models;

public class BaseResult {
    /***
     * 결과 코드
     */
    private int return_code;
    /**
     * return_code에 따른 메시지
     */
    private String return_message;
    /**
     * 요청에 대한 고유 아아디, 결과와 매칭됨
     */
    private String request_id;
    /**
     * 요청 타입
     */
    private int api_id;

    /**
     * Leaves request_id null and api_id at 0, the same api_id that InitializeModel passes.
     */
    public BaseResult(int code, String msg) {
        this.return_code = code;
        this.return_message = msg;
    }

    /**
     * The first parameter is the api_id, not the return code; returnCode comes third.
     */
    public BaseResult(int code, String requestId, int returnCode, String returnMessage) {
        this.return_code = returnCode;
        this.return_message = returnMessage;
        this.request_id = requestId;
        this.api_id = code;
    }

    public int getReturn_code() {
        return return_code;
    }

    public void setReturn_code(int return_code) {
        this.return_code = return_code;
    }

    public String getReturn_message() {
        return return_message;
    }

    public void setReturn_message(String return_message) {
        this.return_message = return_message;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public int getOb_type() {
        return api_id;
    }

    public void setOb_type(int ob_type) {
        this.api_id = ob_type;
    }

    @Override
    public String toString() {
        // Example: api_id 10, code 0, message ok and id r1 give
        // 'api_id:10/returnCode:0/returnMessage:ok/requestId:r1'. A null id prints as null.
        String log = "api_id:" + getOb_type() + "/" + "returnCode:" + getReturn_code() + "/" + "returnMessage:" + getReturn_message() + "/" + "requestId:" + getRequest_id();
        return log;
    }

}
