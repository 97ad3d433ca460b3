/*
 * Wraps HTTP access for the SDK behind a lazily created singleton that keeps the first Context it
 * is given. Most calls build a fresh HttpExecutor per request, copy the current user's cookies
 * into it and let an anonymous handler turn the response into a string, often a small JSON object.
 * get packs a response header and the Base64 body into JSON, getWithFlag pulls code, state or
 * token values out of a 302 redirect's Location header, and postWithKey uploads a file as
 * multipart form data through a shared HttpClient. Every path logs failures and returns null
 * instead of throwing.
 */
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
  /**
   * Shared instance; the Context from the first getInstance call is kept and contexts passed later
   * are ignored.
   */
  private static HttpApi instance;
  private Context context;

  /** 类日志标签*/
  private static String TAG = "HttpImageAgentImpl";

  private HttpAgentImpl(Context context)
  {
    this.context = context;
  }

  /**
   * Synchronized so concurrent first calls cannot create two instances.
   */
  public static synchronized HttpApi getInstance(Context context)
  {
    if (instance == null)
      instance = new HttpAgentImpl(context);
    return instance;
  }

  /** Reads the whole stream, joining lines with '\r'; returns null on error. */
  private static String readStream(InputStream inputStream)
  {
    // Stays null if reading fails, so callers get null rather than partial text.
    String result = null;
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new InputStreamReader(inputStream));
      StringBuilder builder = new StringBuilder();
      while (true)
      {
        String line = reader.readLine();
        if (line == null)
          break;
        // The separator goes only between lines, so "a\nb\n" becomes "a\rb" and the final newline
        // is dropped.
        if (builder.length() != 0)
          builder.append('\r');
        builder.append(line);
      }
      result = builder.toString();
    }
    catch (Exception e)
    {
      LogUtil2.error("CommonModule.", TAG, e.toString());
    }
    finally
    {
      if (reader != null)
      {
        try
        {
          reader.close();
        }
        catch (Exception e)
        {
          LogUtil2.error("CommonModule.", TAG, e.toString());
        }
      }
    }
    return result;
  }

  /** Shows a non-zero error_code on the UI thread and returns the "content" object as text. */
  private String parseResult(String response)
  {
    String content = null;
    if (!TextUtils.isEmpty(response))
    {
      JSONObject json;
      try
      {
        json = new JSONObject(response);
      }
      catch (JSONException e)
      {
        LogUtil2.error("CommonModule.", TAG, e.toString());
        json = null;
      }
      if (json != null)
      {
        // A missing error_code counts as 0, meaning no error is shown.
        final int errorCode = json.optInt("error_code", 0);
        final String error_msg = json.optString("error_msg");
        // Captured in a final local so the Runnable can use it; the dialog is shown only when the
        // context is an Activity, because runOnUiThread needs one.
        final Context temp = this.context;
        if ((errorCode != 0) && (!TextUtils.isEmpty(error_msg)) && (temp != null) && ((temp instanceof Activity)))
          ((Activity)temp).runOnUiThread(new Runnable()
          {
            @Override
            public final void run()
            {
              AppInfo.showError(temp, errorCode, error_msg, true);
            }
          });
        // The content object is returned even when an error was shown; for
        // {"error_code":5,"error_msg":"x","content":{"a":1}} the error is displayed and {"a":1} is
        // returned.
        JSONObject contentJson = json.optJSONObject("content");
        if (contentJson != null)
        {
          content = contentJson.toString();
        }
      }
    }
    return content;
  }

  @Override
  public final String get(String url)
  {
    HttpExecutor executor = HttpExecutor.create(this.context);
    // A new executor per call picks up whatever cookies CurrentUser holds at that moment.
    executor.cookies = CurrentUser.getCookies();
    return executor.getWithHandler(url, new HttpExecutor.ResponseHandler()
    {
      @Override
      public final String handle(HttpResponse response, int statusCode)
      {
        String result = null;
        // Only a 200 response is processed; anything else yields null.
        if ((response != null) && (200 == statusCode))
        {
          InputStream stream = null;
          try
          {
            Header scHeader = null;
            // The first non-null "sc" header is used; without one the handler returns null before
            // the body is read.
            Header[] scHeaders = response.getHeaders("sc");
            int count = scHeaders.length;
            for (int index = 0; index < count; index++)
            {
              if (scHeaders[index] != null)
              {
                scHeader = scHeaders[index];
                break;
              }
            }
            if (scHeader == null)
            {
              return null;
            }
            String sc = scHeader.getValue();
            // The value is URL-decoded twice, so a doubly encoded "%2541" first becomes "%41" and
            // then "A".
            String decodedOnce = URLDecoder.decode(sc, "UTF-8");
            String decodedSc = URLDecoder.decode(decodedOnce, "UTF-8");
            LogUtil2.debug("CommonModule.", HttpAgentImpl.TAG, new Object[] { "decodedSc=", decodedSc });
            stream = HttpHelper.getContentStream(response.getEntity());
            byte[] bytes = HttpHelper.readBytes(stream);
            // The body bytes are read in full and Base64-encoded, then returned with the decoded
            // header as {"sc":...,"bitmap":...}.
            String bitmap = Base64Coder.encodeToString(bytes, 23);
            JSONObject json = new JSONObject();
            json.put("sc", decodedSc);
            json.put("bitmap", bitmap);
            result = json.toString();
          }
          catch (Exception e)
          {
            LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, e.toString());
          }
          finally
          {
            if (stream != null)
            {
              try
              {
                stream.close();
              }
              catch (IOException e)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, e.toString());
              }
            }
          }
        }
        return result;
      }
    }
    , null);
  }

  /**
   * @param url
   * @param mode 2: code, 3: implicit
   */
  @Override
  public final String getWithFlag(String url, final int mode)
  {
    LogUtil2.debug("CommonModule.", TAG, new Object[] { "doGetLoginInfo ", url });
    HttpExecutor executor = HttpExecutor.create(this.context);
    executor.cookies = CurrentUser.getCookies();
    return executor.getWithHandler(url, new HttpExecutor.ResponseHandler()
    {
      @Override
      public final String handle(HttpResponse response, int statusCode)
      {
        String result = null;
        // How the response is read depends on both the status code and mode.
        LogUtil2.debug("CommonModule.", HttpAgentImpl.TAG, new Object[] { "stCode=", Integer.valueOf(statusCode), "&mode=", Integer.valueOf(mode) });
        if (response != null)
        {
          InputStream stream = null;
          try
          {
            // For a redirect in mode 2, the response body is ignored and only the Location URL is
            // parsed.
            if ((302 == statusCode) && (mode == 2))
            {
              Header location = response.getFirstHeader("Location");
              String locationUrl = location.getValue();
              Pattern codePattern = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
              Pattern statePattern = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
              Matcher codeMatcher = codePattern.matcher(locationUrl);
              Matcher stateMatcher = statePattern.matcher(locationUrl);
              String code = "";
              String state = "";
              // Looping find keeps the last match, so a repeated parameter takes its final value;
              // a missing one stays "". For "...?code=ab12&state=s_1" the result is
              // {"code":"ab12","state":"s_1"}.
              while (codeMatcher.find())
                code = codeMatcher.group(1);
              while (stateMatcher.find())
                state = stateMatcher.group(1);
              try
              {
                JSONObject json = new JSONObject();
                json.put("code", code);
                json.put("state", state);
                result = json.toString();
              }
              catch (Exception e)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, e.toString());
              }
            }
            else if ((302 != statusCode) || (mode != 3))
            {
              stream = HttpHelper.getContentStream(response.getEntity());
              result = HttpHelper.streamToString(stream);
              // Response cookies are stored for later requests only after a 200.
              if (200 == statusCode)
                CurrentUser.saveCookie(HttpHelper.getCookies(response));
            }
            else
            {
              JSONObject json = new JSONObject();
              Header location = response.getFirstHeader("Location");
              String locationUrl = location.getValue();
              // access_token may follow '#' as well as '?', so it can be read from a URL fragment;
              // the other three parameters must follow '?' or '&'.
              Pattern tokenPattern = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
              Pattern statePattern = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
              Pattern expiresPattern = Pattern.compile("[?&]expires_in=([0-9]*)");
              Pattern refreshPattern = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
              Matcher tokenMatcher = tokenPattern.matcher(locationUrl);
              Matcher stateMatcher = statePattern.matcher(locationUrl);
              Matcher expiresMatcher = expiresPattern.matcher(locationUrl);
              Matcher refreshMatcher = refreshPattern.matcher(locationUrl);
              String accessToken = "";
              String state = "";
              String expiresIn = "";
              String refreshToken = "";
              while (tokenMatcher.find())
                accessToken = tokenMatcher.group(1);
              while (stateMatcher.find())
                state = stateMatcher.group(1);
              while (expiresMatcher.find())
                expiresIn = expiresMatcher.group(1);
              while (refreshMatcher.find())
                refreshToken = refreshMatcher.group(1);
              json.put("access_token", accessToken);
              json.put("state", state);
              json.put("expires_in", expiresIn);
              // scope is always sent empty, since it is not taken from the URL.
              json.put("scope", "");
              json.put("refresh_token", refreshToken);
              result = json.toString();
            }
          }
          catch (Exception e)
          {
            LogUtil2.error("CommonModule.", HttpAgentImpl.TAG,
                e.toString());
          }
          finally
          {
            if (stream != null)
            {
              try
              {
                stream.close();
              }
              catch (IOException e)
              {
                LogUtil2.error("CommonModule.", HttpAgentImpl.TAG, e.toString());
              }
            }
          }
        }
        return result;
      }
    }
    , null);
  }

  @Override
  public final String post(String url, String filePath)
  {
    // Uses "head_shot" as the form field name.
    return postWithKey(url, filePath, "head_shot");
  }

  /**
   * 
   * @param url
   * @param filePath
   * @param fieldName form field name
   */
  @Override
  public final String postWithKey(String url, String filePath, String fieldName)
  {
    	String result = null;
    	InputStream inputStream = null;
		HttpClient httpClient = null; 
		try {
			// This path goes straight to HttpClientFactory instead of HttpExecutor, so it sets its
			// own timeouts and cookie header.
			httpClient = HttpClientFactory.getHttpClient();
		    if (httpClient != null) {
		      HttpParams params = httpClient.getParams();
		      if (params != null) {
		        // Waits up to 15 seconds to connect and 20 seconds for data, and follows
		        // redirects.
		        HttpConnectionParams.setConnectionTimeout(params, 15000);
		        HttpConnectionParams.setSoTimeout(params, 20000);
		        HttpClientParams.setRedirecting(params, true);
		        HttpPost post = new HttpPost(url);
		        File file = new File(filePath);
		        FormDataEntity multipartEntity = new FormDataEntity();
		        // The file is always declared as image/jpeg, whatever its contents.
		        FileDataSource fileDataSource = new FileDataSource(file, "image/jpeg", '\0');
		        multipartEntity.addPart(fieldName, fileDataSource);
	            post.setHeader("Charset", "UTF-8");
	            // Takes the cookie string from CurrentUser.getCookie, while the executor-based
	            // methods use getCookies.
	            post.setHeader("Cookie", CurrentUser.getCookie());
	            post.setEntity(multipartEntity);
	            HttpResponse response = httpClient.execute(post);
		        // Only a 200 response body is read; any other status leaves result null.
		        if ((response != null) && (200 == response.getStatusLine().getStatusCode()))
		        {
		            HttpEntity entity = response.getEntity();
		            inputStream = entity.getContent();
		            result = readStream(inputStream);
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
			if (inputStream != null)
			  try {
			      inputStream.close();
			  } catch (IOException e) {
			      LogUtil2.error("CommonModule.", TAG, e.toString());
			  }
		}
		// The result and URL are logged on every call, including when the result is null.
		LogUtil2.debug("CommonModule.", TAG, new Object[] { "doPostHeadshotHttpResp result --> ", result, " ", url });
    	return result;
  }

  @Override
  public final String postForm(ArrayList params, String url)
  {
    // Posts the form with a null decryptKey.
    return postFormWithKey(params, url, null);
  }

  @Override
  public final String postFormWithKey(ArrayList params, String url, String decryptKey)
  {
    // Form posting, including any handling of decryptKey, happens inside HttpExecutor.postForm.
    HttpExecutor executor = HttpExecutor.create(this.context);
    executor.cookies = CurrentUser.getCookies();
    return executor.postForm(url, params, decryptKey);
  }

  @Override
  public final String download(String url)
  {
    // Despite the method name, the request is made through executor.postString with null as its
    // second argument.
    HttpExecutor executor = HttpExecutor.create(this.context);
    executor.cookies = CurrentUser.getCookies();
    return executor.postString(url, null);
  }

  @Override
  @Deprecated
  public final String postFormLegacy(ArrayList params, String url, String decryptKey)
  {
    // Reduces the raw response to its "content" object and shows any reported error, returning
    // null when the response is empty, not JSON or has no content object.
    return parseResult(postFormWithKey(params, url, decryptKey));
  }
}
