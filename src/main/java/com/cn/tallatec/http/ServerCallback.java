package com.cn.tallatec.http;

import java.util.Map;

/**
 * HTTP请求回调接口
 * 负责请求数据处理。
 */
public interface ServerCallback {

    /**
     * HTTP请求回调
     * @param name 请求地址
     * @param data 返回的数据, 失败时为 null
     * @param code HTTP 状态码
     * @param desc 错误信息
     * @param json 接口返回的 JSON
     * @param request_params 请求参数
     */
    boolean serverCallback(String name, Object data, int code,
                           String desc, String json, Map<String, Object> request_params);

}
