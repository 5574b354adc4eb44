package com.github.velnelin;

/**
 * @Description: 密码类型
 */
public enum PasswordType {

    NUMBER,     // 纯数字类型

    TEXT,       // 文本类型

    TEXTVISIBLE,// 可见文本类型

    TEXTWEB      // web密码类型
}
