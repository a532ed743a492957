/*
 * Reports the HTTP status of each call through this OkHttp interceptor to the analytics reporter,
 * and retries calls that cannot reach the host. A normal response is read without being consumed
 * and checked for a PHP error page or a long 500 body. Its code and URL, plus any error detail, go
 * to ALSCompat.reportHttpStatus. An unknown-host or connect failure starts a recursive retry
 * sequence that shares the times and questStartTime fields, so it runs under the instance lock.
 * Other IO failures are rethrown, and SSL ones are first reported with code 0.
 */
package com.quavovo.analytics;

import android.text.TextUtils;

import com.quavovo.framework.logger.L;
import com.quavovo.framework.util.StringCompat;

import java.io.EOFException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLException;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;

import okio.Buffer;
import okio.BufferedSource;
import okio.GzipSource;

public class HttpCodeCountInterceptor implements Interceptor {
    private final String TAG = "HttpCodeCountInterceptor";
    /**
     * Wall-clock time in milliseconds of the latest retry attempt. It starts at zero, so the first
     * wait check passes at once.
     */
    private long questStartTime;
    /**
     * Retry state lives on the instance, so the counters and timestamp are shared by every call
     * that uses this interceptor; the count is reset before each retry sequence, which runs one at
     * a time.
     */
    private int times = 0;//重试的次数
    /**
     * Caps the nested retries: a sequence makes one attempt in retry plus at most three more.
     */
    private int maxTimes = 3;//设置成3次
    private static final Charset UTF8 = Charset.forName("UTF-8");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = null;
        String url = null;
    	if(request.url()!=null){
    		// Kept as a string so it can still be reported when the call fails.
    		url = "" + request.url();
    	}
        try{
            response = chain.proceed(request);
        } catch(IOException e){
        	// SSL failures are only reported, with code 0, and then fall through to the rethrow
        	// below.
        	if(e instanceof SSLException){
        		ALSCompat.reportHttpStatus("HTTP.CODE", 0, StringCompat.string(new String[]{url, " ", e.getMessage()}));
        	}
        	if(e instanceof UnknownHostException || e instanceof ConnectException){
        		L.e(TAG, "主机丢失");
        		L.e(TAG, "链接问题");

                long time = System.currentTimeMillis();
                // Locking on the instance stops two failing calls from interleaving their updates
                // to times and questStartTime.
                synchronized (this) {
                    times = 0;
                    response = retry(chain);
                    L.e(TAG, "所用时间：" + (questStartTime - time));
                    L.e(TAG, "重试次数：" + times);
                }
                return response;
			}
			throw e;
        }
        if(response != null){
	        try {
	        	int code = response.code();
	        	String context = null;
	        	String detail = null;
	        	try {
					// A body that cannot be read leaves context null, so only the code and URL are
					// reported.
					context = responseBody(response);
				} catch (IOException e) {
				}
	        	boolean forceError = false;
	        	if (!TextUtils.isEmpty(context)) {
	        		// Only a match after the first character counts, so a body that starts with
	        		// the marker keeps its real code.
	        		forceError = context.indexOf("A PHP Error was encountered") > 0;
	        		if (forceError) {
	        			// The page is reported as 501 with the whole body as detail, whatever
	        			// status the server sent.
	        			code = 501;
	        			detail = context;
	        		} else if (code == 500) {
	        			// A 500 body longer than 300 characters is cut to its first 200. Shorter
	        			// 500 bodies add no detail.
	        			if (context.length() > 300)
	        				detail = context.substring(0, 200);
	        		}
	        		url = StringCompat.string(new String[]{url, " ", detail});
	        	}
	        	
	        	// Any exception while reporting is caught below, so it never replaces the response
	        	// returned to the caller.
	        	ALSCompat.reportHttpStatus("HTTP.CODE", code, url);
	        } catch (Exception e){
				e.printStackTrace();
	        }
        } else {
        	L.i(TAG,"重试拦截器---->response返回空");
        }
        return response;
    }

    /**
     * 重试机制
     * @param chain
     * @return
     * @throws IOException
     */
    private Response retry(Chain chain) throws IOException{
        Request request = chain.request();//得到请求对象
        Response response = null;
        try {
            response = chain.proceed(request);
            // Example: with maxTimes 3 and every attempt failing, times climbs 1, 2, 3 through
            // nested calls. That makes four proceed calls here before the innermost call returns
            // the failed response, and each outer loop then sees the cap and returns it. The loop
            // spins without sleeping until two seconds have passed since questStartTime.
            while ((response == null || !response.isSuccessful()) && times < maxTimes) {
                //当前时间与第一次停顿的时间，大于等于2秒，才执行
                if (System.currentTimeMillis() - questStartTime >= 2000) {
                    questStartTime = System.currentTimeMillis();
                    times++;
                    response = retry(chain);
                }
            }
        }catch (Exception e){
            while (times < maxTimes) {
                //当前时间与第一次停顿的时间，大于等于2秒，才执行
                if (System.currentTimeMillis() - questStartTime >= 2000) {
                    questStartTime = System.currentTimeMillis();
                    times++;
                    response = retry(chain);
                }
            }
            // The original exception is rethrown only when no retry produced a response.
            if (response == null) {
                throw e;
            }
        }
        return response;
    }

	private String responseBody(Response response) throws IOException {

	    ResponseBody responseBody = response.body();
	    long contentLength = responseBody.contentLength();
	    String bodySize = contentLength != -1 ? contentLength + "-byte" : "unknown-length";

	    Headers headers = response.headers();
	    if (!HttpHeaders.hasBody(response)) {
	        return null;
	    } else if (bodyHasUnknownEncoding(response.headers())) {
	        return null;
	    } else {
	        BufferedSource source = responseBody.source();
	        // Buffers the whole body inside the source's own buffer. Only clones are read, so the
	        // body stays intact for the caller.
	        source.request(Long.MAX_VALUE); // Buffer the entire body.
	        Buffer buffer = source.getBuffer();

	        if ("gzip".equalsIgnoreCase(headers.get("Content-Encoding"))) {
	            Long gzippedLength = buffer.size();
	            // Decompresses a copy, so the gzip bytes stay in the source buffer.
	            try (GzipSource gzippedResponseBody = new GzipSource(buffer.clone())) {
	                buffer = new Buffer();
	                buffer.writeAll(gzippedResponseBody);
	            }
	        }

	        Charset charset = UTF8;
	        MediaType contentType = responseBody.contentType();
	        if (contentType != null) {
	            charset = contentType.charset(UTF8);
	        }

	        // Binary bodies give null, so they are reported without detail.
	        if (!isPlaintext(buffer)) {
	            return null;
	        }

	        // A declared length of zero gives null, while an unknown length of -1 is still read.
	        if (contentLength != 0) {
	            String ret = buffer.clone().readString(charset);
	            return ret;
	        }
	    }
	    return null;
	}

	static boolean isPlaintext(Buffer buffer) {
	    try {
	        Buffer prefix = new Buffer();
	        // Samples at most the first 64 bytes and up to 16 code points. Any control character
	        // other than whitespace marks the buffer as binary.
	        long byteCount = buffer.size() < 64 ? buffer.size() : 64;
	        buffer.copyTo(prefix, 0, byteCount);
	        for (int i = 0; i < 16; i++) {
	            if (prefix.exhausted()) {
	                break;
	            }
	            int codePoint = prefix.readUtf8CodePoint();
	            if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
	                return false;
	            }
	        }
	        return true;
	    } catch (EOFException e) {
	        return false; // Truncated UTF-8 sequence.
	    }
	}

	private static boolean bodyHasUnknownEncoding(Headers headers) {
	    String contentEncoding = headers.get("Content-Encoding");
	    // A missing encoding, identity or gzip counts as known. Any other encoding makes
	    // responseBody skip reading.
	    return contentEncoding != null
	            && !contentEncoding.equalsIgnoreCase("identity")
	            && !contentEncoding.equalsIgnoreCase("gzip");
	}
}
