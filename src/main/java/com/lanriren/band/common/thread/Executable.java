/*
 * Subclasses implement execute, whose result or exception ThreadHelper passes to a listener.
 */
package com.lanriren.band.common.thread;

/**
 * 实现接口后，可在线程中执行，并把结果返回给调用对象
 */
@SuppressWarnings("unused")
public abstract class Executable<T> {

	public abstract T execute() throws Exception;
}
