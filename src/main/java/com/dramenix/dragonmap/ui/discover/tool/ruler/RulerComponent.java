package com.dramenix.dragonmap.ui.discover.tool.ruler;

/**
 * 表明该类是标尺的组成部分
 * 继承该接口时，通过访问器访问 RulerConfig 中的配置
 * 通过 RulerConfigAccess 使用标尺相应的功能
 */
public interface RulerComponent {
}
