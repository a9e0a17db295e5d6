package com.solbeno.freshfood.connection;

/**
 * 连接时间设置类
 */
public class CSParams
{
    /**
     * Default timeout: 30000 ms, or 30 seconds.
     */
    private final static int TIMEOUT = 30000;

    private int timeout = TIMEOUT;

    /**
     * 初始化超时的时间
     */
    public CSParams()
    {
    }

    /**
     * 得到超时的时间
     * @return 返回超时的时间
     */
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * 设置超时的时间
     * @param timeout 超时的时间
     * @return 当前对象
     */
    public CSParams setTimeout(int timeout)
    {
        this.timeout = timeout;
        return this;
    }
}
