/*
 * Lets holders release references or reset a helper through one close call.
 */
package com.selnefen.lvbb.util;

/**
 * 资源及回调函数关闭功能
 */
public interface MyCloseable {
    void close();
}
