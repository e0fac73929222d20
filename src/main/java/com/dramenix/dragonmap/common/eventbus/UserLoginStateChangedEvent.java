/*
 * Event object with no fields, so receivers learn only that it happened.
 */
package com.dramenix.dragonmap.common.eventbus;

/**
 * 当前用户登录成功或者注销之后将会触发该事件
 */

public class UserLoginStateChangedEvent {

    public UserLoginStateChangedEvent() {

    }
}
