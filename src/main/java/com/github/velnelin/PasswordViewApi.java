package com.github.velnelin;

/**
 * @Description: GridPasswordView行为接口
 */
interface PasswordViewApi {

    /**
     * 密码回调接口
     * @param listener passwordListener
     */
    void setOnPasswordChangedListener(
            GridPasswordView.OnPasswordChangedListener listener);

    /**
     * 密码显示类型
     * @param passwordType passwordType
     */
    void setPasswordType(PasswordType passwordType);

    /**
     * 密码可见性
     * @param visible visible （true可见；false不可见）
     */
    void setPasswordVisibility(boolean visible);

    /**
     * 设置密码
     * @param password password
     */
    void setPassword(String password);

    /**
     * 清空密码
     */
    void clear();

    /**
     * 获取密码
     */
    public String getPassWord();
    
    /**
     * 刷新
     */
    void refresh();

}
