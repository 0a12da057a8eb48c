/*
 * Holds the logged-in member in a static field, so every SessionInfo instance sees the same value;
 * login state is whether that member is non-null.
 */
package com.dordelio.post;

import com.dordelio.post.entity.MemberInfo;

public class SessionInfo {
    private static MemberInfo sessionMemberInfo;

    public MemberInfo getSessionInfo() {
        return sessionMemberInfo;
    }

    public void setSessionInfo(MemberInfo memberInfo) {
        sessionMemberInfo = memberInfo;
    }

    public void clearSessionInfo() {
        sessionMemberInfo = null;
    }

    public boolean getLoginState() {
        return sessionMemberInfo != null;
    }
}
