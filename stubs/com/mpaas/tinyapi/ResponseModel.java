// Stand-in for mPaaS tinyapi (not served): a picker's answer, under the id of its request.
package com.mpaas.tinyapi;

public class ResponseModel {
    private final String id;

    public ResponseModel(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
