package com.melvetra.yuemeclient.api;

/**
 * 分类接口的返回
 */
public class Group {
}
