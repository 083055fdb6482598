package org.cytatec.cache;

/**
 * 循环检查实体移除事件的回调接口
 */
public interface LoopCheckEntityRemoveEventCallback {
}
