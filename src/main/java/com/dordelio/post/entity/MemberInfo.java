package com.dordelio.post.entity;

/**
 * 当前登录会员，由 SessionInfo 持有；不为 null 即为已登录
 */
public class MemberInfo {
}
