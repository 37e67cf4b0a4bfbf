package com.elmevia.error;

/**
 * 表示一个具体的错误的信息
 */
public interface ErrorInfo {

    /**
     * 错误的异常
     *
     * @return 异常
     */
    Exception getException();

    /**
     * 错误的消息提示
     *
     * @return 消息提示
     */
    String getMessage();

}
