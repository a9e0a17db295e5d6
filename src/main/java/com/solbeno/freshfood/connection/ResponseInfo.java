/*
 * Holds the result of one request: the response body, a state that defaults to ERROR, and the
 * context and key used for caching. Error text lives in one static field shared across all
 * instances; setResponseErrorInfo and hasError write it, getErrorInfo reads it, and clearErrorInfo
 * resets it. isResponseOK decides success, and when caching is enabled it either stores a good
 * body under keyUrl or replaces a bad body with the cached copy.
 */
package com.solbeno.freshfood.connection;

import android.content.Context;

import com.solbeno.util.cache.QCache;

import org.json.JSONObject;

/**
 * 
 * 反应成功或失败，以及缓存的数据
 */
public class ResponseInfo
{
    public final static String ERROR_INFO = "服务器正在维护，请稍候尝试";

    public static enum State
    {
        OK, ERROR
    };

    /**
     * Static, so it holds only the most recent error from any request, not one per response.
     */
    private static String errorInfo = null;

    public static String getErrorInfo()
    {
        return errorInfo;
    }

    public static void clearErrorInfo()
    {
        errorInfo = null;
    }

    public String responseString;

    public State responseState = State.ERROR;

    private boolean saveCache;

    private Context context;

    private String keyUrl;

    public ResponseInfo()
    {
    }

    public ResponseInfo(Context context, String keyUrl, boolean saveCache)
    {
        this.context = context;
        this.keyUrl = keyUrl;
        this.saveCache = saveCache;
    }

    public void setResponseErrorInfo(String error)
    {
        responseString = null;
        responseState = State.ERROR;
        errorInfo = error;
    }

    /**
     * 设置接口返回的结果
     * 
     * @param result
     */
    public void setResponseString(String result)
    {
        responseString = result;
    }

    /**
     * 设置接口返回的完成状态
     * 
     * @param result
     */
    public void setResponseState(State result)
    {
        responseState = result;
    }

    /**
     * Example with saveCache true: state OK with body {"success":true} is stored in QCache and
     * returns true; state OK with {"success":false,...} reads the cache instead and returns true
     * only if a cached copy exists. responseState is not changed by this method.
     */
    public boolean isResponseOK()
    {
        boolean needCache = true;

        if (responseState != State.OK)
        {
            needCache = false;
        }
        else if (hasError())
        {
            needCache = false;
        }

        if (needCache && saveCache)
        {
            QCache.put(context, keyUrl, responseString);
        }
        else if (saveCache)
        {
            // The fallback overwrites responseString with cached data, which may be null; on a
            // hit, the shared error text is cleared so callers see no error.
            responseString = QCache.get(context, keyUrl);
            if (responseString != null)
            {
                needCache = true;
                clearErrorInfo();
            }
            else
            {
                needCache = false;
            }
        }

        return needCache;
    }

    /**
     * Only a JSON object whose success field is false counts as an error. A non-JSON or null body,
     * or a missing success field, throws and returns false. Example:
     * {"success":false,"error_msg":"a","error_detail":"b"} sets the error text to "a b" and
     * returns true, while {"success":false} without error_msg throws on getString and returns
     * false.
     */
    private boolean hasError()
    {
        boolean isError = false;

        try
        {
            JSONObject jsonObject = new JSONObject(responseString);
            if (jsonObject.getBoolean("success"))
            {
                isError = false;
            }
            else
            {
                isError = true;
            }

            if (isError)
            {
                errorInfo = jsonObject.getString("error_msg") + " " + jsonObject.getString("error_detail");
            }
        }
        catch (Exception e)
        {
            isError = false;
        }

        return isError;
    }
}
