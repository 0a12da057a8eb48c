package com.dordelio.post.common;

/**
 * 接口名
 */
public class NetworkInterfaceName {

    /** 会话列表（accessURL） */
    public static final String ConversationList = "conversation/list";
    /** 删除会话（accessURL） */
    public static final String ConversationDelete = "conversation/delete";
    /** 添加会话（accessURL） */
    public static final String ConversationAdd = "conversation/add";
    /** 物流公司（accessURL_New） */
    public static final String LogisticsDate = "trade/track/providers";
}
