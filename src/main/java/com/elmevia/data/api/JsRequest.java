/*
 * Mutable holder for a request's type, its function name and the callback that receives its
 * result, with a toString for logging.
 */
package com.elmevia.data.api;

public class JsRequest {

    private String type;
    private String function;
    private WebJsAPI.ResultCallback callBack;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFunction() {
        return function;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public WebJsAPI.ResultCallback getCallBack() {
        return callBack;
    }

    public void setCallBack(WebJsAPI.ResultCallback callBack) {
        this.callBack = callBack;
    }

    /**
     * The callback is printed under the label jsCallBack, using the callback's own toString.
     */
    @Override
    public String toString() {
        return "JsRequest{" +
                "type='" + type + '\'' +
                ", function='" + function + '\'' +
                ", jsCallBack=" + callBack +
                '}';
    }
}
