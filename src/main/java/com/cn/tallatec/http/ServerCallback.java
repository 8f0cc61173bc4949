package com.cn.tallatec.http;

import java.util.Map;

/**
 * HTTP请求回调接口
 * 负责请求数据处理。
 */
public interface ServerCallback {

    /**
     * HTTP请求回调
     * @param tag 请求标识
     * @param postion 参数0
     * @param mClickedPosition 参数1
     * @param json 接口返回参数
     * @param msg 错误信息
     * @param mParams 参数2
     */
    boolean serverCallback(String tag, Object postion, int mClickedPosition,
                           String json, String msg, Map<String, Object> mParams);

}
