/*
 * Sends HTTP POST and GET requests and wraps each outcome in a ResponseInfo, optionally answering
 * from QCache instead of the network. Callers obtain the single shared instance through
 * getInstance. Each request builds a new client through createHttpClient, sets per-call timeouts
 * from a supplied or default CSParams, executes, and marks the result OK only on status 200. The
 * returned ResponseInfo keeps the context, address and isCache flag, so its isResponseOK can later
 * store the body in the cache or fall back to a cached copy.
 */
package com.solbeno.freshfood.connection;

import android.content.Context;
import android.util.Log;

import com.solbeno.freshfood.connection.ResponseInfo.State;
import com.solbeno.util.cache.QCache;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class CSInteraction
{
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static CSInteraction cs = null;

    public static CSInteraction getInstance()
    {
        if (cs == null)
        {
            cs = new CSInteraction();
        }

        return cs;
    }

    private CSInteraction()
    {

    }

    /*
     * 根据参数创建HttpClient
     */
    public HttpClient createHttpClient()
    {
        // Client-level defaults: HTTP/1.1, connect and read timeouts from a fresh CSParams (30000
        // ms unless changed), and expect-continue for request bodies.
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "ISO-8859-1");

        CSParams csParams = new CSParams();
        httpParams.setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, csParams.getTimeout());
        httpParams.setIntParameter(CoreConnectionPNames.SO_TIMEOUT, csParams.getTimeout());
        HttpProtocolParams.setUseExpectContinue(httpParams, true);

        SchemeRegistry schReg = new SchemeRegistry();
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The pooled manager serves both registered schemes: http on port 80 and https on port
        // 443.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                httpParams, schReg);

        // A new client and connection pool are built on every call; nothing here is kept between
        // requests.
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, httpParams);

        return httpClient;
    }

    /*
     * 利用post请求向服务器，解析数据，放入到对象中
     * context为请求服务器，返回的数据的上文
     * address为服务器地址
     * params为post所带上的参数
     * isCache为boolean值，返回结果是否利用缓存
     * isResponseCache为boolean值，true重新向服务器请求数据，false直接读取缓存中的数据
     */
    public ResponseInfo requestServerWithPost(Context context, String address, List<NameValuePair> params, boolean isCache, boolean isResponseCache)
    {
        return requestServerWithPost(context, address, params, isCache, isResponseCache, null);
    }

    /*
     * 利用post请求向服务器，解析数据，放入到对象中
     * context为请求服务器，返回的数据的上文
     * address为服务器地址
     * params为post所带上的参数
     * isCache为boolean值，返回结果是否利用缓存
     * isResponseCache为boolean值，true重新向服务器请求数据，false直接读取缓存中的数据
     * csParams为连接时间类的对象
     */
    public ResponseInfo requestServerWithPost(Context context, String address, List<NameValuePair> params, boolean isCache, boolean isResponseCache, CSParams csParams)
    {
        Log.e("requestServerWithPost", address + "");
        // info starts in State.ERROR with a null responseString, and that is what the caller gets
        // back if nothing below changes it.
        ResponseInfo info = new ResponseInfo(context, address, isCache);
        // Cache-only shortcut: with isCache true and isResponseCache false, a non-null cached
        // string for this address is returned as OK and no request is sent; a cache miss falls
        // through to the network. With isResponseCache true, the network is always used.
        if (isCache && !isResponseCache)
        {
            String responseInfoString = QCache.get(context, address);
            if (responseInfoString != null)
            {
                info.setResponseString(responseInfoString);
                info.setResponseState(State.OK);
                return info;
            }
        }
        String responseString = null;

        try
        {
            HttpClient httpClient = createHttpClient();
            // These per-request params carry the timeout chosen for this call;
            // ConnManagerParams.setTimeout bounds the wait for a pooled connection, and the other
            // two bound connecting and reading.
            HttpParams httpParams = new BasicHttpParams();

            // Without caller settings, the default of 30000 ms applies to all three timeouts.
            if (csParams == null)
            {
                csParams = new CSParams();
            }
            ConnManagerParams.setTimeout(httpParams, csParams.getTimeout());
            HttpConnectionParams.setConnectionTimeout(httpParams, csParams.getTimeout());
            HttpConnectionParams.setSoTimeout(httpParams, csParams.getTimeout());

            HttpPost httpRequest = new HttpPost(address);
            httpRequest.setParams(httpParams);

            // The name-value pairs are sent as a UTF-8 form-encoded body.
            HttpEntity httpEntity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            httpRequest.setEntity(httpEntity);

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            // Only status 200 counts as success; any other code, such as 404 or 500, takes the
            // else branch.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                responseString = EntityUtils.toString(httpResponse.getEntity());
                info.setResponseString(responseString);
                Log.e("responseString", responseString);

                info.setResponseState(State.OK);
            }
            else
            {
                // Clears the body, keeps State.ERROR, and stores the fixed message in the static
                // error text shared by all ResponseInfo objects.
                info.setResponseErrorInfo(ResponseInfo.ERROR_INFO);
            }
        }
        catch (Exception e)
        {
            // A connection failure, timeout or encoding error ends here, so info is returned as
            // constructed: State.ERROR with a null body, and the static error text is left as it
            // was.
            e.printStackTrace();
        }
        return info;
    }

    /*
    * 利用get请求向服务器，解析数据，放入到对象中
    * context为请求服务器，返回的数据的上文
    * address为服务器地址
    * isCache为boolean值，返回结果是否利用缓存
    * isResponseCache为boolean值，true重新向服务器请求数据，false直接读取缓存中的数据
    */
    public ResponseInfo requestServerWithGet(Context context, String address, boolean isCache, boolean isResponseCache)
    {
        // Delegates with null settings, so the default CSParams timeout is used.
        return requestServerWithGet(context, address, isCache, isResponseCache, null);
    }

    /*
     * 利用get请求向服务器，解析数据，放入到对象中
     * context为请求服务器，返回的数据的上文
     * address为服务器地址
     * isCache为boolean值，返回结果是否利用缓存
     * isResponseCache为boolean值，true重新向服务器请求数据，false直接读取缓存中的数据
     * csParams为连接时间类的对象
     */
    public ResponseInfo requestServerWithGet(Context context, String address, boolean isCache, Boolean isResponseCache, CSParams csParams)
    {
        Log.e("requestServerWithGet", address);
        ResponseInfo info = new ResponseInfo(context, address, isCache);
        // Same cache-only shortcut as the POST variant: a cached hit is returned as OK without any
        // request.
        if (isCache && !isResponseCache)
        {
            String responseInfoString = QCache.get(context, address);
            if (responseInfoString != null)
            {
                info.setResponseString(responseInfoString);
                info.setResponseState(State.OK);
                return info;
            }
        }
        String responseString = null;

        try
        {
            HttpClient httpClient = createHttpClient();
            HttpParams httpParams = new BasicHttpParams();

            if (csParams == null)
            {
                csParams = new CSParams();
            }
            ConnManagerParams.setTimeout(httpParams, csParams.getTimeout());
            HttpConnectionParams.setConnectionTimeout(httpParams, csParams.getTimeout());
            HttpConnectionParams.setSoTimeout(httpParams, csParams.getTimeout());

            // A GET has no body, so any query parameters must already be part of the address.
            HttpGet httpRequest = new HttpGet(address);

            httpRequest.setParams(httpParams);

            HttpResponse httpResponse = httpClient.execute(httpRequest);

            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
                responseString = EntityUtils.toString(httpResponse.getEntity());
                info.setResponseString(responseString);

                info.setResponseState(State.OK);
            }
            else
            {
                info.setResponseErrorInfo(ResponseInfo.ERROR_INFO);
            }
        }
        catch (Exception e)
        {
            // As with POST, a failure leaves info in State.ERROR with a null body.
            e.printStackTrace();
        }
        return info;

    }

}
