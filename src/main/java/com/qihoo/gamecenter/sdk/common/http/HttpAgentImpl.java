package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.CurrentUser;
import com.qihoo.gamecenter.sdk.common.util.AppInfo;
import com.qihoo.gamecenter.sdk.common.util.Base64Coder;
import com.qihoo.gamecenter.sdk.common.util.LogUtil2;
import com.qihoo.mime.entity.form.FormDataEntity;
import com.qihoo.mime.source.FileDataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLHandshakeException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpAgentImpl
  implements HttpApi
{
  private static HttpApi instance;
  private Context context;

  /** 类日志标签*/
  private static String TAG = "HttpImageAgentImpl";

  private HttpAgentImpl(Context paramContext)
  {
    this.context = paramContext;
  }

  public static synchronized HttpApi getInstance(Context paramContext)
  {
    if (instance == null)
      instance = new HttpAgentImpl(paramContext);
    return instance;
  }

  /** Reads the whole stream, joining lines with '\r'; returns null on error. */
  private static String readStream(InputStream paramInputStream)
  {
    String str = null;
    BufferedReader localBufferedReader = null;
    try
    {
      localBufferedReader = new BufferedReader(new InputStreamReader(paramInputStream));
      StringBuilder localStringBuilder = new StringBuilder();
      while (true)
      {
        String str2 = localBufferedReader.readLine();
        if (str2 == null)
          break;
        if (localStringBuilder.length() != 0)
          localStringBuilder.append('\r');
        localStringBuilder.append(str2);
      }
      str = localStringBuilder.toString();
    }
    catch (Exception localException3)
    {
      LogUtil2.error("CommonModule.", TAG, localException3.toString());
    }
    finally
    {
      if (localBufferedReader != null)
      {
        try
        {
          localBufferedReader.close();
        }
        catch (Exception localException1)
        {
          LogUtil2.error("CommonModule.", TAG, localException1.toString());
        }
      }
    }
    return str;
  }

  /** Shows a non-zero error_code on the UI thread and returns the "content" object as text. */
  private String parseResult(String paramString)
  {
    String str = null;
    if (!TextUtils.isEmpty(paramString))
    {
      JSONObject localJSONObject;
      try
      {
        localJSONObject = new JSONObject(paramString);
      }
      catch (JSONException localJSONException)
      {
        LogUtil2.error("CommonModule.", TAG, localJSONException.toString());
        localJSONObject = null;
      }
      if (localJSONObject != null)
      {
        final int i = localJSONObject.optInt("error_code", 0);
        final String error_msg = localJSONObject.optString("error_msg");
        final Context temp = this.context;
        if ((i != 0) && (!TextUtils.isEmpty(error_msg)) && (temp != null) && ((temp instanceof Activity)))
          ((Activity)temp).runOnUiThread(new Runnable()
          {
            @Override
            public final void run()
            {
              AppInfo.showError(temp, i, error_msg, true);
            }
          });
        JSONObject localJSONObject1 = localJSONObject.optJSONObject("content");
        if (localJSONObject1 != null)
        {
          str = localJSONObject1.toString();
        }
      }
    }
    return str;
  }

  @Override
  public final String get(String paramString)
  {
    HttpExecutor localHttpExecutor = HttpExecutor.create(this.context);
    localHttpExecutor.cookies = CurrentUser.getCookies();
    return localHttpExecutor.getWithHandler(paramString, new HttpExecutor.ResponseHandler()
    {
      @Override
      public final String handle(HttpResponse paramHttpResponse, int paramInt)
      {
        String localObject6 = null;
        if ((paramHttpResponse != null) && (200 == paramInt))
        {
          InputStream localObject5 = null;
          try
          {
            Header localHeader15 = null;
            Header[] arrayOfHeader5 = paramHttpResponse.getHeaders("sc");
            int i6 = arrayOfHeader5.length;
            for (int i7 = 0; i7 < i6; i7++)
            {
              if (arrayOfHeader5[i7] != null)
              {
                localHeader15 = arrayOfHeader5[i7];
                break;
              }
            }
            if (localHeader15 == null)
            {
              return null;
            }
            String str16 = localHeader15.getValue();
            String str17 = URLDecoder.decode(str16, "UTF-8");
            String str18 = URLDecoder.decode(str17, "UTF-8");
            LogUtil2.debug("CommonModule.", HttpAgentImpl.TAG, new Object[] { "decodedSc=", str18 });
            localObject5 = HttpHelper.getContentStream(paramHttpResponse.getEntity());
            byte[] arrayOfByte = HttpHelper.readBytes(localObject5);
            String str19 = Base64Coder.encodeToString(arrayOfByte, 23);
            JSONObject localJSONObject = new JSONObject();
            localJSONObject.put("sc", str18);
            localJSONObject.put("bitmap", str19);
            localObject6 = localJSONObject.toString();
          }
          catch (Exception localException1)
          {
            LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, localException1.toString());
          }
          finally
          {
            if (localObject5 != null)
            {
              try
              {
                localObject5.close();
              }
              catch (IOException localIOException1)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, localIOException1.toString());
              }
            }
          }
        }
        return localObject6;
      }
    }
    , null);
  }

  /**
   * @param paramString url
   * @param mode 2: code, 3: implicit
   */
  @Override
  public final String getWithFlag(String paramString, final int mode)
  {
    LogUtil2.debug("CommonModule.", TAG, new Object[] { "doGetLoginInfo ", paramString });
    HttpExecutor localHttpExecutor = HttpExecutor.create(this.context);
    localHttpExecutor.cookies = CurrentUser.getCookies();
    return localHttpExecutor.getWithHandler(paramString, new HttpExecutor.ResponseHandler()
    {
      @Override
      public final String handle(HttpResponse paramHttpResponse, int paramInt)
      {
        String localObject1 = null;
        LogUtil2.debug("CommonModule.", HttpAgentImpl.TAG, new Object[] { "stCode=", Integer.valueOf(paramInt), "&mode=", Integer.valueOf(mode) });
        if (paramHttpResponse != null)
        {
          InputStream localObject5 = null;
          try
          {
            if ((302 == paramInt) && (mode == 2))
            {
              Header localHeader2 = paramHttpResponse.getFirstHeader("Location");
              String str16 = localHeader2.getValue();
              Pattern localPattern2 = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
              Pattern localPattern3 = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
              Matcher localMatcher4 = localPattern2.matcher(str16);
              Matcher localMatcher5 = localPattern3.matcher(str16);
              String str17 = "";
              String str18 = "";
              while (localMatcher4.find())
                str17 = localMatcher4.group(1);
              while (localMatcher5.find())
                str18 = localMatcher5.group(1);
              try
              {
                JSONObject localObject6 = new JSONObject();
                localObject6.put("code", str17);
                localObject6.put("state", str18);
                localObject1 = localObject6.toString();
              }
              catch (Exception localException1)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, localException1.toString());
              }
            }
            else if ((302 != paramInt) || (mode != 3))
            {
              localObject5 = HttpHelper.getContentStream(paramHttpResponse.getEntity());
              localObject1 = HttpHelper.streamToString(localObject5);
              if (200 == paramInt)
                CurrentUser.saveCookie(HttpHelper.getCookies(paramHttpResponse));
            }
            else
            {
              JSONObject localObject9 = new JSONObject();
              Header localHeader4 = paramHttpResponse.getFirstHeader("Location");
              String str20 = localHeader4.getValue();
              Pattern localPattern6 = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
              Pattern localPattern7 = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
              Pattern localPattern8 = Pattern.compile("[?&]expires_in=([0-9]*)");
              Pattern localPattern9 = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
              Matcher localMatcher11 = localPattern6.matcher(str20);
              Matcher localMatcher12 = localPattern7.matcher(str20);
              Matcher localMatcher13 = localPattern8.matcher(str20);
              Matcher localMatcher14 = localPattern9.matcher(str20);
              String str21 = "";
              String str22 = "";
              String str23 = "";
              String str24 = "";
              while (localMatcher11.find())
                str21 = localMatcher11.group(1);
              while (localMatcher12.find())
                str22 = localMatcher12.group(1);
              while (localMatcher13.find())
                str23 = localMatcher13.group(1);
              while (localMatcher14.find())
                str24 = localMatcher14.group(1);
              localObject9.put("access_token", str21);
              localObject9.put("state", str22);
              localObject9.put("expires_in", str23);
              localObject9.put("scope", "");
              localObject9.put("refresh_token", str24);
              localObject1 = localObject9.toString();
            }
          }
          catch (Exception localException2)
          {
            LogUtil2.error("CommonModule.", HttpAgentImpl.TAG,
                localException2.toString());
          }
          finally
          {
            if (localObject5 != null)
            {
              try
              {
                localObject5.close();
              }
              catch (IOException localIOException2)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, localIOException2.toString());
              }
            }
          }
        }
        return localObject1;
      }
    }
    , null);
  }

  @Override
  public final String post(String paramString1, String paramString2)
  {
    return postWithKey(paramString1, paramString2, "head_shot");
  }

  /**
   * 
   * @param paramString1 : url
   * @param paramString2 : file path
   * @param paramString3 : form field name
   */
  @Override
  public final String postWithKey(String paramString1, String paramString2, String paramString3)
  {
    	String result = null;
    	InputStream localInputStream = null;
		HttpClient httpClient = null; 
		try {
			httpClient = HttpClientFactory.getHttpClient();
		    if (httpClient != null) {
		      HttpParams params = httpClient.getParams();
		      if (params != null) {
		        HttpConnectionParams.setConnectionTimeout(params, 15000);
		        HttpConnectionParams.setSoTimeout(params, 20000);
		        HttpClientParams.setRedirecting(params, true);
		        HttpPost post = new HttpPost(paramString1);
		        File file = new File(paramString2);
		        FormDataEntity multipartEntity = new FormDataEntity();
		        FileDataSource fileDataSource = new FileDataSource(file, "image/jpeg", '\0');
		        multipartEntity.addPart(paramString3, fileDataSource);
	            post.setHeader("Charset", "UTF-8");
	            post.setHeader("Cookie", CurrentUser.getCookie());
	            post.setEntity(multipartEntity);
	            HttpResponse response = httpClient.execute(post);
		        if ((response != null) && (200 == response.getStatusLine().getStatusCode()))
		        {
		            HttpEntity entity = response.getEntity();
		            localInputStream = entity.getContent();
		            result = readStream(localInputStream);
		        }
		      }
		    }
		} catch(SSLHandshakeException e){
		  LogUtil2.error("CommonModule.", TAG, e.toString());
		} catch(IOException e){
		  LogUtil2.error("CommonModule.", TAG, e.toString());
		} catch(Exception e){
			LogUtil2.error("CommonModule.", TAG, e.toString());
		} finally {
			if (localInputStream != null)
			  try {
			      localInputStream.close();
			  } catch (IOException e) {
			      LogUtil2.error("CommonModule.", TAG, e.toString());
			  }
		}
		LogUtil2.debug("CommonModule.", TAG, new Object[] { "doPostHeadshotHttpResp result --> ", result, " ", paramString1 });
    	return result;
  }

  @Override
  public final String postForm(ArrayList paramArrayList, String paramString)
  {
    return postFormWithKey(paramArrayList, paramString, null);
  }

  @Override
  public final String postFormWithKey(ArrayList paramArrayList, String paramString1, String paramString2)
  {
    HttpExecutor localHttpExecutor = HttpExecutor.create(this.context);
    localHttpExecutor.cookies = CurrentUser.getCookies();
    return localHttpExecutor.postForm(paramString1, paramArrayList, paramString2);
  }

  @Override
  public final String download(String paramString)
  {
    HttpExecutor localHttpExecutor = HttpExecutor.create(this.context);
    localHttpExecutor.cookies = CurrentUser.getCookies();
    return localHttpExecutor.postString(paramString, null);
  }

  @Override
  @Deprecated
  public final String postFormLegacy(ArrayList paramArrayList, String paramString1, String paramString2)
  {
    return parseResult(postFormWithKey(paramArrayList, paramString1, paramString2));
  }
}
