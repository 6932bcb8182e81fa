package com.renrelor.model;

/**
 * 任何需要被持久化到持久化板块的对象
 * 
 * 请实现该接口
 */
public interface ModelMarker {
}
